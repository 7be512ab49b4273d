/*
 * Plays one live or recorded video passed as JSON in the "video" intent extra and, in portrait,
 * builds the surrounding screen: three tabs, a pay-with-points dialog, a collect/share menu and,
 * for non-chapter videos, a chat room login. Landscape builds only the player and an auto-hiding
 * controller. onSaveInstanceState writes the playback position, part index, ad flag and chat
 * history count, and onCreate reads them back before any view is built. onDestroy stores the
 * resume point in preferences keyed by video id; eventGoOn seeks to it and hideLastView deletes
 * it. initData must run before either view path, because it creates mVideoController and
 * mPreferencesUtils, which those paths use.
 */
package cn.welnenia.medilinks.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.PatientRecord;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.adapter.RecordChapterAdapter;
import cn.welnenia.medilinks.view.view.ShareView;
import cn.welnenia.medilinks.view.view.video.ChapterTabView;
import cn.welnenia.medilinks.view.view.video.ChatTabView;
import cn.welnenia.medilinks.view.view.video.MedVideoView;
import cn.welnenia.medilinks.view.view.video.MediaControllerView;
import cn.welnenia.medilinks.view.view.video.OperationTabView;
import cn.welnenia.medilinks.view.view.video.PatientTabView;
import cn.welnenia.medilinks.view.view.video.VideoStatusView;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * mOrientation is assigned only in onCreate, so each instance keeps the portrait or landscape
 * layout path it started with for its whole life.
 */
public class RecordActivity extends BaseActivity implements RecordChapterAdapter.OnChapterCallback, ShareView.ShareClickCallback {
    /**
     * Parsed from the intent extra in initData; it stays null when the extra is empty, and the
     * portrait and video setup then do nothing.
     */
    private Video mVideoFromList;
    private VideoController mVideoController;
    private MediaControllerView mControllerView;
    private VideoStatusView mStatusView;
    private ChatTabView mChatTabView;
    private PreferencesUtils mPreferencesUtils;
    /**
     * Cleared and refilled by initVideoView: one pull URL for a live video, or one URL per
     * recorded part in list order.
     */
    private List<String> mUrlList = new ArrayList<>();
    private List<Video.Ads> mAds;
    /**
     * Defaults to true. It is false only when a restored state recorded that the player held no
     * ads; initVideoView then skips ads and restores the saved part index.
     */
    private boolean mHasAds = true;
    /**
     * Chat history count carried through saved state and handed to the chat tab after login.
     */
    private int mHistoryMsgs = 0;
    private MedVideoView mVideoView;
    private int mOrientation;
    /**
     * Both values come only from saved state; on a first launch they stay 0.
     */
    private long mCurrentPos;
    private int mPlayingPos;
    private TabHost mTabHost;
    private PatientTabView mPatientTabView;
    private ChapterTabView mChapterTabView;
    private OperationTabView mOperationTabView;
    private UserController mUserController;
    /**
     * Parsed from the video's type. 0 selects live playback in initVideoView; in initTab, 1
     * selects the chapter tab and any other value selects the chat tab.
     */
    private int mType;
    private ShareView mShareView;
    /**
     * Filled by the background thread in shareDownloadImage; it stays null if the snapshot is
     * empty, the load fails or the load has not finished.
     */
    private Bitmap mShareBitmap;
    /**
     * Set only on the chat branch of initTab; when it is non-null, onDestroy leaves the room.
     */
    private Video.ChatRoomInfo mChatRoomInfo;
    private CommonController mCommonController;
    private View mChatView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keys match the ones written in onSaveInstanceState. For example, a saved "ads" of false
        // gives mHasAds false, so the restored part index is applied after setParams.
        if (savedInstanceState != null) {
            mCurrentPos = savedInstanceState.getLong("cur");
            mPlayingPos = savedInstanceState.getInt("pos");
            mHasAds = savedInstanceState.getBoolean("ads", true);
            mHistoryMsgs = savedInstanceState.getInt("history_msgs");
            Log.d("MedilinksLog", "Video Last Play: Current Position -- " + mCurrentPos + ", Playing Index -- " + mPlayingPos + ", Has Advertisement -- " + mHasAds);
        }
        super.onCreate(savedInstanceState);
        mOrientation = getResources().getConfiguration().orientation;
        // Landscape builds only the video and its controller: no toolbar, tabs, chat or share
        // menu, so mTabHost, mChatTabView and mShareView stay null in this orientation.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //全屏的时候不显示标题栏和状态栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_record);
            // initData has to come first: it creates the controller and preferences object that
            // initVideoView and isVideoBuy use.
            initData();
            initVideoView();
            // Starts the 4-second auto-hide of the controller; it only acts in landscape.
            checkControllerView();
        } else {
            setContentView(R.layout.activity_record);
            initData();
            // Portrait also builds the toolbar, menu and tabs around the same player.
            initPortraitView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Selects the first tab, the operation introduction, each time the screen resumes.
            mTabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mVideoView is null when no video extra was given, so every player call here is guarded.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // The position is read before release and reported to the controller as an exit
            // action.
            long currentPosition = mVideoView.getCurrentPosition();
            mVideoController.insertVideoStatus(mVideoFromList, String.valueOf(VideoController.ACTION_EXIT),
                    String.valueOf(currentPosition));
            // Saves the resume point only while no ad plays and the position is strictly
            // between 0 and the duration. Otherwise the earlier stored value for this id is left
            // as it was.
            if (mVideoView.getCurrentState() != MedVideoView.STATE_PLAY_ADS && currentPosition < mVideoView.getDuration() && currentPosition != 0) {
                mPreferencesUtils.setLong(mVideoFromList.getId(), currentPosition);
            }
            // Cancels any pending hideLastView, which would otherwise delete the resume point just
            // stored for this id.
            mHandler.removeCallbacks(hideLastView);
            mVideoView.release();
            mVideoView.unRegisterBroadCast();
        }
        if (mChatRoomInfo != null) {
            // Leaves the room entered in doYunXinLogin.
            NIMClient.getService(ChatRoomService.class).exitChatRoom(mChatRoomInfo.getRoomid());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Pins the requested orientation to the one just reported, so the layout follows the
            // new orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // In landscape, the first back press returns to portrait instead of leaving. Repeats from
        // a held key have a repeat count above 0 and go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mVideoView != null) {
            // "ads" records whether the player still holds ads. False means the ads are over, and
            // the next instance restores the part index instead of replaying them.
            outState.putLong("cur", mVideoView.getCurrentPosition());
            outState.putInt("pos", mVideoView.getPlayingVideoPosition());
            outState.putBoolean("ads", mVideoView.getAds() != null);
            // Landscape has no chat tab, so the count restored earlier is passed through. For
            // example, 30 messages saved in portrait survive a landscape instance and return to
            // portrait as 30.
            if (mChatTabView != null) {
                outState.putInt("history_msgs", mChatTabView.getMsgCount());
            } else {
                outState.putInt("history_msgs", mHistoryMsgs);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        // The extra holds the video as JSON, parsed with Gson. Its type must be a decimal integer
        // string for parseInt.
        String videoString = getIntent().getStringExtra("video");
        if (!TextUtils.isEmpty(videoString)) {
            mVideoFromList = new Gson().fromJson(videoString, Video.class);
            mType = Integer.parseInt(mVideoFromList.getType());
            mVideoController = new VideoController(this);
            // Starts the snapshot download used for sharing; the download happens only in
            // portrait, where mOrientation is already set.
            shareDownloadImage();
        }
        // The "medilinks" preferences file holds resume points keyed by video id, the "mobile"
        // value and the chat login values.
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
    }

    private void initPortraitView() {
        if (mVideoFromList != null) {
            enableNavigation(true);
            // The toolbar back arrow finishes the screen directly.
            findViewById(R.id.tootlbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            setTitle(mVideoFromList.getName());
            shareSetView();
            // The player is set up before the tabs. Both rely on mVideoController, which initData
            // created.
            initVideoView();
            initTab();
        }
    }

    private void initVideoView() {
        if (mVideoFromList != null) {
            mVideoView = (MedVideoView) findViewById(R.id.activity_video_view);
            mControllerView = (MediaControllerView) findViewById(R.id.activity_video_controller);
            mStatusView = (VideoStatusView) findViewById(R.id.activity_video_status);
            // Scale, back, buy and go-on taps from the status overlay are routed to
            // mCallbackVideoStatusView.
            mStatusView.setCallback(mCallbackVideoStatusView);

            // The player drives both overlay views, so they are attached before setParams.
            mVideoView.setVideoStatusView(mStatusView);
            mVideoView.setMediaControllerView(mControllerView);
            // The scale mode set here is what eventClickScale and eventClickBack later test to
            // decide the direction of rotation.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mStatusView.setScaleMode(VideoStatusView.SCALE_MODE_NORMAL);
            } else {
                mStatusView.setScaleMode(VideoStatusView.SCALE_MODE_FULLSCREEN);
            }

            // Cleared first so a repeated call does not append the URLs twice.
            mUrlList.clear();
            if (mType == 0) {
                mUrlList.add(mVideoFromList.getRealtimeVideo().getHttpPullUrl());
                mVideoView.setParams(mUrlList, mVideoFromList.getAdsList(), 1, MedVideoView.MODE_LIVE, mVideoFromList.getId());
                // A live stream has no seekbar.
                mControllerView.hideSeekbar();
            } else {
                // Part order in mUrlList matches the chapter list, so a chapter position from
                // onChapterClicked indexes the same part.
                for (int i = 0; i < mVideoFromList.getRecordVideoList().size(); i++) {
                    mUrlList.add(mVideoFromList.getRecordVideoList().get(i).getUrl());
                }
                if (mHasAds) {
                    mAds = mVideoFromList.getAdsList();
                } else {
                    mAds = null;
                }
                // Resume offset from saved state; it is 0 on a first launch.
                mVideoView.setRecordCurrentPosition(mCurrentPos);
                mVideoView.setParams(mUrlList, mAds, 0, MedVideoView.MODE_RECORD, mVideoFromList.getId());
                // The saved index is applied only when ads are skipped; with ads, playback starts
                // from the player's default part.
                if (!mHasAds) {
                    mVideoView.setPlayingVideoPosition(mPlayingPos);
                }
            }

            // Runs after setParams so the purchase state applies to the loaded video.
            isVideoBuy();
        }
    }

    private void initTab() {
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        // Each of the three tab indicators is a separate inflation of the same layout.
        View planLayout = View.inflate(this, R.layout.view_tab, null);
        View acLayout = View.inflate(this, R.layout.view_tab, null);
        View tvLayout = View.inflate(this, R.layout.view_tab, null);
        ((TextView) planLayout.findViewById(R.id.tab_text)).setText("手术简介");
        ((TextView) acLayout.findViewById(R.id.tab_text)).setText("病人简介");
        mChatView = findViewById(R.id.chat_ll_msg);
        // The chat input stays hidden until the tab listener below shows it for tab "2".
        mChatView.setVisibility(View.GONE);
        if (mType == 0) {
            ((TextView) tvLayout.findViewById(R.id.tab_text)).setText("用户互动");
        } else {
            ((TextView) tvLayout.findViewById(R.id.tab_text)).setText("节目章节");
        }
        mOperationTabView = (OperationTabView) findViewById(R.id.tabview1);
        mOperationTabView.setOperationDesc(mVideoFromList.getDescription());
        // The doctor block is filled only when the video has a member.
        if (mVideoFromList.getMember() != null) {
            mOperationTabView.setDoctorDesc("姓名: " + mVideoFromList.getMember().getName() + "\n\n"
                    + "医院: " + mVideoFromList.getMember().getHospital() + "\n\n"
                    + "科室: " + mVideoFromList.getMember().getDepartment() + "\n\n"
                    + "职称: " + mVideoFromList.getMember().getTitle());
        }

        mPatientTabView = (PatientTabView) findViewById(R.id.tabview2);
        // Fetched asynchronously; mCallbackPatientRecordGet fills the patient tab when the reply
        // arrives.
        mVideoController.queryPatientRecord(mVideoFromList.getSickRecordId(), mCallbackPatientRecordGet);
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(planLayout).setContent(R.id.tabview1));
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(acLayout).setContent(R.id.tabview2));

        if (mType == 1) {
            // Type 1 uses the chapter view and hides the chat view. Both live inside the tabview3
            // container used by the third tab.
            mChapterTabView = (ChapterTabView) findViewById(R.id.tabview31);
            findViewById(R.id.tabview32).setVisibility(View.GONE);
            if (mVideoFromList != null && mVideoFromList.getRecordVideoList() != null) {
                mChapterTabView.setData(mVideoFromList.getRecordVideoList());
            }
        } else {
            mChatRoomInfo = mVideoFromList.getChatRoom();
            mChatTabView = (ChatTabView) findViewById(R.id.tabview32);
            findViewById(R.id.tabview31).setVisibility(View.GONE);
            mChatTabView.setChatView(mChatView);
            // Logs in to chat first; entering the room happens only in the login success callback.
            doYunXinLogin();
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    // "2" is the id of the third tab added below, so the input row shows only on
                    // the chat tab.
                    if (tabId.equals("2")) {
                        mChatView.setVisibility(View.VISIBLE);
                    } else {
                        mChatView.setVisibility(View.GONE);
                    }
                }
            });
            // Keeps the chat input above the soft keyboard.
            keyboardLayoutControl(findViewById(R.id.activity_record), mChatView);
        }
        // Added last, so its spec id "2" follows "0" and "1".
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(tvLayout).setContent(R.id.tabview3));

    }

    @Override
    public void onChapterClicked(int pos) {
        // Chapter taps are ignored while an ad plays.
        if (mVideoView != null && mVideoView.getCurrentState() != MedVideoView.STATE_PLAY_ADS) {
            // pos indexes the part list built in initVideoView.
            mVideoView.setPlayingVideoPosition(pos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library so it can finish a share flow started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mVideoView.pause();
    }

    @Override
    public void mobileNetwork() {
        super.mobileNetwork();
        // On a mobile network, playback pauses and the overlay asks the user to switch to Wi-Fi.
        mStatusView.setStatusMsg("请切换到Wifi下继续播放", false);
        mVideoView.pause();
    }

    @Override
    public void wifiNetwork() {
        super.wifiNetwork();
    }

    /**
     * Receives overlay taps. Scale and back switch orientation according to the mode set in
     * initVideoView.
     */
    private VideoStatusView.VideoStatusViewCallback mCallbackVideoStatusView = new VideoStatusView.VideoStatusViewCallback() {
        @Override
        public void eventClickScale() {
            // The normal scale mode is what portrait sets, so only that mode switches to landscape.
            // eventClickBack handles the full-screen mode, the landscape one.
            if (mStatusView.getCurrentScaleMode() == VideoStatusView.SCALE_MODE_NORMAL) {
                RecordActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void eventClickBack() {
            if (mStatusView.getCurrentScaleMode() == VideoStatusView.SCALE_MODE_FULLSCREEN) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void eventClickRetry() {

        }

        @Override
        public void eventBuy() {
            initBuyDialog();
        }

        @Override
        public void eventGoOn() {
            // Seeks to the stored resume point. The long is cast to int, so the position in
            // milliseconds must fit an int, about 24.8 days.
            mVideoView.seekControllerTo((int) mPreferencesUtils.getLong(mVideoFromList.getId()));
            mStatusView.hideLastView();
            // Cancelling hideLastView keeps it from hiding the overlay again and deleting the
            // stored point.
            mHandler.removeCallbacks(hideLastView);
        }
    };

    private void isVideoBuy() {//判断是否购买
        if (mVideoFromList != null) {
            // The purchase flag is only checked for recorded videos whose cost is neither empty
            // nor "0". Without a local record, the flag of the video the screen was opened with
            // is read.
            if (mType != 0) {
                if (!TextUtils.isEmpty(mVideoFromList.getCostPoints()) && !(mVideoFromList.getCostPoints()).equals("0")) {
                    Video videoFromLocal = mVideoController.getVideoFromLocal(mVideoFromList.getId());
                    // A local record updated after a purchase in pay takes precedence. For
                    // example, "0" in the list copy but "1" locally unlocks the video.
                    String isBuy = (videoFromLocal != null ? videoFromLocal : mVideoFromList).getIsBuy();
                    if (!TextUtils.isEmpty(isBuy) && !isBuy.equals("0")) {
                        // For free or live videos this is never called, so the player's own
                        // default applies.
                        mVideoView.videoIsBuy(true);
                    } else {
                        mVideoView.videoIsBuy(false);
                    }
                }
            }
        }
    }

    private void initBuyDialog() {
        mUserController = new UserController(this);
        if (mVideoView != null) {
            // Playback pauses while the point balance is queried and the dialog is shown.
            mVideoView.pause();
        }
        mUserController.queryQueryUserPoint(new UserController.QueryPointCallback() {
            @Override
            public void queryPoint(int point) {
                // The dialog is built inside the callback so it can show the balance that was just
                // queried.
                final FullScreenDialog payDialog = CustomDialogBuilder.createFullScreenDialog(R.layout.dialog_pay_video);
                payDialog.setListener(new FullScreenDialog.DialogButtonsClickListener() {
                    @Override
                    public void setListener(View rootView) {
                        ((TextView) rootView.findViewById(R.id.dialog_video_name)).setText(mVideoFromList.getName());
                        ((TextView) rootView.findViewById(R.id.dialog_video_need_points)).setText("需要点数: " + mVideoFromList.getCostPoints());
                        ((TextView) rootView.findViewById(R.id.dialog_video_left_points)).setText("剩余点数: " + point);

                        rootView.findViewById(R.id.dialog_buy_integral).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payDialog.dismiss();
                                buyIntegral();
                            }
                        });
                        rootView.findViewById(R.id.dialog_pay).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cost and balance are compared in pay; the dialog stays open if
                                // the balance is short.
                                pay(payDialog, Integer.parseInt(mVideoFromList.getCostPoints()), point);
                            }
                        });
                    }
                });
                payDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                payDialog.show(getSupportFragmentManager(), "edittext");
            }
        });
    }

    private void pay(final FullScreenDialog dialog, int needPoints, int leftPoints) {
        // For example, a need of 50 with 30 left shows the top-up toast and the dialog remains; a
        // need of 30 with 30 left pays.
        if (needPoints > leftPoints) {
            Toast.makeText(RecordActivity.this, "对不起，您的点数不足，请先充值!", Toast.LENGTH_LONG).show();
        } else {
            dialog.dismiss();
            // The cost is sent as a negative string, for example "30" becomes "-30".
            mUserController.payVideo(mVideoFromList.getId(), "-" + mVideoFromList.getCostPoints(), new UserController.PayVideoCallback() {
                @Override
                public void payVideo() {
                    // On success the purchase is recorded in the local copy so isVideoBuy finds it
                    // next time. Then the video is unlocked, its buy view hidden, and started.
                    mVideoFromList.setIsBuy("1");
                    // Writes the purchase into the local record that isVideoBuy and showMoreDialog
                    // read first.
                    mVideoController.updateVideo(mVideoFromList);
                    mVideoView.videoIsBuy(true);
                    mStatusView.hideBuy();
                    mVideoView.start();
                }
            });
        }
    }

    private void buyIntegral() {
        Intent intent = new Intent(RecordActivity.this, BuyIntegralActivity.class);
        startActivity(intent);
    }

    /**
     * Only success is handled; on network or data errors the patient tab keeps its empty state.
     */
    private NetworkCallback<ResponseEntity<PatientRecord>> mCallbackPatientRecordGet = new NetworkCallback<ResponseEntity<PatientRecord>>(this) {
        @Override
        public void successful(ResponseEntity<PatientRecord> patientRecordResponseEntity) {
            if (mPatientTabView != null) {
                mPatientTabView.setParams(patientRecordResponseEntity.getResult());
            }
        }

        @Override
        public void networkError() {

        }

        @Override
        public void dataError(ResponseEntity<PatientRecord> patientRecordResponseEntity) {

        }
    };

    /**
     * Returns the controller created in initData, which is null when no video extra was given.
     */
    public VideoController getVideoController() {
        return mVideoController;
    }

    public Video getVideoFromList() {
        return mVideoFromList;
    }

    private void shareDownloadImage() {
        // The image is loaded only in portrait, the only layout with the share menu.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Glide's get() blocks until the bitmap is ready, so it runs on a new thread. The
            // result is a 100 by 100 center crop of the snapshot.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mVideoFromList.getSnapshot())) {
                        try {
                            mShareBitmap = Glide.with(RecordActivity.this)
                                    .load(Uri.parse(mVideoFromList.getSnapshot()))
                                    .asBitmap()
                                    .centerCrop()
                                    .into(100, 100)// Width and height
                                    .get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    private void shareSetView() {
        // The toolbar menu item opens the collect/share choice dialog.
        setMenu("分享", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreDialog();
            }
        });
    }

    @Override
    public void clickShare(SHARE_MEDIA shareMedia) {
        mShareView.dismiss();
        // Both the session and timeline targets of SHARE_MEDIA.WEIXIN need that app installed; if
        // it is missing, a toast is shown and nothing is shared.
        if ((shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) && !((BaseApplication) getApplication()).getShareApi().isInstall(RecordActivity.this, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(RecordActivity.this, "请先安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        // Shares the video name as title and text, with mShareBitmap as the image, which may still
        // be null.
        new ShareAction(RecordActivity.this).setPlatform(shareMedia).withTargetUrl("http://www.app-download.example/download.html")
                .withText(mVideoFromList.getName()).withTitle(mVideoFromList.getName())
                .withMedia(new UMImage(this, mShareBitmap)).setCallback(umShareListener).share();
    }

    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(RecordActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Errors are shown and logged only when a throwable is supplied.
            if (t != null) {
                Toast.makeText(RecordActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("MedilinksLog", platform.toString() + "--" + t.getMessage() + "," + t.getCause());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private void doYunXinLogin() {
        mCommonController = new CommonController(RecordActivity.this);
        // The chat token is requested for the account stored under "mobile".
        mCommonController.queryChatToken(mPreferencesUtils.getString("mobile"), new NetworkCallback<ResponseEntity<String>>(RecordActivity.this) {
            @Override
            public void successful(ResponseEntity<String> stringResponseEntity) {
                // An empty token gets the same failure toast as a network or data error.
                if (TextUtils.isEmpty(stringResponseEntity.getResult())) {
                    Toast.makeText(RecordActivity.this, "获取聊天室Token失败，请重新进入", Toast.LENGTH_LONG).show();
                } else {
                    // The stored mobile value is the chat account, paired with the returned token.
                    final LoginInfo info = new LoginInfo(mPreferencesUtils.getString("mobile"), stringResponseEntity.getResult());
                    RequestCallback<LoginInfo> callback =
                            new RequestCallback<LoginInfo>() {
                                @Override
                                public void onSuccess(LoginInfo param) {
                                    Log.d("MedilinksLog", "YunXin Login: " + param.getAccount());
                                    // The account and token go into the same "medilinks" file.
                                    PreferencesUtils preferencesUtils = new PreferencesUtils(RecordActivity.this, "medilinks");
                                    preferencesUtils.setString("yunxin_user", info.getAccount());
                                    preferencesUtils.setString("yunxin_token", info.getToken());
                                    // The chat tab gets the room id and restored history count
                                    // before the room is entered.
                                    if (mChatRoomInfo != null) {
                                        mChatTabView.setRoomId(mChatRoomInfo.getRoomid());
                                        mChatTabView.setHistoryMsg(mHistoryMsgs);
                                        EnterChatRoomData data = new EnterChatRoomData(mChatRoomInfo.getRoomid());
                                        NIMClient.getService(ChatRoomService.class).enterChatRoom(data)
                                                .setCallback(new RequestCallback() {
                                                    @Override
                                                    public void onSuccess(Object param) {
                                                        Log.d("MedilinksLog", "Enter Room Successful");
                                                    }

                                                    @Override
                                                    public void onFailed(int code) {
                                                        Log.d("MedilinksLog", "Enter Room Failed" + code);
                                                    }

                                                    @Override
                                                    public void onException(Throwable exception) {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    Log.d("MedilinksLog", "YunXin Login: Fail " + code);
                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            };

                    // Login runs asynchronously; the room is entered only from its success
                    // callback.
                    NIMClient.getService(AuthService.class).login(info)
                            .setCallback(callback);
                }
            }

            @Override
            public void networkError() {
                Toast.makeText(RecordActivity.this, "获取聊天室Token失败，请重新进入", Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<String> stringResponseEntity) {
                Toast.makeText(RecordActivity.this, "获取聊天室Token失败，请重新进入", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The global layout listener fires on every layout pass, including when the soft keyboard
     * opens or closes, and repositions the chat input each time.
     */
    private void keyboardLayoutControl(final View root, final View scrollToView) {
        //add Listener
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取root在窗体的可视区域
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);

                //获取root在窗体的不可视区域高度(被遮挡的高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                //若不可视区域高度大于100，则键盘显示
                int height = findViewById(R.id.activity_record).getMeasuredHeight();
                // More than 100 pixels hidden is taken as the keyboard being open.
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域的底部
                    int srollHeight = (location[1] + scrollToView.getMeasuredHeight()) - rect.bottom;
                    scrollToView.layout(0, height - scrollToView.getMeasuredHeight() - srollHeight, scrollToView.getMeasuredWidth(), height - srollHeight);
                } else {
                    // With the keyboard closed, the view is laid out flush with the bottom of the
                    // root.
                    scrollToView.layout(0, height - scrollToView.getMeasuredHeight(), scrollToView.getMeasuredWidth(), height);
                }
            }
        });

    }

    /**
     * Created during field initialization on the thread building the activity, so posted runnables
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Hides the resume overlay and deletes this video's stored point. eventGoOn and onDestroy
     * cancel it, and the getters below expose it.
     */
    private Runnable hideLastView = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusView.hideLastView();
                    mPreferencesUtils.remove(mVideoFromList.getId());
                }
            });
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    public Runnable getHideRunnable() {
        return hideLastView;
    }

    /**
     * Landscape only. The controller hides 4 seconds after start, and each tap on the video shows
     * it and restarts the 4-second timer.
     */
    public void checkControllerView() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHandler.postDelayed(hideControllerRunnable, 4000);
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mControllerView != null) {
                        mControllerView.setVisibility(View.VISIBLE);
                        if (mHandler != null && hideControllerRunnable != null) {
                            // The pending hide is removed before reposting, so only one hide is
                            // queued at a time.
                            mHandler.removeCallbacks(hideControllerRunnable);
                            mHandler.postDelayed(hideControllerRunnable, 4000);
                        }
                    }
                }
            });
        }
    }

    public Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mControllerView != null) {
                mControllerView.setVisibility(View.GONE);
            }
        }
    };

    private void showMoreDialog() {
        Video video;
        // The local record is preferred because pay and collect changes are written there.
        if (mVideoController.getVideoFromLocal(mVideoFromList.getId()) == null) {
            video = mVideoFromList;
        } else {
            video = mVideoController.getVideoFromLocal(mVideoFromList.getId());
        }
        final Video finalVideo = video;
        String collet;
        // An empty value or "0" means not collected, so the first item offers to collect; any
        // other value offers to remove.
        if (!TextUtils.isEmpty(video.getIsColl()) && !video.getIsColl().equals("0")) {
            collet = "取消收藏";
        } else {
            collet = "收藏";
        }
        final String collectLabel = collet;
        String[] more = {collectLabel, "分享"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int postion) {
                dialogInterface.dismiss();
                if (postion == 0) {
                    mVideoController.useCollect(finalVideo.getId(), finalVideo.getType(), finalVideo.getIsColl(), 0);
                    // The reply to useCollect is handled through this callback; only
                    // collectSuccessful acts.
                    mVideoController.setCollectCallback(new VideoController.CollectCallback() {
                        @Override
                        public void successful(List<Video> data) {

                        }

                        @Override
                        public void collectSuccessful(int pos) {
                            Toast.makeText(RecordActivity.this, collectLabel + "成功", Toast.LENGTH_SHORT).show();
                            // Flips the stored flag, for example "1" becomes "0" and an empty
                            // value becomes "1", then writes it back locally so the next dialog
                            // shows the other label.
                            finalVideo.setIsColl(String.valueOf(1 - (!TextUtils.isEmpty(finalVideo.getIsColl()) ? Integer.parseInt(finalVideo.isColl) : 0)));
                            mVideoController.updateVideo(finalVideo);
                        }

                        @Override
                        public void errorCollect(String msg) {

                        }
                    });
                } else {
                    // Created once and reused; clickShare dismisses it when a platform is picked.
                    if (mShareView == null) {
                        mShareView = new ShareView(RecordActivity.this);
                        mShareView.setCallback(RecordActivity.this);
                    }
                    // Showing is skipped while it is already visible, so repeated taps do not
                    // stack it.
                    if (!mShareView.isShowing()) {
                        mShareView.showAtLocation((View) findViewById(R.id.activity_record), Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        builder.create().show();
    }
}
