/*
 * Shows a paged list of recorded videos under two fixed header rows, a banner row and a title row.
 * initData in onCreate seeds mData with the two headers and starts the first video query, and
 * onCreateView builds the toolbar and the XRecyclerView once and then fetches banner cards.
 * VideoController answers through successful(VideoList), which replaces or appends video rows
 * depending on mIsMore, and through collectSuccessful for favourite toggles. A category picked in
 * SearchActivity comes back through onActivityResult and restarts the query from position zero.
 */
package cn.welnenia.medilinks.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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

public class RecordFragment extends Fragment implements View.OnClickListener, LiveAdapter.OnLiveItemClickListener, VideoController.VideoListCallback, VideoController.CollectCallback {

    /**
     * Kept across view re-creation, so the layout, views and adapter are built only once.
     */
    private View mRootView;
    private XRecyclerView mRvList;
    private LiveAdapter mAdapter;
    /**
     * Shared with LiveAdapter by reference. Index 0 is the banner row (type 1), index 1 is the
     * title row (type 2), and every later entry is a video row (type 4).
     */
    private List<IndexModel> mData = new ArrayList<>();
    private static final int REQUEST_CLASS = 1;
    private CommonController mCommonController;
    private VideoController mVideoController;
    /**
     * Offset of the next page to request, equal to the number of video rows already loaded.
     */
    private int mQueryStartPos = 0;
    /**
     * True when the next successful response should be appended rather than replace the video
     * rows.
     */
    private boolean mIsMore = false;

    private String mCateId;

    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_list, container, false);
            findViews();
            initRecyclerView();
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // The category search result comes back to onActivityResult under REQUEST_CLASS.
        if (v.getId() == R.id.toolbar_menu) {
            Intent it = new Intent(getContext(), SearchActivity.class);
            it.putExtra("video", 1);
            startActivityForResult(it, REQUEST_CLASS);
        }
    }

    @Override
    public void onItemLiveClick(int position) {
        // The host must be MainActivity. A user who is not logged in is sent to login instead of
        // the player.
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
        } else {
            Intent intent = new Intent(getContext(), RecordActivity.class);
            // The clicked video is passed to RecordActivity as JSON in the "video" extra.
            intent.putExtra("video", new Gson().toJson(mData.get(position).getData()));
            startActivity(intent);
        }
    }

    @Override
    public void onItemFavouriteClick(int position) {
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
        } else {
            Video video = (Video) mData.get(position).getData();
            // The position is passed along so that collectSuccessful can find the same row when
            // the call returns.
            mVideoController.useCollect(video.getId(), video.getType(), video.getIsColl(), position);
        }
    }

    @Override
    public void error(String msg) {
        // On failure this only ends the load-more spinner. The list and mIsMore stay as they were,
        // so the next scroll to the end asks for the same page again.
        mRvList.loadMoreComplete();
    }

    @Override
    public void successful(VideoList data) {
        List<Video> list = data.getVideoList();
        if(!mIsMore) {
            // A fresh query drops every video row and keeps only the two headers.
            if (mData.size() > 2) {
                while (mData.size() > 2) {
                    mData.remove(mData.size() - 1);
                }
            }
        }else {
            mRvList.loadMoreComplete();
        }

        if (list != null) {
            for (int i = 0 ;i < list.size(); i++) {
                IndexModel ind = new IndexModel();
                ind.setType(4);
                ind.setData(list.get(i));
                mData.add(ind);
            }
        }

        // Both sides count videos. With 2 headers and 10 videos against a total of 25, 10 < 25, so
        // the next request starts at 10 and loading more stays on. Once all 25 are held, loading
        // more is switched off.
        if (mData.size() - 2 < data.getTotalCount()) {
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
    public void successful(List<Video> data) {

    }

    @Override
    public void collectSuccessful(int pos) {
        Video video = (Video) mData.get(pos).getData();
        // Flips the flag between "0" and "1". An empty value counts as 0, so it becomes "1".
        video.setIsColl(String.valueOf(1 - (TextUtils.isEmpty(video.getIsColl()) ? 0 : Integer.parseInt(video.getIsColl()))));
        IndexModel data = new IndexModel();
        data.setType(4);
        data.setData(video);
        // The row is replaced with a fresh type-4 model that holds the same, now updated, Video.
        mData.set(pos, data);
        mAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        ToolbarUtils.enableNavigation(false, mRootView);
        ToolbarUtils.setTitle(getString(R.string.fragment_record_title), mRootView);
        ToolbarUtils.setMenu(getString(R.string.fragment_live_class), this, mRootView);
        mRvList = (XRecyclerView) mRootView.findViewById(R.id.view_list_rv);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setRecycleChildrenOnDetach(true);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(manager);
        mAdapter = new LiveAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setAdapter(mAdapter);
        // Only load-more is used. Pull-to-refresh stays off, so onRefresh has nothing to do.
        mRvList.setPullRefreshEnabled(false);
        mRvList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // When the last page has already arrived, a scroll to the end sends no request.
                if(mIsMore) {
                    mVideoController.queryVideoList(1, null, mCateId, mQueryStartPos);
                }
            }
        });

        mCommonController.queryBanner("1", "2", new CommonController.BannerCallback() {
            @Override
            public void bannerDataCallback(List<Card> data) {
                // The banner cards go into the existing first row, which initData created with an
                // empty card list.
                IndexModel first = mData.get(0);
                first.setData(data);
                mData.set(0, first);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initData() {
        mCommonController = new CommonController(getContext());
        // Clearing first keeps the two headers at indexes 0 and 1 even if onCreate runs again on
        // this instance.
        mData.clear();
        IndexModel data = new IndexModel();
        data.setType(1);
        data.setData(new ArrayList<Card>());
        mData.add(data);
        IndexModel data2 = new IndexModel();
        data2.setType(2);
        int[] res = {R.drawable.ic_record_yellow, R.string.fragment_index_record};
        data2.setData(res);
        mData.add(data2);

        mVideoController = new VideoController(getContext());
        mVideoController.setListener(this);
        mVideoController.setCollectCallback(this);
        // The first page is requested here, with mCateId still null and start position 0.
        mVideoController.queryVideoList(1, null, mCateId, mQueryStartPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLASS && resultCode == AppCompatActivity.RESULT_OK) {
            // Restarting at 0 fills the list from the first page of the new category's results.
            mQueryStartPos = 0;
            // a new category replaces the list instead of being appended
            mIsMore = false;
            mCateId = data.getStringExtra("cate");
            ((TextView) mRootView.findViewById(R.id.toolbar_menu)).setText(data.getStringExtra("video"));
            mVideoController.queryVideoList(1, null, mCateId, mQueryStartPos);
        }
    }

}
