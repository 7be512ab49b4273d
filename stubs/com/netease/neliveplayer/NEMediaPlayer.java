// Stand-in for the NetEase live/video player SDK (com.netease.neliveplayer): a player that decodes
// nothing. It keeps the data source and the play state; the position runs with the main looper's
// clock (SystemClock.uptimeMillis) while playing. The duration is read from the source URL's
// query parameter "duration" (seconds); without it the length is unknown (0, as for a live
// stream) and playback never completes. Every event is reported on the main looper.
package com.netease.neliveplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

public class NEMediaPlayer implements NELivePlayer {

    private static final String ACTION_RELEASE_SUCCESS = "NELP_RELEASE_SUCCESS";
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    private String mDataSource;
    private int mBufferStrategy;
    private boolean mScreenOnWhilePlaying;
    private SurfaceHolder mDisplay;

    private boolean mPrepared;
    private boolean mPlaying;
    /** Position when playback last started, paused or seeked. */
    private long mPosition;
    private long mStartedAt;

    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    /**
     * This listener and the info listener below are stored but never called, so no buffering
     * progress or info event ever arrives, unlike the real player, which reports both while it
     * loads a stream.
     */
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoParseErrorListener mOnVideoParseErrorListener;

    private final Runnable mPrepareTask = new Runnable() {
        @Override
        public void run() {
            if (mDataSource == null) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(NEMediaPlayer.this, -1, 0);
                }
                return;
            }
            if (Uri.parse(mDataSource).getScheme() == null) {
                if (mOnVideoParseErrorListener != null) {
                    mOnVideoParseErrorListener.onVideoParseError(NEMediaPlayer.this);
                }
                return;
            }
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(NEMediaPlayer.this);
            }
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(NEMediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
            }
        }
    };

    private final Runnable mCompletionTask = new Runnable() {
        @Override
        public void run() {
            mPosition = getDuration();
            setPlaying(false);
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(NEMediaPlayer.this);
            }
        }
    };

    /**
     * The strategy is stored but never read, so it changes nothing here, whereas the real player
     * uses it to choose its buffering behaviour.
     */
    @Override
    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("No data source");
        }
        mDataSource = path;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
        updateScreenOn();
    }

    /** Reports onPrepared, then onVideoSizeChanged (1280x720); the context is kept for release(). */
    @Override
    public void prepareAsync(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        mHandler.removeCallbacks(mPrepareTask);
        mHandler.post(mPrepareTask);
    }

    /** Plays from the current position, or from the start once the end was reached. */
    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        long duration = getDuration();
        if (duration > 0 && mPosition >= duration) {
            mPosition = 0;
        }
        mStartedAt = SystemClock.uptimeMillis();
        setPlaying(true);
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            setPlaying(false);
            mHandler.removeCallbacks(mCompletionTask);
        }
    }

    /** Stops playback and rewinds; the source stays prepared. */
    @Override
    public void stop() {
        pause();
        mPosition = 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /** Back to idle: no source, not prepared, nothing pending. */
    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        setPlaying(false);
        mPrepared = false;
        mPosition = 0;
        mDataSource = null;
    }

    /** Releasing completes after the call: the broadcast is sent afterwards, on the main looper. */
    @Override
    public void release() {
        reset();
        mDisplay = null;
        final Context context = mContext;
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ACTION_RELEASE_SUCCESS);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = mPosition;
        if (mPlaying) {
            position += SystemClock.uptimeMillis() - mStartedAt;
        }
        long duration = getDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** In ms, from the source's "duration" query parameter (seconds); 0 when unknown or before prepared. */
    @Override
    public long getDuration() {
        if (!mPrepared) {
            return 0;
        }
        Uri uri = Uri.parse(mDataSource);
        if (!uri.isHierarchical()) {
            return 0;
        }
        try {
            return (long) (Double.parseDouble(uri.getQueryParameter("duration")) * 1000);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        long duration = getDuration();
        mPosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(NEMediaPlayer.this);
                }
            }
        });
    }

    /**
     * Width and height are fixed at 1280x720 once prepared, whatever the source, where the real
     * player reports the size of the video it decoded.
     */
    @Override
    public int getVideoWidth() {
        return mPrepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? VIDEO_HEIGHT : 0;
    }

    /** Completion comes once, when the remaining time has run out on the main looper's clock. */
    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletionTask);
        long duration = getDuration();
        if (duration > 0) {
            mHandler.postDelayed(mCompletionTask, Math.max(0, duration - mPosition));
        }
    }

    private void setPlaying(boolean playing) {
        mPlaying = playing;
        updateScreenOn();
    }

    private void updateScreenOn() {
        if (mDisplay != null) {
            mDisplay.setKeepScreenOn(mScreenOnWhilePlaying && mPlaying);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoParseErrorListener(OnVideoParseErrorListener listener) {
        mOnVideoParseErrorListener = listener;
    }
}
