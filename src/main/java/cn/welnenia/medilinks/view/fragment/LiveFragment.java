/*
 * Shows a scrolling list of live videos under a banner and a section title, pages in more videos
 * as the user scrolls, and lets the user filter by a category picked in a search screen. mData is
 * the one list shared with LiveAdapter: index 0 holds the banner cards, index 1 the title, and
 * every later entry one video of type 4. initData seeds the two header rows and fires the first
 * video query in onCreate, and onCreateView builds the list and asks for the banner once.
 * VideoController answers through successful, which replaces or appends videos depending on
 * mIsMore, and through collectSuccessful after a favourite toggle.
 */
package cn.welnenia.medilinks.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Card;
import cn.welnenia.medilinks.data.bean.IndexModel;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.SearchActivity;
import cn.welnenia.medilinks.view.adapter.LiveAdapter;
import cn.welnenia.medilinks.view.view.utils.ToolbarUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播
 */
public class LiveFragment extends Fragment implements View.OnClickListener, LiveAdapter.OnLiveItemClickListener, VideoController.VideoListCallback, VideoController.CollectCallback {
    /**
     * Request code for the category picker; onActivityResult only acts on results that carry it.
     */
    private static final int REQUEST_CLASS = 1;

    /**
     * Kept across view re-creation so the inflated layout, the adapter and the banner request are
     * set up only once.
     */
    private View mRootView;
    private XRecyclerView mRvList;

    private List<IndexModel> mData = new ArrayList<>();
    private LiveAdapter mAdapter;
    private VideoController mVideoController;// 视频相关业务类
    private CommonController mCommonController;// 广告相关业务类

    /**
     * Offset of the next page, equal to the number of videos already in mData, which is its size
     * minus the two header rows.
     */
    private int mQueryStartPos = 0;// 查询起始位置
    /**
     * True means the last response left more videos on the server, so the next successful call
     * appends; false means it replaces everything after the two header rows.
     */
    private boolean mIsMore = false;// 是否有更多列表数

    /**
     * Null until a category is chosen, so the first query is sent with no category.
     */
    private String mCateId;// 直播类别

    public static LiveFragment newInstance() {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_list, container, false);
            findViews();

            initRecyclerView();
        }

        return mRootView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_menu) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("video", 0);
            startActivityForResult(intent, REQUEST_CLASS);
        }
    }


    /**
     * Both item handlers cast the context to MainActivity, so this fragment expects that host; a
     * user who is not logged in is sent to login and nothing else happens.
     */
    @Override
    public void onItemLiveClick(int pos) {
        // 点击直播视频
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
            return;
        }

        // Serializes the row's video to JSON with Gson and hands it to RecordActivity as the
        // "video" extra.
        Intent intent = new Intent(getContext(), RecordActivity.class);
        intent.putExtra("video", new Gson().toJson(mData.get(pos).getData()));
        startActivity(intent);
    }

    @Override
    public void onItemFavouriteClick(int pos) {
        // 点击收藏视频
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
            return;
        }

        // The current collect flag goes along with pos so that collectSuccessful can find and flip
        // the same row.
        Video data = (Video) mData.get(pos).getData();
        mVideoController.useCollect(data.getId(), data.getType(), data.getIsColl(), pos);
    }


    @Override
    public void error(String msg) {
        // Only stops the load-more spinner; the list and paging state stay as they were, so a
        // later scroll asks for the same offset again.
        mRvList.loadMoreComplete();
    }

    /**
     * Handles one page of videos: on a fresh load (mIsMore false) every row after the two headers
     * is dropped first, and on a paged load the spinner is stopped and the new rows are appended.
     */
    @Override
    public void successful(VideoList list) {
        List<Video> videos = list.getVideoList();
        // 刷新
        if (!mIsMore) {
            // 删除之前列表
            if (mData.size() > 2) {
                while (mData.size() > 2) {
                    mData.remove(mData.size() - 1);
                }
            }
        } else {
            mRvList.loadMoreComplete();
        }

        // A null list adds no rows but still goes through the has-more check below.
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                IndexModel data = new IndexModel();
                data.setType(4);
                data.setData(videos.get(i));
                mData.add(data);
            }
        }

        // 是否有更多
        if (mData.size() - 2 < list.getTotalCount()) {
            // Example: with totalCount 25, a first page of 10 leaves 10 videos, 10 < 25, so paging
            // stays on and the next query starts at 10; once 25 are loaded the check fails and
            // paging turns off.
            mRvList.setLoadingMoreEnabled(true);
            mQueryStartPos = mData.size() - 2;
            mIsMore = true;
        } else {
            mRvList.setLoadingMoreEnabled(false);
            mIsMore = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorCollect(String msg) {

    }

    @Override
    public void successful(List<Video> list) {

    }

    @Override
    public void collectSuccessful(int pos) {
        Video data = (Video) mData.get(pos).getData();
        // Flips the flag between "0" and "1"; an empty flag counts as 0 and becomes "1".
        data.setIsColl(String.valueOf(1 - (TextUtils.isEmpty(data.getIsColl()) ? 0 : Integer.parseInt(data.isColl))));

        // The row is wrapped again as a type-4 item and put back at the same position before the
        // list redraws.
        IndexModel indexModel = new IndexModel();
        indexModel.setType(4);
        indexModel.setData(data);
        mData.set(pos, indexModel);
        mAdapter.notifyDataSetChanged();
    }


    private void findViews() {
        ToolbarUtils.enableNavigation(false, mRootView);
        ToolbarUtils.setTitle(getString(R.string.fragment_live_title), mRootView);
        ToolbarUtils.setMenu(getString(R.string.fragment_live_class), this, mRootView);

        mRvList = (XRecyclerView) mRootView.findViewById(R.id.view_list_rv);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);

        mAdapter = new LiveAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setHasFixedSize(true);
        mRvList.setAdapter(mAdapter);

        // Only bottom paging is used; pull-to-refresh is off, so onRefresh is left empty.
        mRvList.setLoadingMoreEnabled(true);
        mRvList.setPullRefreshEnabled(false);
        mRvList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Stops paging requests once the last response reported that every video is
                // loaded.
                if (mIsMore) {
                    mVideoController.queryVideoList(0, null, mCateId, mQueryStartPos);
                }
            }
        });
        // Runs only on the first onCreateView, because initRecyclerView is called only inside the
        // cached-view check.
        initNetworkData();
    }

    private void initNetworkData() {
        mCommonController = new CommonController(getContext());
        //获取广告
        mCommonController.queryBanner("1", "1",
                new CommonController.BannerCallback() {
                    @Override
                    public void bannerDataCallback(List<Card> data) {
                        // Fills the banner row that initData seeded; index 0 stays that row
                        // because successful only trims entries after index 1.
                        IndexModel indexModel = mData.get(0);
                        indexModel.setData(data);
                        mData.set(0, indexModel);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initData() {
        mData.clear();

        IndexModel banner = new IndexModel();
        banner.setType(1);
        banner.setData(new ArrayList<Card>());
        mData.add(banner);

        IndexModel title = new IndexModel();
        title.setType(2);
        // Icon drawable id and string id that the adapter's title row reads.
        int[] titles = {R.drawable.ic_live_green, R.string.fragment_index_live};
        title.setData(titles);
        mData.add(title);

        // 获取直播视频列表
        mVideoController = new VideoController(getContext());
        // Both callbacks are registered before the query is sent, so its answer reaches
        // successful.
        mVideoController.setListener(this);
        mVideoController.setCollectCallback(this);
        mVideoController.queryVideoList(0, null, mCateId, mQueryStartPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from the category picker restarts paging: offset 0 and mIsMore false make the
        // next successful replace all video rows instead of appending.
        if (requestCode == REQUEST_CLASS && resultCode == Activity.RESULT_OK) {
            mQueryStartPos = 0;
            // 重新加载列表，替换之前的数据
            mIsMore = false;
            // The picker returns the category id as "cate" and its display label as "video", and
            // the label becomes the menu text.
            mCateId = data.getStringExtra("cate");
            TextView tvMenu = (TextView) mRootView.findViewById(R.id.toolbar_menu);
            tvMenu.setText(data.getStringExtra("video"));
            mVideoController.queryVideoList(0, null, mCateId, mQueryStartPos);
        }
    }
}
