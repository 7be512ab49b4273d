/*
 * Overlay for a video player that shows a status message, an ad countdown, a purchase prompt, a
 * resume-from-last-position prompt, and either a back or a scale icon. Each show method makes its
 * part visible and attaches a click listener that forwards to the VideoStatusViewCallback. The
 * matching hide method hides that part and removes the listener. The host registers one callback
 * with setCallback and switches layout with setScaleMode; clicks before a callback is set are
 * ignored.
 */
package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

/**
 * 视频播放状态展示
 *
 */

public class VideoStatusView extends FrameLayout {
    /**
     * Values for setScaleMode; any value other than SCALE_MODE_FULLSCREEN is handled as normal.
     */
    public static final int SCALE_MODE_FULLSCREEN = 0;
    public static final int SCALE_MODE_NORMAL = 1;

    private Context mContext;
    private View mRootView;
    private ImageView mIvBack;
    private TextView mTvStatusMsg;
    private ImageView mIvScale;
    private LinearLayout mStatusExtra;
    private TextView mViewAds;
    private LinearLayout mLlLast;
    private TextView mTvLast;
    private Button mBtLast;

    /**
     * Last mode passed to setScaleMode and returned by getCurrentScaleMode; initView sets it to
     * normal again.
     */
    private int mScaleMode = SCALE_MODE_NORMAL;

    /**
     * Listeners read this field at click time, so setting or replacing it later also affects
     * listeners already attached.
     */
    public VideoStatusViewCallback mCallback;

    public VideoStatusView(Context context) {
        super(context);
        initView(context);
    }

    public VideoStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_video_status, this, true);
        mTvStatusMsg = (TextView) findViewById(R.id.video_status_msg);
        mIvBack = (ImageView) findViewById(R.id.video_status_back);
        mIvScale = (ImageView) findViewById(R.id.video_status_scale);
        mStatusExtra = (LinearLayout) findViewById(R.id.video_status_extra);
        mViewAds = (TextView) findViewById(R.id.video_status_ads);
        mLlLast = (LinearLayout) findViewById(R.id.video_status_last);
        mTvLast = (TextView) findViewById(R.id.video_status_tv_last);
        mBtLast = (Button) findViewById(R.id.video_status_bt_last);
        // The status message, ad text and extra panel start hidden. The buy panel and last-view
        // row are not touched here, so they keep the visibility the layout gives them.
        mStatusExtra.setVisibility(GONE);
        mViewAds.setVisibility(GONE);
        mTvStatusMsg.setVisibility(GONE);
        setScaleMode(SCALE_MODE_NORMAL);
    }

    public void setScaleMode(int scaleMode) {
        this.mScaleMode = scaleMode;
        // Fullscreen shows only the back icon and normal shows only the scale icon. The hidden
        // icon's listener is cleared, so only the visible icon reports clicks: to eventClickBack
        // in fullscreen, to eventClickScale otherwise.
        if (mScaleMode == SCALE_MODE_FULLSCREEN) {
            mIvScale.setVisibility(GONE);
            mIvBack.setVisibility(VISIBLE);
            mIvScale.setOnClickListener(null);
            mIvBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.eventClickBack();
                    }
                }
            });
        } else {
            mIvScale.setVisibility(VISIBLE);
            mIvBack.setVisibility(GONE);
            mIvScale.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.eventClickScale();
                    }
                }
            });
            mIvBack.setOnClickListener(null);
        }
    }

    public int getCurrentScaleMode() {
        return mScaleMode;
    }

    public void setCallback(VideoStatusViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The message always becomes visible. A retry listener is attached only when isRetry is true;
     * a later call with false keeps any earlier retry listener, which only statusMsgViewHide
     * removes.
     */
    public void setStatusMsg(String msg, boolean isRetry) {
        mTvStatusMsg.setVisibility(VISIBLE);
        mTvStatusMsg.setText(msg);
        if (isRetry) {
            mTvStatusMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.eventClickRetry();
                    }
                }
            });
        }
    }

    public void statusMsgViewHide() {
        mTvStatusMsg.setVisibility(GONE);
        mTvStatusMsg.setOnClickListener(null);
    }

    public void showAds() {
        mStatusExtra.setVisibility(VISIBLE);
        mViewAds.setVisibility(VISIBLE);
    }

    /**
     * Only updates the text; the countdown appears only after showAds. A leftTime of 5 gives
     * "正在为您播放广告, 剩余5秒".
     */
    public void setAdsLeftTime(int leftTime) {
        mViewAds.setText("正在为您播放广告, 剩余" + leftTime + "秒");
    }

    /**
     * Hides both the extra container and the ad text, undoing showAds.
     */
    public void hideAds() {
        mStatusExtra.setVisibility(GONE);
        mViewAds.setVisibility(GONE);
    }

    /**
     * The buy panel and its button are looked up by id on each call rather than cached in fields.
     * The button forwards to eventBuy, and hideBuy detaches it again.
     */
    public void showBuy() {
        findViewById(R.id.video_status_not_buy).setVisibility(VISIBLE);
        findViewById(R.id.video_status_bt_buy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.eventBuy();
                }
            }
        });
    }

    public void hideBuy() {
        findViewById(R.id.video_status_not_buy).setVisibility(GONE);
        findViewById(R.id.video_status_bt_buy).setOnClickListener(null);
    }

    /**
     * lastTime is inserted as given, so "03:20" yields "您上次观看至03:20处". The button forwards to
     * eventGoOn until hideLastView clears it.
     */
    public void showLastView(String lastTime) {
        mLlLast.setVisibility(VISIBLE);
        mTvLast.setText("您上次观看至" + lastTime + "处");
        mBtLast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.eventGoOn();
                }
            }
        });
    }

    public void hideLastView() {
        mLlLast.setVisibility(GONE);
        mBtLast.setOnClickListener(null);
    }

    /**
     * Implemented by the host screen. Each method matches one control: the back icon, the retry
     * message, the buy button, the scale icon and the continue button. Each is called only while
     * that control is shown with its listener attached.
     */
    public interface VideoStatusViewCallback {
        void eventClickBack();

        void eventClickRetry();

        void eventBuy();

        void eventClickScale();

        void eventGoOn();
    }
}
