/*
 * Builds the home screen list as IndexModel rows in mData, drawn by IndexAdapter: a banner row, a
 * live title, live videos, an entry row, a record title and recorded videos. onCreate creates the
 * controllers and the two fixed leading rows, then starts the video-list and message queries.
 * onCreateView inflates the view once and starts the banner query, whose result fills row 0. Item
 * taps arrive through IndexItemClickListener, and several of them first check login through the
 * hosting MainActivity, redirecting to login when it fails. Favourite toggles go through
 * VideoController, and collectSuccessful flips the stored flag and redraws.
 */
package cn.welnenia.medilinks.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Card;
import cn.welnenia.medilinks.data.bean.IndexModel;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.MessageController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.MessageActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.ToReserveActivity;
import cn.welnenia.medilinks.view.adapter.IndexAdapter;
import cn.welnenia.medilinks.view.view.WebViewActivity;
import cn.welnenia.medilinks.view.view.utils.ToolbarUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment implements View.OnClickListener, IndexAdapter.IndexItemClickListener, VideoController.CollectCallback {
    private View mRootView;
    private IndexAdapter mAdapter;
    /**
     * Row 0 is the banner, which holds a Card list, and row 1 is the live title; the video-list
     * callback appends the rest. Positions passed in from the adapter index into this list.
     */
    private List<IndexModel> mData = new ArrayList<>();
    private XRecyclerView mRvList;
    private CommonController mCommonController;
    /**
     * The last type-0 (live) video found in the video list; the sample tap opens it.
     */
    private Video mLiveVideo;
    private VideoController mVideoController;
    private MessageController mMessageController;

    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initRecyclerView because the latter uses mCommonController; the
        // fragment lifecycle calls onCreate before onCreateView.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so the view
        // setup and the banner query run only on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_list, container, false);
            findViews();
            initRecyclerView();
        }
        return mRootView;
    }


    @Override
    public void onClick(View view) {
        // Only the toolbar menu is handled; before opening messages, the new-message badge is
        // hidden.
        if (view.getId() == R.id.toolbar_menu)
            if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
                ((MainActivity) getContext()).redirectToLogin();
            } else {
                mRootView.findViewById(R.id.toolbar_new_message).setVisibility(View.GONE);
                getActivity().startActivity(new Intent(getActivity(), MessageActivity.class));
            }
    }

    @Override
    public void onItemExpertClick() {
        // Opens the web page with title and url extras and requires no login.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title", "专家会诊");
        intent.putExtra("url", "http://www.consult.example/H5/meeting.html");
        startActivity(intent);
    }

    @Override
    public void onItemSampleClick() {
        // mLiveVideo stays null until the video list arrives with at least one live entry, so
        // earlier taps do nothing; the video is passed as JSON.
        if (mLiveVideo != null) {
            Intent intent = new Intent(getContext(), RecordActivity.class);
            intent.putExtra("video", new Gson().toJson(mLiveVideo));
            startActivity(intent);
        }
    }

    @Override
    public void onItemReserveClick() {
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
        } else {
            startActivity(new Intent(getContext(), ToReserveActivity.class));
        }

    }

    @Override
    public void onItemLiveClick(int position) {
        if (!((BaseApplication) ((MainActivity) getContext()).getApplication()).isLogin()) {
            ((MainActivity) getContext()).redirectToLogin();
        } else if (mData.get(position).getType() == 4) {
            Intent intent = new Intent(getContext(), RecordActivity.class);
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
            // The position is passed through so that collectSuccessful can find and update the
            // same row.
            mVideoController.useCollect(video.getId(), video.getType(), video.getIsColl(), position);
        }
    }

    private void findViews() {
        ToolbarUtils.enableNavigation(false, mRootView);
        ToolbarUtils.setTitle(getString(R.string.app_name), mRootView);
        ToolbarUtils.setMenu(getString(R.string.fragment_index_msg), this, mRootView);
        mRvList = (XRecyclerView) mRootView.findViewById(R.id.view_list_rv);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setRecycleChildrenOnDetach(true);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(manager);
        mAdapter = new IndexAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setAdapter(mAdapter);
        mRvList.setPullRefreshEnabled(false);
        mRvList.setLoadingMoreEnabled(false);
        // The banner result replaces the payload of row 0, which initData created with an empty
        // Card list.
        mCommonController.queryBanner("1", "0", new CommonController.BannerCallback() {
            @Override
            public void bannerDataCallback(List<Card> data) {
                IndexModel indexModel = mData.get(0);
                indexModel.setData(data);
                mData.set(0, indexModel);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initData() {
        mCommonController = new CommonController(getContext());
        mVideoController = new VideoController(getContext());
        mVideoController.setCollectCallback(this);
        mData.clear();
        IndexModel indexModel = new IndexModel();
        indexModel.setType(1);
        indexModel.setData(new ArrayList<Card>());
        mData.add(indexModel);

        IndexModel liveTitleModel = new IndexModel();
        liveTitleModel.setType(2);
        int[] liveTitle = new int[]{R.drawable.ic_live_green, R.string.fragment_index_live};
        liveTitleModel.setData(liveTitle);
        mData.add(liveTitleModel);

        mCommonController.queryIndexVideoList(new CommonController.IndexVideoListCallback() {
            @Override
            public void showData(VideoList videoList) {
                // Keeping only the two fixed rows means a repeated callback rebuilds the tail
                // instead of appending duplicates.
                mData = mData.subList(0, 2);
                for (int i = 0; i < videoList.getVideoList().size(); i++) {
                    // Type 0 marks a live video. For server types [1, 0, 0], rows 2 and 3 become
                    // live rows, row 4 the entry row, row 5 the record title and row 6 the
                    // recorded video, and mLiveVideo ends up as the third video.
                    if (Integer.parseInt(videoList.getVideoList().get(i).getType()) == 0) {
                        //直播
                        mLiveVideo = videoList.getVideoList().get(i);
                        IndexModel liveModel = new IndexModel();
                        liveModel.setType(4);
                        liveModel.setData(videoList.getVideoList().get(i));
                        mData.add(liveModel);
                    }
                }
                // The entry row has type 3 and carries an empty string as its payload.
                IndexModel entryModel = new IndexModel();
                entryModel.setType(3);
                entryModel.setData("");
                mData.add(entryModel);

                IndexModel buttonModel = new IndexModel();
                buttonModel.setType(2);
                buttonModel.setData(new int[]{R.drawable.ic_record_yellow, R.string.fragment_index_record});
                mData.add(buttonModel);

                // A second pass appends type-1 videos after the record title, keeping server order
                // within each group.
                for (int i = 0; i < videoList.getVideoList().size(); i++) {
                    if (1 == Integer.parseInt(videoList.getVideoList().get(i).getType())) {
                        IndexModel sampleModel = new IndexModel();
                        sampleModel.setType(4);
                        sampleModel.setData(videoList.getVideoList().get(i));
                        mData.add(sampleModel);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        getMessage();
    }

    private void getMessage() {
        mMessageController = new MessageController(getContext());
        // The user string is a non-empty literal, so the check passes and the message query runs
        // on every call.
        String user = "user";
        if (!TextUtils.isEmpty(user)) {
            mMessageController.queryMsgListFromServer(new MessageController.MessageCallback() {
                @Override
                public void newMessage(boolean isNew) {
                    // The query result shows or hides the toolbar badge inside the root view.
                    mRootView.findViewById(R.id.toolbar_new_message).setVisibility(isNew ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void collectSuccessful(int pos) {
        Video video = (Video) mData.get(pos).getData();
        // Flips the flag: an empty value or "0" becomes 1, and "1" becomes 0.
        int isColl = 1 - (TextUtils.isEmpty(video.getIsColl()) ? 0 : Integer.parseInt(video.isColl));
        video.setIsColl(String.valueOf(isColl));
        // The new row wraps the same Video object, which was already updated in place above.
        IndexModel indexModel = new IndexModel();
        indexModel.setType(4);
        indexModel.setData(video);
        mData.set(pos, indexModel);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorCollect(String msg) {

    }

    @Override
    public void successful(List<Video> data) {

    }

}
