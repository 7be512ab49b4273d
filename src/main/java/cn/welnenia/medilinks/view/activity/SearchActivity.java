/*
 * Builds a video search screen whose list first shows a title row, a row of category names (if
 * local categories exist), a "search" row and one row per stored search record. Typing a query or
 * tapping a record sends a request through VideoController, and successful(VideoList) replaces
 * those rows with video rows or appends them for a load-more. mStart, mIsMore and mName are shared
 * between the request and the callback, so each new search resets them. Tapping a category does
 * not search; it returns the category to the caller and closes. Favourite taps go through
 * useCollect, and collectSuccessful flips the row's collected flag.
 */
package cn.welnenia.medilinks.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.LocalSearchRecord;
import cn.welnenia.medilinks.data.bean.SearchModel;
import cn.welnenia.medilinks.data.bean.video.Category;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.adapter.SearchAdapter;
import cn.welnenia.medilinks.view.adapter.SearchClassTextAdapter;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视频页
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchClassTextAdapter.OnCategoryCallback
        , SearchAdapter.SearchRecordCallback, VideoController.VideoListCallback, VideoController.CollectCallback {
    private XRecyclerView mRv;
    private EditText mEtSearch;
    private Button mBtSearch;
    private SearchAdapter mSearchAdapter;
    private List<SearchModel> mData;
    /**
     * Video type passed to every queryVideoList call; read once from the int extra "video",
     * default 0.
     */
    private int mType;
    private VideoController mVideoController;
    private CommonController mCommonController;
    private List<LocalSearchRecord> mLocalSearchRecordList;
    private List<Category> mCategoryList;
    /**
     * Offset of the first video in the next query: 0 for a new search, the count already shown for
     * a load-more.
     */
    private int mStart = 0;
    /**
     * Current query text, or null when the box was empty; reused by load-more requests.
     */
    private String mName;
    /**
     * True while a load-more request is pending, so successful(VideoList) appends instead of
     * clearing mData.
     */
    private boolean mIsMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        enableNavigation(true);
        // initData must run before initRecyclerView, because the adapter is built around the mData
        // list that initData fills.
        initData();
        initView();
        initRecyclerView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mEtSearch = (EditText) findViewById(R.id.tootlbar_et_search);
        mBtSearch = (Button) findViewById(R.id.tootlbar_bt_search);
        mBtSearch.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mRv = (XRecyclerView) findViewById(R.id.activity_search_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv.setLayoutManager(manager);
        // The adapter shares this same mData list, so later edits show up after
        // notifyDataSetChanged.
        mSearchAdapter = new SearchAdapter(mData, this, this);
        mRv.setAdapter(mSearchAdapter);
        // Only load-more paging is used; pull-to-refresh stays off.
        mRv.setPullRefreshEnabled(false);
        mRv.addItemDecoration(new SpaceItemDecoration(2));
        mRv.setEmptyView(findViewById(R.id.empty));
    }


    private void initData() {
        mType = getIntent().getIntExtra("video", 0);
        mVideoController = new VideoController(this);
        mVideoController.setCollectCallback(this);
        mVideoController.setListener(this);
        mCommonController = new CommonController(this);
        mCategoryList = mCommonController.queryCategoryFromLocal();
        mLocalSearchRecordList = mCommonController.querySearchRecord();
        mData = new ArrayList<>();
        mData.add(new SearchModel(0, "title"));
        // The category row exists only when local categories were found, and "全部" sits ahead of
        // them. Adapter position 0 therefore means "all", and position n maps to
        // mCategoryList.get(n - 1).
        if (mCategoryList != null) {
            List<String> categoryNames = new ArrayList<>();
            categoryNames.add("全部");
            for(int i = 0; i < mCategoryList.size(); i ++){
                categoryNames.add(mCategoryList.get(i).getName());
            }
            mData.add(new SearchModel(1, categoryNames));
        }
        mData.add(new SearchModel(2, "search"));
        // Type 3 rows each wrap one LocalSearchRecord; onRecordClicked casts them back.
        if (mLocalSearchRecordList != null) {
            for (int i = 0; i < mLocalSearchRecordList.size(); i++) {
                mData.add(new SearchModel(3, mLocalSearchRecordList.get(i)));
            }
        }
    }

    @Override
    public void onCategoryClicked(int pos) {
        String cate;
        String message;
        // "全部" sends back a null category with the label "分类"; otherwise pos 3 returns the id and
        // name of mCategoryList.get(2).
        if(pos == 0) {
            cate = null;
            message = "分类";
        } else {
            cate = String.valueOf(mCategoryList.get(pos - 1).getId());
            message = mCategoryList.get(pos - 1).getName();
        }
        Intent intent = new Intent();
        intent.putExtra("cate", cate);
        intent.putExtra("video", message);
        // The choice goes back to the launching activity as extras "cate" and "video" with
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRecordClicked(int pos) {
        // Ignores positions beyond the current list, which shrinks once results replace the
        // initial rows.
        if(pos < mData.size()) {
            if (mData.get(pos).getType() == 3) {
                LocalSearchRecord record = (LocalSearchRecord) mData.get(pos).getData();
                mName = record.getContent();
                // A stored record's content becomes the query, just as if it had been typed.
                mVideoController.queryVideoList(mType, mName, null, mStart);
            } else if (mData.get(pos).getType() == 4) {
                if (!((BaseApplication) getApplication()).isLogin()) {
                    Intent intent = new Intent(this, SignInActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, RecordActivity.class);
                    intent.putExtra("video", new Gson().toJson(mData.get(pos).getData()));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onFavourite(int pos) {
        if (!((BaseApplication) getApplication()).isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            finish();
        } else {
            Video video = (Video) mData.get(pos).getData();
            // Sends the video's current isColl value and its row position, so collectSuccessful
            // can find the same row to update.
            mVideoController.useCollect(video.getId(),
                    video.getType(), video.getIsColl(), pos);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtSearch) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                // Only non-empty text is saved as a search record. The query itself is the text
                // after StringUtils.saveStrInnerSpace.
                mCommonController.addSearchRecord(mEtSearch.getText().toString());
                mName = StringUtils.saveStrInnerSpace(mEtSearch.getText().toString());
            } else {
                mName = null;
            }
            // A new search starts at offset 0 and clears mIsMore, so its results replace every
            // row, including the initial headers.
            mStart = 0;
            mIsMore = false;
            mVideoController.queryVideoList(mType, mName, null, mStart);
        }
    }

    @Override
    public void error(String msg) {
        // Ends the load-more footer so the list can try again.
        mRv.loadMoreComplete();
    }


    @Override
    public void successful(VideoList data) {
        mRv.loadMoreComplete();
        // A first page clears mData, so mData then holds only video rows and its size equals the
        // number of videos loaded.
        if(!mIsMore){
            mData.clear();
        }
        if (data != null && data.getVideoList() != null) {
            for (int i = 0; i < data.getVideoList().size(); i++) {
                mData.add(new SearchModel(4, data.getVideoList().get(i)));
            }
            // More pages remain while loaded rows are fewer than the total. Example: total 25 with
            // 10 shown enables load-more, and onLoadMore then asks for offset 10.
            if (mData.size() < data.getTotalCount()) {
                mRv.setLoadingMoreEnabled(true);
                mRv.setLoadingListener(new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onLoadMore() {
                        mIsMore = true;
                        mStart = mData.size();
                        mVideoController.queryVideoList(mType, mName, null, mStart);
                    }
                });
            } else {
                // The last page is reached, so paging stops and the next result is treated as a
                // new search.
                mIsMore = false;
                mRv.setLoadingMoreEnabled(false);
            }
        }
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void successful(List<Video> data) {
    }

    @Override
    public void errorCollect(String msg) {

    }

    @Override
    public void collectSuccessful(int pos) {
        Video video = (Video) mData.get(pos).getData();
        // Toggles isColl between "0" and "1", treating an empty value as 0. For example, "" or "0"
        // becomes "1", and "1" becomes "0".
        video.setIsColl(String.valueOf(1 - (TextUtils.isEmpty(video.getIsColl()) ? 0 : Integer.parseInt(video.getIsColl()))));
        mData.set(pos, new SearchModel(4, video));
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Adds `space` pixels below every list item; the list uses 2.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
