// Stand-in for the PagerBottomTabStrip library (me.majiajie.pagerbottomtabstrip): a bottom bar of
// equal-width tabs, each an icon above a text; the selected tab is drawn in the theme's primary
// colour, the others in grey.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class PagerBottomTabLayout extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED_DEFAULT = 0xFF3F51B5;

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        private final List<Integer> mIcons = new ArrayList<>();
        private final List<String> mTexts = new ArrayList<>();

        public Builder addTabItem(int drawableRes, String text) {
            mIcons.add(drawableRes);
            mTexts.add(text);
            return this;
        }

        /** Replaces the bar's tabs with the added items; none is selected until setSelect or a click. */
        public Controller build() {
            removeAllViews();
            TabController controller = new TabController(mTexts);
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < mIcons.size(); i++) {
                LinearLayout tab = new LinearLayout(getContext());
                tab.setOrientation(VERTICAL);
                tab.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(mIcons.get(i));
                int size = (int) (24 * density);
                tab.addView(icon, new LayoutParams(size, size));
                TextView text = new TextView(getContext());
                text.setText(mTexts.get(i));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                text.setTextColor(COLOR_NORMAL);
                tab.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                final int index = i;
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.onTabClick(index);
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            return controller;
        }
    }

    private int selectedColor() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return COLOR_SELECTED_DEFAULT;
    }

    private class TabController implements Controller {
        private final List<OnTabItemSelectListener> mListeners = new ArrayList<>();
        private final List<String> mTexts;
        private int mSelected = -1;

        TabController(List<String> texts) {
            mTexts = new ArrayList<>(texts);
        }

        @Override
        public void addTabItemClickListener(OnTabItemSelectListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void setSelect(int index) {
            if (index < 0 || index >= mTexts.size()) {
                return;
            }
            mSelected = index;
            int selectedColor = selectedColor();
            for (int i = 0; i < getChildCount(); i++) {
                LinearLayout tab = (LinearLayout) getChildAt(i);
                int color = i == index ? selectedColor : COLOR_NORMAL;
                tab.setSelected(i == index);
                ((ImageView) tab.getChildAt(0)).setColorFilter(color);
                ((TextView) tab.getChildAt(1)).setTextColor(color);
            }
            for (OnTabItemSelectListener listener : new ArrayList<>(mListeners)) {
                listener.onSelected(index, mTexts.get(index));
            }
        }

        void onTabClick(int index) {
            if (index == mSelected) {
                for (OnTabItemSelectListener listener : new ArrayList<>(mListeners)) {
                    listener.onRepeatClick(index, mTexts.get(index));
                }
            } else {
                setSelect(index);
            }
        }
    }
}
