/*
 * Shows the user's bookings in a vertical list that is filled first from locally stored data and
 * then replaced by the result of a controller query. mData is the same list instance the adapter
 * is built with, so every update changes it in place and then calls notifyDataSetChanged. initData
 * must run before initViews, because the adapter is created from mData and the remote query is
 * issued only after the adapter exists. Tapping an item opens ToReserveActivity for that booking.
 */
package cn.welnenia.medilinks.view.activity.list_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.FrameLayout;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.booking.Booking;
import cn.welnenia.medilinks.data.bean.booking.BookingList;
import cn.welnenia.medilinks.logic.BookingController;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.activity.ToReserveActivity;
import cn.welnenia.medilinks.view.adapter.MyReservationAdapter;
import cn.welnenia.medilinks.view.view.utils.ListErrorViewUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyReservationActivity extends BaseActivity implements MyReservationAdapter.OnItemClickListener , BookingController.BookingDataCallback{

    /**
     * 数据源
     */
    private List<Booking> mData = new ArrayList<>();

    /**
     * 事务逻辑管理者
     */
    private BookingController mBookingController;

    /**
     * UI 绘制
     */
    private FrameLayout mFlContainer;
    private XRecyclerView mRvList;
    private MyReservationAdapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        // The order matters: initData creates mBookingController and loads the cached bookings
        // before initRecyclerView builds the adapter and calls getBookingData.
        initData();
        initViews();
    }

    @Override
    public void onItemDetailClick(int position) {
        Intent intent = new Intent(this, ToReserveActivity.class);
        // The position indexes mData directly, and the booking id is passed under the key
        // "booking_id".
        intent.putExtra("booking_id",mData.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void error(String msg) {
        // The controller's msg is not displayed; a fixed busy text is shown inside mFlContainer
        // instead.
        ListErrorViewUtils.show(mFlContainer,"系统繁忙，请稍后再试");
    }

    @Override
    public void successful(BookingList data) {
        // A null list leaves the locally loaded rows on screen and attaches no empty view.
        if(data.getBookList()!=null){
            // Using clear and addAll keeps the instance the adapter holds, so the adapter sees the
            // new rows.
            mData.clear();
            mData.addAll(data.getBookList());
            mAdapter.notifyDataSetChanged();
            // The empty placeholder is attached only here, so it can appear only after a
            // successful response has arrived.
            mRvList.setEmptyView(findViewById(R.id.activity_reservation_empty));
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        mBookingController = new BookingController(this);

        // 先读取本地数据
        List<Booking> tempList = mBookingController.queryBookingListFromLocal();
        // If the local query returns null, mData stays empty until the remote result arrives.
        if(tempList != null){
            mData.addAll(tempList);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(){
        enableNavigation(true);
        setTitle(getString(R.string.activity_reservation_title));
        findViews();
        initRecyclerView();
    }

    private void findViews(){
        mFlContainer = (FrameLayout) findViewById(R.id.activity_reservation_container);
        mRvList = (XRecyclerView) findViewById(R.id.activity_reservation_rv);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(manager);
        mAdapter = new MyReservationAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setAdapter(mAdapter);

        // Pull-to-refresh and load-more are both off, so the list is fetched only once, by the
        // getBookingData call below.
        mRvList.setPullRefreshEnabled(false);
        mRvList.setLoadingMoreEnabled(false);

        getBookingData();

    }

    /**
     * 更新Booking
     */
    private void getBookingData(){
        // Passing this makes the controller answer through successful or error.
        mBookingController.queryBookingList(this);
    }

}
