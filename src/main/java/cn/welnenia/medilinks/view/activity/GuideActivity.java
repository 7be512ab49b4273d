/*
 * Shows a swipeable intro of full-screen images with a row of indicator dots and an enter button.
 * onCreate fills mData with drawable ids before findViews builds the adapter and the dots from it.
 * The adapter holds the same list instance, and the dot count comes from its size, so that order
 * matters. onPageSelected, fired by the ViewPager, keeps the dots and the button in step with the
 * page. The button is shown and clickable only on the last page, and clicking it opens
 * MainActivity and finishes this screen.
 */
package cn.welnenia.medilinks.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welnenia.medilinks.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mVpGuide;//View page控件
    private Button mBtEnter;//进入主页的按钮
    private LinearLayout mLLDots;//点的容器（线性布局）

    private GuidePagerAdapter mAdapter;//View page的适配器

    /**
     * Drawable resource ids, one per page; it is handed to the adapter by reference, so it must be
     * filled before the adapter is created.
     */
    private List<Integer> mData = new ArrayList<>();//View page的数据
    /**
     * One ImageView per page in page order, so index i is the dot for page i.
     */
    private List<ImageView> mDots = new ArrayList<>();//点集合


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // initData must run before findViews, which sizes both the pager and the dot row from
        // mData.
        initData();
        findViews();
    }

    @Override
    public void onClick(View v) {
        // The listener is attached to the button only while the last page is selected, so this
        // runs only from that page.
        if (v == mBtEnter) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three pages, position 2 is the last; positions 0 and 1 hide the button and detach
        // its listener.
        if(position == mData.size()-1){//判断view page是否滑动到最后一个
            mBtEnter.setVisibility(View.VISIBLE);//显示进入主页按钮
            mBtEnter.setOnClickListener(this);//当到最后一页时设置进入主页点击事件
        } else {
            mBtEnter.setVisibility(View.GONE);//掩藏进入主页按钮
            mBtEnter.setOnClickListener(null);//让进入主页按钮的点击事件失效
        }
        for(int i = 0;i < mDots.size();i++){
            // Exactly one dot ends up enabled; with as many dots as pages the modulo leaves
            // position unchanged, e.g. position 1 enables dot 1 and disables dots 0 and 2.
            if(i==(position%mDots.size())){
                mDots.get(i).setEnabled(true);//设置启用状态
            } else {
                mDots.get(i).setEnabled(false);//设置不启用状态
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void findViews(){
        mVpGuide = (ViewPager) findViewById(R.id.activity_guide_vp);
        mBtEnter = (Button) findViewById(R.id.activity_guide_bt_enter);
        mLLDots = (LinearLayout) findViewById(R.id.activity_guide_ll_dots);
        mAdapter = new GuidePagerAdapter(mData);
        mVpGuide.setAdapter(mAdapter);//设置适配器
        // Page 0 is set before the listener is added, so onPageSelected does not run for it;
        // addDots enables the first dot, and the button keeps the layout's visibility until the
        // first page change.
        mVpGuide.setCurrentItem(0);//设置初始位置
        mVpGuide.addOnPageChangeListener(this);//设置监听事件
        addDots();//添加点
    }

    private void initData(){
        mData.add(R.drawable.bg_guide1);
        mData.add(R.drawable.bg_guide2);
        mData.add(R.drawable.bg_guide3);
    }

    private void addDots(){
        // Clearing both the list and the container makes a repeated call rebuild the dots rather
        // than append a second set.
        mDots.clear();//清空原有的点
        mLLDots.removeAllViews();//删除LinearLayout中所有的控件
        for(int i = 0;i<mData.size();i++){
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, giving 10 px between neighbouring dots.
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            dot.setImageResource(R.drawable.ic_dot);
            dot.setEnabled(false);//将所有的点设置为不启用状态
            mDots.add(dot);
            mLLDots.addView(dot, lp);
        }
        // Matches the initial page 0; requires mData to hold at least one entry, since get(0)
        // throws on an empty list.
        mDots.get(0).setEnabled(true);//将第一个点设置为活动状态
    }


    /**
     * 引导View Page的适配器
     */
    static class GuidePagerAdapter extends PagerAdapter{
        /**
         * The same list instance as the activity's mData, so the page count follows that list.
         */
        private List<Integer> mData;//数据

        public GuidePagerAdapter(List<Integer> data){//构造函数，传入数据
            this.mData = data;
        }

        @Override
        public int getCount() {//得到数据的个数
            return mData != null ? mData.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {//判断对象是否生成界面
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison matches a page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added when the pager drops that page.
            container.removeView((View) object);
        }

        /**
         * 创建一个View page控件
         * @param container 容器
         * @param position 位置
         * @return Object
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {//根据数据来创建一个View page
            ImageView imageView = new ImageView(container.getContext());//根据容器的上下文来创建一个ImageView控件
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//设置为match_parent（填充父容器）
            // Set as the background, so the image is stretched to the view's full bounds instead
            // of keeping its aspect ratio.
            imageView.setBackgroundResource(mData.get(position));
            container.addView(imageView, lp);
            return imageView;
        }
    }
}
