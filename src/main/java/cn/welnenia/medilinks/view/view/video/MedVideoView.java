/*
 * Plays a list of video URLs through an NELivePlayer on this surface, optionally preceded by one
 * ad clip, and drives a MediaControllerView and a VideoStatusView from the player's events.
 * setParams stores the list and the ad, surfaceCreated builds the first player, and onPrepared
 * starts playback, fills in the duration and seek bar, and starts a one-second timer that updates
 * progress, applies a five-minute preview limit to unbought video and ends the ad. Moving to
 * another clip is done by release(); a later "NELP_RELEASE_SUCCESS" broadcast, arriving with no
 * player present, builds the player for mPlayingVideoPosition. Play, pause and seek are logged
 * through the hosting RecordActivity's VideoController, so the context must be a RecordActivity.
 * The callbacks, the timer and the public methods share the prepared flag, the state, the clip
 * index and the cached position.
 */
package cn.welnenia.medilinks.view.view.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.RecordActivity;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MedVideoView extends SurfaceView implements MediaControllerView.MediaControllerCallback {

    /**
     * Null before the surface is first created and after release(); most methods do nothing while
     * it is null.
     */
    private NELivePlayer mLivePlayer;
    private PreferencesUtils mPreferencesUtils;

    private String mVideoId;
    /**
     * Applied through setBufferStrategy to each new player and replaced by setParams.
     */
    private int mBufferStrategy = 2;

    /**
     * Index into mUrlList of the current clip; completion increments it and the ad paths reset it
     * to 0.
     */
    private int mPlayingVideoPosition;
    private List<String> mUrlList;
    /**
     * Only the first entry of the ads list is kept; while it is non-null, surfaceCreated plays the
     * ad before the list.
     */
    private Video.Ads mAds;

    /**
     * Container size captured by onMeasure, with the larger side as width; setVideoDisplaySize
     * fits the video into it.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Set by onPrepared, or by a full buffer, and cleared by release() and the error listeners;
     * start, pause and stop check it.
     */
    private boolean mIsPrepared;

    public final static int MODE_LIVE = 0;
    public final static int MODE_RECORD = 1;

    /**
     * Defaults to true, so the preview limit applies only after videoIsBuy(false).
     */
    private boolean mIsBuy = true;
    private int mMode = MODE_RECORD;

    /**
     * Last known position in ms. It is refreshed only in record mode, and onPrepared seeks a new
     * player to it when it is non-zero.
     */
    private long mRecordCurrentPosition;
    /**
     * Record-mode duration in ms, set in onPrepared: the clip duration, or for an ad the shorter
     * of the ad's stated seconds ×1000 and the clip duration.
     */
    private long mRecordDuration;

    private TimerTask mTimerTask;
    private Timer mTimer;

    public static final int STATE_EXIT = -2;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_PLAY = 0;
    public static final int STATE_PLAY_ADS = 2;

    /**
     * The default value 0 equals STATE_PLAY, so the view starts in the play state; surfaceCreated
     * switches it to STATE_PLAY_ADS when an ad is set.
     */
    private int mCurrentState;

    private MediaControllerView mMediaControllerView;
    private VideoStatusView mVideoStatusView;

    /**
     * Every constructor stores the context before initData, which registers with it; the context
     * is later cast to RecordActivity and Activity.
     */
    public MedVideoView(Context context) {
        super(context);
        mContext = context;
        initData();
    }

    public MedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public MedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    /**
     * A null urlList leaves every field unchanged. This must run before the surface is created,
     * because surfaceCreated reads mAds and mUrlList.
     */
    public void setParams(List<String> urlList, List<Video.Ads> adsList, int bufferStrategy, int mode, String videoId) {
        if (urlList != null) {
            if (adsList != null && adsList.size() > 0) {
                mAds = adsList.get(0);
            } else {
                mAds = null;
            }
            mUrlList = urlList;
            mBufferStrategy = bufferStrategy;
            mMode = mode;
            mVideoId = videoId;
        }
    }

    /**
     * For an unbought video past 300000 ms (five minutes), or on a clip after the first, only the
     * index-above-0 case acts: it resets the index to 0, logs, and resumes the current player. For
     * example, with index 0 and position 310000, the call does nothing.
     */
    public void start() {
        if (!mIsBuy && (getCurrentPosition() >= 5 * 60 * 1000 || mPlayingVideoPosition > 0)) {
            if (mPlayingVideoPosition > 0) {
                mPlayingVideoPosition = 0;
                ((RecordActivity) mContext).getVideoController().insertVideoStatus(((RecordActivity) mContext).getVideoFromList(), String.valueOf(VideoController.ACTION_PLAY), getCurrentPosition() + "");
                mLivePlayer.start();
                mMediaControllerView.setPlayDrawable(false);
            }
        } else {
            // Playback starts only once prepared. Otherwise an existing player with a data source
            // is prepared again, and a failure there shows the error message.
            if (mLivePlayer != null && mIsPrepared) {
                ((RecordActivity) mContext).getVideoController().insertVideoStatus(((RecordActivity) mContext).getVideoFromList(), String.valueOf(VideoController.ACTION_PLAY), getCurrentPosition() + "");
                // The play action is logged with the position before the player resumes.
                mLivePlayer.start();
                mMediaControllerView.setPlayDrawable(false);
            } else {
                // No start call follows the prepare; onPrepared starts playback once the
                // asynchronous prepare ends.
                if (mLivePlayer != null && !TextUtils.isEmpty(mLivePlayer.getDataSource())) {
                    mVideoStatusView.setStatusMsg("正在加载...", false);
                    try {
                        mLivePlayer.prepareAsync(mContext);
                    } catch (Exception e) {
                        mVideoStatusView.setStatusMsg("视频发生错误，请重试", true);
                    }
                }
            }
        }
    }

    public void pause() {
        // Only a player that is actually playing logs ACTION_PAUSE, so repeated calls log at most
        // once.
        if (mLivePlayer != null && mIsPrepared && mLivePlayer.isPlaying()) {
            ((RecordActivity) mContext).getVideoController().insertVideoStatus(((RecordActivity) mContext).getVideoFromList(),
                    String.valueOf(VideoController.ACTION_PAUSE), getCurrentPosition() + "");
            mLivePlayer.pause();
            mMediaControllerView.setPlayDrawable(true);
        }
    }

    public void stop() {
        // Stops without logging and without releasing; the player stays non-null, so start() later
        // takes its prepared or re-prepare path.
        if (mLivePlayer != null && mIsPrepared) {
            mLivePlayer.stop();
            mMediaControllerView.setPlayDrawable(true);
        }
    }

    /**
     * The player, prepared or not, is torn down and nulled, and the view no longer counts as
     * prepared until the next player is. The timer is cancelled either way.
     */
    public void release() {
        if (mLivePlayer != null) {
            mIsPrepared = false;
            mLivePlayer.reset();
            mLivePlayer.release();
            mLivePlayer = null;
        }
        destroyTimer();
    }

    public long getCurrentPosition() {
        // Outside record mode, or with no prepared player, the cached value is returned unchanged,
        // for example the value last set by setRecordCurrentPosition.
        if (mLivePlayer != null && mIsPrepared && mMode == MODE_RECORD) {
            mRecordCurrentPosition = mLivePlayer.getCurrentPosition();
        }
        return mRecordCurrentPosition;
    }

    public long getDuration() {
        // Stays 0 until the first record-mode prepare, and the timer's tick does nothing while it
        // is 0.
        return mRecordDuration;
    }

    /** 媒体控制器 接受器 */
    public void setMediaControllerView(MediaControllerView mediaControllerView) {
        mMediaControllerView = mediaControllerView;
        // Registering this view routes the controller's play button and seek bar to
        // clickControllerPlay and seekControllerTo.
        mMediaControllerView.setCallback(this);
    }

    /** 视频状态视图 接受器 */
    public void setVideoStatusView(VideoStatusView videoStatusView) {
        // Must be set before the surface is created, because initPlayer writes a status message to
        // it.
        mVideoStatusView = videoStatusView;
    }

    /** 是否购买视频 接受器 */
    public void videoIsBuy(boolean isBuy) {
        // False turns on the preview limit that start() and the timer check.
        mIsBuy = isBuy;
    }

    //初始化数据
    private void initData() {
        // onPrepared reads a stored time in ms from these preferences, keyed by mVideoId, and
        // shows it through showLastView.
        mPreferencesUtils = new PreferencesUtils(mContext, "medilinks");
        // The surface callbacks create the player and bind it to the display, so no player exists
        // until the surface does.
        getHolder().addCallback(mSHCallback);
        // The receiver is registered on the context for the life of the view; the owner ends it
        // with unRegisterBroadCast.
        registerBroadCast();
    }

    //初始化视频播放器
    private void initPlayer(Uri uri) {
        // An IOException from setDataSource is only printed, and prepareAsync still runs.
        // Listeners are attached before prepareAsync, so onPrepared is not missed. The display is
        // bound later, by surfaceChanged or by the receiver.
        mLivePlayer = new NEMediaPlayer();
        mLivePlayer.setBufferStrategy(mBufferStrategy);
        try {
            mLivePlayer.setDataSource(uri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVideoStatusView.setStatusMsg("正在加载...", false);
        mLivePlayer.setScreenOnWhilePlaying(true);
        mLivePlayer.setOnPreparedListener(mPreparedListener);
        mLivePlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mLivePlayer.setOnCompletionListener(mCompletionListener);
        mLivePlayer.setOnErrorListener(mErrorListener);
        mLivePlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mLivePlayer.setOnInfoListener(mInfoListener);
        mLivePlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mLivePlayer.setOnVideoParseErrorListener(mVideoParseErrorListener);
        mLivePlayer.prepareAsync(mContext);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is captured only while both fields are 0. For example, 1080×1920 gives mWidth
        // 1920 and mHeight 1080, and later measures leave these values unchanged.
        if (mWidth == 0 && mHeight == 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            mWidth = Math.max(width, height);
            mHeight = Math.min(width, height);
        }
    }

    //设置视频播放器的大小在容器中
    private void setVideoDisplaySize(int videoWidth, int videoHeight) {
        // Scales the video to fit mWidth×mHeight and keeps its aspect. In a 1920×1080 container:
        // 3840×1600 becomes 1920×800 (ratio 2); 1000×2000 becomes 540×1080; 1280×720 is scaled up
        // by 1.5 to 1920×1080; and 0×0 stays 0×0.
        double ratio;
        int finalWidth, finalHeight;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (videoWidth > mWidth) {
            finalWidth = mWidth;
            ratio = (double) videoWidth / mWidth;
            finalHeight = (int) (videoHeight / ratio);
            if (finalHeight > mHeight) {
                finalHeight = mHeight;
                ratio = (double) videoHeight / mHeight;
                finalWidth = (int) (videoWidth / ratio);
            }
        } else if (videoHeight > mHeight) {
            finalHeight = mHeight;
            ratio = (double) videoHeight / mHeight;
            finalWidth = (int) (videoWidth / ratio);
            if (finalWidth > mWidth) {
                finalWidth = mWidth;
                ratio = (double) videoWidth / finalWidth;
                finalHeight = (int) (videoHeight / ratio);
            }
        } else if (videoWidth != 0 && videoHeight != 0) {
            finalWidth = mWidth;
            ratio = (double) mWidth / videoWidth;
            finalHeight = (int) (videoHeight * ratio);
            if (finalHeight > mHeight) {
                finalHeight = mHeight;
                ratio = (double) mHeight / videoHeight;
                finalWidth = (int) (videoWidth * ratio);
            }
        } else {
            finalWidth = videoWidth;
            finalHeight = videoHeight;
        }
        lp.width = finalWidth;
        lp.height = finalHeight;
        setLayoutParams(lp);
    }

    //MediaControllerView 按钮点击事件 开始或者暂停
    @Override
    public void clickControllerPlay() {
        // Without a player the button does nothing; the toggle follows the player's real playing
        // state, not mCurrentState.
        if (mLivePlayer != null) {
            if (mLivePlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    //MediaControllerView 按钮点击事件 拖动播放进度条
    @Override
    public void seekControllerTo(int progress) {
        // Only record mode seeks; the logged position is where playback was before the jump.
        // progress is in ms, because the seek bar's maximum is the duration.
        if (mMode == MODE_RECORD) {
            ((RecordActivity) mContext).getVideoController().insertVideoStatus(((RecordActivity) mContext).getVideoFromList(), String.valueOf(VideoController.ACTION_SEEK), getCurrentPosition() + "");
            mLivePlayer.seekTo(progress);
        }
    }

    private Context mContext;

    //加载完毕接受器
    private NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer mp) {
            mVideoStatusView.statusMsgViewHide();
            mIsPrepared = true;
            ((RecordActivity) mContext).getVideoController().insertVideoStatus(((RecordActivity) mContext).getVideoFromList(),
                    String.valueOf(VideoController.ACTION_PLAY), mRecordCurrentPosition + "");
            mLivePlayer.start();
            mMediaControllerView.setPlayDrawable(false);
            if (mMode == MODE_RECORD) {
                if (mCurrentState == STATE_PLAY) {
                    mRecordDuration = mp.getDuration();
                    mMediaControllerView.setSeekBarMaxValue((int) mRecordDuration);
                    mMediaControllerView.setTime(mRecordDuration);
                } else {
                    // For example, an ad stated as "15" on a 20000 ms clip gives 15000; the timer
                    // ends the ad when it reaches that value.
                    mRecordDuration = Math.min(Long.parseLong(mAds.getAdsDuration()) * 1000, mp.getDuration());
                    mMediaControllerView.setSeekBarMaxValue((int) mRecordDuration);
                    mMediaControllerView.setTime(mRecordDuration);
                }
                if (mRecordCurrentPosition != 0) {
                    // Resumes a new player where the previous one stopped; the receiver zeroes the
                    // value for a fresh clip.
                    mLivePlayer.seekTo(mRecordCurrentPosition);
                    if (mCurrentState == STATE_PLAY) {
                        mMediaControllerView.setSeekBar((int) mRecordCurrentPosition);
                        mMediaControllerView.setTime(getDuration() - mRecordCurrentPosition);
                    }
                } else {
                    if (mCurrentState == STATE_PLAY) {
                        // The stored time is offered only on a fresh start of the main video; the
                        // activity's hide runnable removes the prompt after 5000 ms.
                        long time = mPreferencesUtils.getLong(mVideoId);
                        if (time > 0) {
                            mVideoStatusView.showLastView(formatTime(time));
                            ((RecordActivity) mContext).getHandler().postDelayed(((RecordActivity) mContext).getHideRunnable(), 5000);
                        }
                    }
                }
                if (mCurrentState == STATE_PLAY) {
                    mMediaControllerView.enableSeekbar(true);
                } else if (mCurrentState == STATE_PLAY_ADS) {
                    mVideoStatusView.showAds();
                    mMediaControllerView.enableSeekbar(false);
                }
                // A fresh Timer ticks every 1000 ms starting immediately. The previous one, which a
                // retry after an error still runs, is cancelled first.
                destroyTimer();
                initTimer();
                mTimer.schedule(mTimerTask, 0, 1000);
            } else {
                // Live mode gets no duration, seek bar or timer.
                mMediaControllerView.enableSeekbar(false);
            }
        }
    };

    //视频尺寸接受器
    private NELivePlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new NELivePlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sar_num, int sar_den) {
            // The callback's own size arguments are ignored; the player's current width and height
            // are read instead.
            setVideoDisplaySize(mLivePlayer.getVideoWidth(), mLivePlayer.getVideoHeight());
        }
    };

    //缓冲更新接受器
    private NELivePlayer.OnBufferingUpdateListener mBufferingUpdateListener = new NELivePlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(NELivePlayer nelivePlayer, int percent) {
            // A full buffer before onPrepared marks the player prepared and starts playback. A
            // prepared player, which the user may have paused, is left as it is.
            if (percent == 100 && !mIsPrepared) {
                mIsPrepared = true;
                mLivePlayer.start();
            }
        }
    };

    //信息接受器（701 缓冲开始，702 缓冲结束）
    private NELivePlayer.OnInfoListener mInfoListener = new NELivePlayer.OnInfoListener() {
        @Override
        public boolean onInfo(NELivePlayer nelivePlayer, int what, int extra) {
            // Buffering shows a non-error status message, and its end hides the message again.
            if (what == 701) {
                mVideoStatusView.setStatusMsg("正在缓冲...", false);
            } else if (what == 702) {
                mVideoStatusView.statusMsgViewHide();
            }
            // Returns false.
            return false;
        }
    };

    //进度条改变完成接受器
    private NELivePlayer.OnSeekCompleteListener mSeekCompleteListener = new NELivePlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(NELivePlayer nelivePlayer) {
        }
    };

    //错误接受器
    private NELivePlayer.OnErrorListener mErrorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer nelivePlayer, int what, int extra) {
            // In either case the view stops counting as prepared.
            Log.e("MedilinksLog", "Video -- PlayingState: " + mCurrentState + ", Error");
            mIsPrepared = false;
            // A failed ad is dropped: clearing mAds and releasing lets the release broadcast load
            // clip 0 of the main list instead.
            if (mCurrentState == STATE_PLAY_ADS) {
                mPlayingVideoPosition = 0;
                mAds = null;
                release();
                mCurrentState = STATE_PLAY;
                mVideoStatusView.hideAds();
            } else {
                // For the main video the player is kept, so a later start() re-prepares it from
                // its data source.
                mVideoStatusView.setStatusMsg("视频发生错误，请重试", true);
                mMediaControllerView.setPlayDrawable(true);
            }
            return false;
        }
    };

    //视频解析错误接受器
    private NELivePlayer.OnVideoParseErrorListener mVideoParseErrorListener = new NELivePlayer.OnVideoParseErrorListener() {
        @Override
        public void onVideoParseError(NELivePlayer nelivePlayer) {
            Log.e("MedilinksLog", "Video -- PlayingState: " + mCurrentState + ", Parse Error");
            mIsPrepared = false;
            // Handled the same way as onError: a failed ad is dropped, and the main video keeps
            // its player for a retry through start().
            if (mCurrentState == STATE_PLAY_ADS) {
                mPlayingVideoPosition = 0;
                mAds = null;
                release();
                mCurrentState = STATE_PLAY;
                mVideoStatusView.hideAds();
            } else {
                mVideoStatusView.setStatusMsg("视频解析错误，请重试", true);
                mMediaControllerView.setPlayDrawable(true);
            }
        }
    };

    //播放完毕接受器
    private NELivePlayer.OnCompletionListener mCompletionListener = new NELivePlayer.OnCompletionListener() {
        @Override
        public void onCompletion(NELivePlayer nelivePlayer) {
            // A finished ad hands over to clip 0 by the same release path as an ad error.
            if (mCurrentState == STATE_PLAY_ADS) {
                mPlayingVideoPosition = 0;
                mAds = null;
                release();
                mCurrentState = STATE_PLAY;
                mVideoStatusView.hideAds();
            } else {
                // With 3 clips, finishing index 1 gives 2, which is below 3, so release() loads it
                // through the receiver. Finishing index 2 gives 3: nothing is released, and a
                // later surfaceCreated steps the index back to 2.
                mPlayingVideoPosition++;
                if (mPlayingVideoPosition < mUrlList.size()) {
                    release();
                } else {
                    mMediaControllerView.setPlayDrawable(true);
                }
            }
        }
    };

    //画板改变接受器
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("MedilinksLog", "Surface Created");
            // A player that already exists is kept, and surfaceChanged rebinds it to the new
            // surface.
            if (mLivePlayer == null) {
                if (mAds != null) {
                    initPlayer(Uri.parse(mAds.getAdsUrl()));
                    // The state is set right after initPlayer, so onPrepared sees STATE_PLAY_ADS
                    // for the ad.
                    mCurrentState = STATE_PLAY_ADS;
                } else {
                    // Undoes the past-the-end index that completion of the last clip leaves
                    // behind.
                    if (mPlayingVideoPosition >= mUrlList.size()) {
                        --mPlayingVideoPosition;
                    }
                    initPlayer(Uri.parse(mUrlList.get(mPlayingVideoPosition)));
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("MedilinksLog", "Surface Changed");
            if (mLivePlayer != null) {
                // This is where a player built in surfaceCreated is first attached to the surface,
                // and the layout is then resized to the video.
                mLivePlayer.setDisplay(holder);
                setVideoDisplaySize(mLivePlayer.getVideoWidth(), mLivePlayer.getVideoHeight());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only logs; the player is neither paused nor released here.
            Log.i("MedilinksLog", "Surface Destroy");
        }
    };

    //注册播放器信号事件接受器
    private void registerBroadCast() {
        // Unregistering first means a repeat call never leaves two receivers on the context.
        unRegisterBroadCast();
        mReceiver = new NEVideoViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NELP_RELEASE_SUCCESS");
        mContext.registerReceiver(mReceiver, filter);
    }

    //销毁播放器信号事件接受器
    public void unRegisterBroadCast() {
        // Once mReceiver is null, repeat calls do nothing.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private BroadcastReceiver mReceiver;

    private class NEVideoViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This handler does the actual playlist advance after a release. It starts the clip at
            // the current index from 0 ms and binds the existing surface directly, because
            // surfaceCreated will not fire again. Once the index is past the end, it stops
            // listening. A view that has a player ignores it: the broadcast is app-wide, and one
            // from the page destroyed by a rotation also reaches the new page's view.
            if (intent.getAction().equals("NELP_RELEASE_SUCCESS") && mLivePlayer == null) {
                Log.i("MedVideoView", "NELP_RELEASE_SUCCESS");
                if (mPlayingVideoPosition < mUrlList.size()) {
                    // Zeroed so that onPrepared does not seek the new clip to the previous clip's
                    // position.
                    mRecordCurrentPosition = 0;
                    initPlayer(Uri.parse(mUrlList.get(mPlayingVideoPosition)));
                    mLivePlayer.setDisplay(getHolder());
                } else {
                    unRegisterBroadCast();
                }
            }
        }
    }

    //初始化定时器
    private void initTimer() {
        // The task runs on the Timer's thread and posts its work to the UI thread, because that
        // work touches the views and the player.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens until both the duration and the position are non-zero,
                        // that is, until after onPrepared and the first frames.
                        if (getDuration() != 0 && getCurrentPosition() != 0) {
                            if (mCurrentState == STATE_PLAY) {
                                if (!mIsBuy) {
                                    mVideoStatusView.showBuy();
                                }
                                // An unbought video pauses at 300000 ms on clip 0, or at once on
                                // any later clip; otherwise the seek bar and the remaining time
                                // are refreshed.
                                if (!mIsBuy && (getCurrentPosition() >= 5 * 60 * 1000 || mPlayingVideoPosition != 0)) {
                                    pause();
                                } else {
                                    mMediaControllerView.setSeekBar((int) getCurrentPosition());
                                    mMediaControllerView.setTime(getDuration() - getCurrentPosition());
                                }
                            } else if (mCurrentState == STATE_PLAY_ADS) {
                                mVideoStatusView.hideBuy();
                                // For example, with a 15000 ms cap, position 14000 shows 1 second
                                // left, and position 15000 drops the ad and releases so that clip
                                // 0 loads.
                                if (getCurrentPosition() >= mRecordDuration) {
                                    mPlayingVideoPosition = 0;
                                    mAds = null;
                                    // release() cancels this same timer, so no further ticks
                                    // follow for the ad.
                                    release();
                                    mCurrentState = STATE_PLAY;
                                    mVideoStatusView.hideAds();
                                } else {
                                    mVideoStatusView.setAdsLeftTime((int) (((getDuration() - getCurrentPosition())) / 1000));
                                }
                            }
                        }
                    }
                });
            }
        };
        // The timer is created unscheduled; onPrepared schedules the task on it.
        mTimer = new Timer();
    }

    //销毁定时器
    private void destroyTimer() {
        // initTimer sets the task and the timer together, so a non-null timer implies a non-null
        // task.
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
        }
    }

    public void setPlayingVideoPosition(int playingVideoPosition) {
        // An index past the end is clamped to the last clip, for example 5 with 3 clips gives 2.
        // Either way release() hands loading to the broadcast receiver.
        if (playingVideoPosition < mUrlList.size()) {
            mPlayingVideoPosition = playingVideoPosition;
            release();
        } else {
            mPlayingVideoPosition = mUrlList.size() - 1;
            release();
        }
    }

    public int getPlayingVideoPosition() {
        return mPlayingVideoPosition;
    }

    public void setRecordCurrentPosition(long currentPosition) {
        // The next onPrepared seeks to this value when it is non-zero.
        this.mRecordCurrentPosition = currentPosition;
    }

    public Video.Ads getAds() {
        return mAds;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Formats ms as hh:mm:ss with two-digit padding. For example, 3725000 gives s=3725, then m=62
     * and s=5, then h=1 and m=2, so "01:02:05". Hours of 100 or more print every digit.
     */
    private String formatTime(long time) {
        long s = time / 1000;
        long m = s / 60;
        s = s % 60;
        long h = m / 60;
        m = m % 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (h != 0) {
            if (h < 10) {
                stringBuilder.append("0").append(h);
            } else {
                stringBuilder.append(h);
            }
        } else {
            stringBuilder.append("00");
        }
        stringBuilder.append(":");
        if (m != 0) {
            if (m < 10) {
                stringBuilder.append("0").append(m);
            } else {
                stringBuilder.append(m);
            }
        } else {
            stringBuilder.append("00");
        }
        stringBuilder.append(":");
        if (s >= 10) {
            stringBuilder.append(s);
        } else if (s > 0) {
            stringBuilder.append("0").append(s);
        } else {
            stringBuilder.append("00");
        }
        return stringBuilder.toString();
    }

}
