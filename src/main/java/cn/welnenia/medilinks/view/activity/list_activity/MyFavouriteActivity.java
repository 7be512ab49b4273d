/*
 * Lists the logged-in user's collected videos, filtered by a record/live toggle and an optional
 * name search. Every filter change calls userCollectionList with getType() and the last search
 * text, and the reply replaces mData through successful(List<Video>). mCurrentSelected holds the
 * toggle state; tapping the active tab again returns to STATE_BOTH. Tapping a row's favourite icon
 * calls useCollect, and on success the row is removed. A collect error empties the list.
 */
package cn.welnenia.medilinks.view.activity.list_activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.adapter.FavouriteAdapter;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener, FavouriteAdapter.OnItemClickListener, VideoController.CollectCallback {
    /**
     * Filter states: both kinds, record only, live only. getType maps them to the request's type
     * string.
     */
    private static final int STATE_BOTH = 1;
    private static final int STATE_RECORD = 2;
    private static final int STATE_LIVE = 3;
    private List<Video> mData = new ArrayList<>();
    private FavouriteAdapter mAdapter;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private TextView mTvRecord;
    private TextView mTvLive;
    private RelativeLayout mRlRecord;
    private RelativeLayout mRlLive;
    private XRecyclerView mRvList;
    /**
     * Starts unfiltered; at most one of record or live is selected at a time.
     */
    private int mCurrentSelected = STATE_BOTH;
    private VideoController mVideoController;
    /**
     * Last searched text, null until the first search; tab switches reuse it so the name filter
     * persists.
     */
    private String mCurrentName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favourite);
        initViews();
        initData();
    }

    @Override
    public void onClick(View view) {
        if(view == mTvSearch) {
            eventClickSearch();
        } else if (view == mRlLive) {
            eventClickLive();
        } else if (view == mRlRecord) {
            eventClickRecord();
        }
    }

    @Override
    public void onItemClick(int position) {
        if (!((BaseApplication) getApplication()).isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            // The selected video is passed to RecordActivity as Gson JSON in the "video" extra.
            intent.putExtra("video", new Gson().toJson(mData.get(position)));
            startActivity(intent);
        }
    }

    @Override
    public void onFavouriteClick(int position) {
        // Passes the video's id, type and status along with the row position, which
        // collectSuccessful uses to drop that row.
        mVideoController.useCollect(mData.get(position).getId(), mData.get(position).getType(), mData.get(position).getStatus(), position);
    }

    @Override
    public void collectSuccessful(int pos) {
            // A successful toggle here means un-collecting, so the row leaves the list.
            mData.remove(pos);
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorCollect(String msg) {
        // Any collect error empties the shown list.
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void successful(List<Video> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_favourite_title));
        findViews();
        initRecyclerView();
    }

    private void findViews() {
        mEtSearch = (EditText) findViewById(R.id.activity_favourite_et_search);
        mEtSearch.didTouchFocusSelect();
        mTvSearch = (TextView) findViewById(R.id.activity_favourite_tv_search);
        mTvRecord = (TextView) findViewById(R.id.activity_favourite_rl_tv_record);
        mTvLive = (TextView) findViewById(R.id.activity_favourite_rl_tv_live);
        mRlRecord = (RelativeLayout) findViewById(R.id.activity_favourite_rl_record);
        mRlLive = (RelativeLayout) findViewById(R.id.activity_favourite_rl_live);
        mRvList = (XRecyclerView) findViewById(R.id.activity_favourite_rv_list);
        mTvSearch.setOnClickListener(this);
        mRlRecord.setOnClickListener(this);
        mRlLive.setOnClickListener(this);
    }

    private void initData() {
        mVideoController = new VideoController(this);
        // Initial load with no type and no name, matching STATE_BOTH and an empty search.
        mVideoController.userCollectionList(null, null);
        mVideoController.setCollectCallback(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new FavouriteAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setLayoutManager(layoutManager);
        mRvList.setAdapter(mAdapter);
        mRvList.setEmptyView(findViewById(R.id.empty));
    }

    private void eventClickSearch() {
        mCurrentName = mEtSearch.getText().toString();
        // Sends the current toggle type with the typed text, which may be empty.
        mVideoController.userCollectionList(getType(), mCurrentName);
    }

    private void eventClickRecord() {
        // Selecting record highlights its icon and greys the live icon. Tapping it while already
        // selected greys it and returns to both kinds.
        if (mCurrentSelected != STATE_RECORD) {
            mCurrentSelected = STATE_RECORD;
            mVideoController.userCollectionList(getType(), mCurrentName);
            Drawable d1 = getResources().getDrawable(R.drawable.ic_record_yellow);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            mTvRecord.setCompoundDrawables(d1, null, null, null);
            Drawable d2 = getResources().getDrawable(R.drawable.ic_live_2);
            d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
            mTvLive.setCompoundDrawables(d2, null, null, null);
        } else {
            Drawable d1 = getResources().getDrawable(R.drawable.ic_record_2);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            mTvRecord.setCompoundDrawables(d1, null, null, null);
            mCurrentSelected = STATE_BOTH;
            mVideoController.userCollectionList(getType(), mCurrentName);
        }
    }

    private void eventClickLive() {
        // Mirrors eventClickRecord, with a green live icon and the record icon greyed.
        if (mCurrentSelected != STATE_LIVE) {
            mCurrentSelected = STATE_LIVE;
            mVideoController.userCollectionList(getType(), mCurrentName);
            Drawable d1 = getResources().getDrawable(R.drawable.ic_record_2);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            mTvRecord.setCompoundDrawables(d1, null, null, null);
            Drawable d2 = getResources().getDrawable(R.drawable.ic_live_green);
            d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
            mTvLive.setCompoundDrawables(d2, null, null, null);
        } else {
            Drawable d1 = getResources().getDrawable(R.drawable.ic_live_2);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            mTvLive.setCompoundDrawables(d1, null, null, null);
            mCurrentSelected = STATE_BOTH;
            mVideoController.userCollectionList(getType(), mCurrentName);
        }
    }

    /**
     * STATE_RECORD gives "1", STATE_LIVE gives "0", and STATE_BOTH gives null.
     */
    private String getType() {
        String s = null;
        switch (mCurrentSelected) {
            case STATE_RECORD:
                s = String.valueOf(1);
                break;
            case STATE_LIVE:
                s = String.valueOf(0);
                break;
            default:
                break;
        }
        return s;
    }
}
