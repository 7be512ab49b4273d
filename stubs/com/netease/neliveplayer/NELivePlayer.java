// Stand-in for the NetEase live/video player SDK (com.netease.neliveplayer): the player interface
// and its listeners, as MedVideoView uses them. The stand-in decodes nothing (see NEMediaPlayer).
package com.netease.neliveplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface NELivePlayer {

    void setBufferStrategy(int bufferStrategy);

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setDisplay(SurfaceHolder holder);

    void prepareAsync(Context context);

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    void reset();

    /** Ends the player; once released, it sends the broadcast "NELP_RELEASE_SUCCESS". */
    void release();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long msec);

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoParseErrorListener(OnVideoParseErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }

    interface OnErrorListener {
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    /** what: 701 = buffering started, 702 = buffering ended. */
    interface OnInfoListener {
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer mp);
    }

    interface OnVideoParseErrorListener {
        void onVideoParseError(NELivePlayer mp);
    }
}
