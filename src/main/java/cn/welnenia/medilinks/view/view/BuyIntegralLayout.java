/*
 * Lays its children out as a three-column grid of equal cells whose height is the cell width
 * divided by 1.9, and makes them act as a single-choice group. onMeasure sizes each child to at
 * most one cell and sets the layout's height from the row count. onLayout places the children row
 * by row, centres them with padding and attaches click listeners. The chosen child is the
 * activated one; getCheck reads it, and setCheck or a click sets it.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.welnenia.medilinks.R;

public class BuyIntegralLayout extends ViewGroup {
    private int COLUMN = 3;
    private int mMargin = getResources().getDimensionPixelSize(R.dimen.buy_integral_margin_horizontal);
    private int mGap = getResources().getDimensionPixelSize(R.dimen.buy_integral_gap_horizontal);

    public BuyIntegralLayout(Context context) {
        super(context);
    }

    public BuyIntegralLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        // Two outer margins and two gaps between three columns. With width 1080, margin 30 and gap
        // 20, each cell is (1080 - 60 - 40) / 3 = 326 wide and (int)(326 / 1.9) = 171 high.
        int childWidth = (width - mMargin * 2 - mGap * 2) / COLUMN;
        int childHeight = (int) (childWidth / 1.9);

        int posH = 0;
        int posW = mMargin;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout(posW, posH, posW+childWidth, posH+childHeight);
            // The padding centres the child's measured content (its size less the padding it has)
            // inside its cell, so the next pass sets the same padding.
            childView.setPadding((childWidth - childView.getMeasuredWidth() + childView.getPaddingLeft() + childView.getPaddingRight()) / 2,
                    (childHeight - childView.getMeasuredHeight() + childView.getPaddingTop() + childView.getPaddingBottom()) / 2,
                    (childWidth - childView.getMeasuredWidth() + childView.getPaddingLeft() + childView.getPaddingRight()) / 2,
                    (childHeight - childView.getMeasuredHeight() + childView.getPaddingTop() + childView.getPaddingBottom()) / 2);
            posW += (mGap + childWidth);
            // After the third child of a row (i % 3 == 2), the next child goes to the left margin
            // one row down.
            if (i%COLUMN == COLUMN-1) {
                posH += (mGap + childHeight);
                posW = mMargin;
            }
        }
        // Runs on every layout pass, so children added since the last pass also get listeners.
        setListeners();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int childWidth = (width - mMargin * 2 - mGap * 2) / COLUMN;
        int childHeight = (int) (childWidth / 1.9);

        int rows = 0;

        // Rows are rounded up, so 7 children give 3 rows.
        if (getChildCount() % COLUMN == 0) {
            rows = getChildCount() / COLUMN;
        } else rows = getChildCount() / COLUMN + 1;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            measureChild(childView, MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
        }

        // Rows plus the gaps between them. With cells 171 high, 3 rows give 171 * 3 + 20 * 2 =
        // 553.
        final int height = (childHeight * rows + mGap * (rows - 1));
        Log.d("medilinks_test height:", height + "");
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public void setCheck(int pos) {
        setState(pos);
    }

    public int getCheck() {
        // Returns -1 when no child is activated, otherwise the index of the first activated child.
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isActivated()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setListeners() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setState(index);
                }
            });
        }
    }

    /**
     * Activates only the child at index and clears all the others. An index outside the range
     * clears them all.
     */
    private void setState(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                getChildAt(i).setActivated(true);
            } else {
                getChildAt(i).setActivated(false);
            }
        }
    }
}
