package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

import java.util.Locale;

/**
 * 媒体控制器: play/pause button, seek bar and remaining time. User actions go to the callback
 * (MedVideoView); the player pushes its state back through the setters.
 */
public class MediaControllerView extends LinearLayout {
    private Button mBtPlay;
    private SeekBar mSeekBar;
    private TextView mTvTime;
    private MediaControllerCallback mCallback;
    private boolean mTracking;

    public interface MediaControllerCallback {
        void clickControllerPlay();

        void seekControllerTo(int progress);
    }

    public MediaControllerView(Context context) {
        super(context);
        initView(context);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The time text is white, so the bar gets a dark backing unless the layout gives one.
        if (getBackground() == null) {
            setBackgroundColor(0x99000000);
        }
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);
        mBtPlay = (Button) findViewById(R.id.view_media_controller_play);
        mSeekBar = (SeekBar) findViewById(R.id.view_media_controller_seekbar);
        mTvTime = (TextView) findViewById(R.id.view_media_controller_time);

        mBtPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) mCallback.clickControllerPlay();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mCallback != null) mCallback.seekControllerTo(seekBar.getProgress());
            }
        });
    }

    public void setCallback(MediaControllerCallback callback) {
        mCallback = callback;
    }

    /**
     * true shows the play state (playback paused or stopped), false the pause state (playing).
     */
    public void setPlayDrawable(boolean paused) {
        mBtPlay.setText(paused ? R.string.view_media_controller_play : R.string.view_media_controller_pause);
    }

    public void setSeekBarMaxValue(int ms) {
        mSeekBar.setMax(ms);
    }

    /**
     * Ignored while the user drags the thumb, so the player's ticks do not pull it back.
     */
    public void setSeekBar(int ms) {
        if (!mTracking) {
            mSeekBar.setProgress(ms);
        }
    }

    /**
     * Shows ms as mm:ss, e.g. 754000 as 12:34; negative values show 00:00.
     */
    public void setTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        mTvTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void enableSeekbar(boolean enabled) {
        mSeekBar.setEnabled(enabled);
    }

    /**
     * For live streams: the position cannot be sought and there is no remaining time to show.
     */
    public void hideSeekbar() {
        mSeekBar.setVisibility(View.INVISIBLE);
        mTvTime.setVisibility(View.GONE);
    }

}
