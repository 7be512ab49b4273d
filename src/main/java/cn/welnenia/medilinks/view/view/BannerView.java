/*
 * Shows an auto-scrolling image banner. updateData turns a list of cards into ImageViews held in
 * mData, and BannerPagerAdapter shows them on a ViewPager whose page count is effectively
 * unbounded, mapping each page to a view by position modulo the view count. A row with one dot per
 * card follows the selected page in onPageSelected. start schedules a Timer that moves the pager
 * forward on the UI thread every DURATION milliseconds. stop and updateData cancel that timer, so
 * start must be called again after new data arrives.
 */
package cn.welnenia.medilinks.view.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Card;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private View mRootView;
    private ViewPager mPager;
    private BannerPagerAdapter mAdapter;
    private LinearLayout mLlDots;
    /**
     * The adapter reads this same list object, so changes made here show after
     * notifyDataSetChanged.
     */
    private List<ImageView> mData = new ArrayList<>();
    private List<ImageView> mDots = new ArrayList<>();
    /**
     * Used both as the first delay and as the period between page moves, in milliseconds.
     */
    private static final long DURATION = 3000L;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Last selected page; the timer task moves forward from here.
     */
    private int mCurrentItem = 0;

    public BannerView(Context context) {
        super(context);
        // The adapter must exist before initView hands it to the pager.
        setData();
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setData();
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setData();
        initView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentItem = position;
        for (int i = 0; i < mDots.size(); i++) {
            // The dot index is the page position modulo the card count. For example, page 7 with
            // 3 cards lights dot 1.
            if (i == (position % mDots.size())) {
                mDots.get(i).setEnabled(true);
            } else {
                mDots.get(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void start() {
        // With no image or a single one there is nothing to scroll, so no timer starts.
        if (mData == null || mData.size() == 0 || mData.size() == 1) {
            return;
        }
        // An earlier task is cancelled and replaced, so two timers never move the pager together.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer.cancel();
            executeTask();
        } else {
            executeTask();
        }
        // The first move comes after 3000 ms, then one every 3000 ms.
        mTimer.schedule(mTimerTask, DURATION, DURATION);

    }

    public void stop() {
        // Both references are cleared so that a later start builds a new Timer.
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
        }
    }

    private void initView() {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.view_banner, null);
        addView(mRootView);
        mPager = (ViewPager) mRootView.findViewById(R.id.banner_pager);
        mLlDots = (LinearLayout) mRootView.findViewById(R.id.view_banner_ll_dots);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // mData is empty at this point, so no dots exist until updateData runs.
        addDots(mData.size());
    }

    public void setData() {
        mAdapter = new BannerPagerAdapter(mData);
    }

    public void updateData(List<Card> data) {
        // The running timer is stopped here, and nothing in this method restarts it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimerTask = null;mTimer = null;
        }

        // Null or empty data leaves the current images and dots in place.
        if (data != null && !data.isEmpty()) {
            mData.clear();
            // Two cards get two views each: the pager holds a page and both its neighbours, and a
            // view can sit on one page only.
            for (int i = 0; i < (data.size() == 2 ? 4 : data.size()); i++) {
                // Cards wrap around: with 2 cards, views 0 to 3 take cards 0, 1, 0, 1.
                final Card card = data.get(i % data.size());
                ImageView image = new ImageView(getContext());
                if (!TextUtils.isEmpty(card.getPicUrl())) {
                    // Glide loads the picture asynchronously into the view, centre-cropped.
                    Glide.with(getContext())
                            .load(card.getPicUrl())
                            .asBitmap()
                            .centerCrop()
                            .into(image);
                }
                if (!TextUtils.isEmpty(card.getRefer())) {
                    // Only cards with a link get a click handler, which opens the link in
                    // WebViewActivity.
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(getContext(), WebViewActivity.class);
                            it.putExtra("url", card.getRefer());
                            getContext().startActivity(it);
                        }
                    });
                }
                mData.add(image);
            }
            mAdapter.notifyDataSetChanged();
            // Dots follow the card count, not the view count, so two cards still give two dots.
            addDots(data.size());
        }
    }

    private void addDots(int count) {
        mDots.clear();
        mLlDots.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            dot.setImageResource(R.drawable.ic_dot);
            // Every dot starts unlit and only the first is lit, to match page 0.
            dot.setEnabled(false);
            mDots.add(dot);
            mLlDots.addView(dot, lp);
        }
        if(mDots.size() > 0) {
            mDots.get(0).setEnabled(true);
        }
    }

    /**
     * Being static, it holds no reference to the enclosing view and reads the banner's list
     * directly.
     */
    static class BannerPagerAdapter extends PagerAdapter {

        private List<ImageView> mImageViewList;

        public BannerPagerAdapter(List<ImageView> data) {
            mImageViewList = data;
        }

        @Override
        public int getCount() {
            // Zero or one view gives a plain pager. Two or more views give Integer.MAX_VALUE
            // pages, so the pager keeps scrolling in one direction.
            return mImageViewList.size() == 0 || mImageViewList.size() == 1 ? mImageViewList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (mImageViewList.size() == 0 || mImageViewList.size() == 1) {
                // With at most one view, position can only be 0, so the view is used directly.
                container.addView(mImageViewList.get(position));
                view = mImageViewList.get(position);
            } else {
                int currentItem = position % mImageViewList.size();
                // Brings the index back into range if the modulo ever comes out negative.
                currentItem = currentItem < 0 ? currentItem + mImageViewList.size() : currentItem;
                view = mImageViewList.get(currentItem);
                ViewParent vp = view.getParent();
                // A view shown on an earlier page is detached first, because a view can have only
                // one parent.
                if (vp != null){
                    ViewGroup parent = (ViewGroup)vp;
                    parent.removeView(view);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(view, lp);
            }

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // New data makes the pager drop every page and build it again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A view of the current data may already sit on another page, so only views of
            // earlier data are removed.
            if (!mImageViewList.contains(object)) {
                container.removeView((View) object);
            }
        }
    }

    private void executeTask() {
        // The page change must run on the UI thread, so the task posts it through the context,
        // which must therefore be an Activity.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mData != null && mCurrentItem <= Integer.MAX_VALUE) {
                            // Moving on from the last selected page means a manual swipe also sets
                            // where the next automatic move goes.
                            mCurrentItem++;
                            mPager.setCurrentItem(mCurrentItem);
                        }
                    }
                });
            }
        };
        // A new Timer goes with each task, because a cancelled Timer cannot schedule again.
        mTimer = new Timer();
    }
}
