/*
 * Shows a caller-supplied view as an overlay window through WindowManager and removes it after a
 * fixed delay. The constructor stores the WindowManager, view, style and duration, then builds the
 * layout params once; setPosition can shift them, but only before show, because addView reads them
 * then. Each show adds the view and schedules one TimerTask that removes it and cancels the Timer.
 * cancel removes the view early and stops the Timer. The Timer is never recreated, so an instance
 * can be shown only once.
 */
package cn.welnenia.medilinks.view.view.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class CustomAnimationToast {

    /**
     * Delay in milliseconds from addView until the scheduled task removes the view.
     */
    private long mTime;
    /**
     * Style resource copied into windowAnimations, so the window's enter and exit animations come
     * from this style.
     */
    private int mStyleResId;
    private Timer mTimer;
    private View mView;
    private WindowManager mWdm;
    private WindowManager.LayoutParams mParams;

    public interface AnimEndCallback {

        void animEnd();

    }

    public CustomAnimationToast(Context context, View view, int styleId, long duration) {

        mTime = duration;
        mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = view;
        mTimer = new Timer();
        mStyleResId = styleId;
        // Must run after mStyleResId is assigned, because setParams copies it into the params.
        setParams();

    }

    public static CustomAnimationToast makeToast(Context context, View view, int styleId, long duration) {

        return new CustomAnimationToast(context, view, styleId, duration);

    }

    private void setParams() {

        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = mStyleResId;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // The overlay takes neither focus nor touches, so input goes to the windows beneath it,
        // and the screen stays on while it is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.CENTER_HORIZONTAL;

    }

    /**
     * Offsets are relative to the horizontal-center gravity and take effect only if set before
     * show, since nothing calls updateViewLayout later.
     */
    public void setPosition(int x, int y) {

        mParams.x = x;
        mParams.y = y;

    }

    /**
     * After mTime milliseconds the view is removed, the timer stops and then the callback runs, all
     * on the Timer's background thread.
     */
    public void show(final AnimEndCallback callback) {

        mWdm.addView(mView, mParams);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mWdm.removeView(mView);
                mTimer.cancel();
                callback.animEnd();

            }
        }, mTime);

    }

    public void show() {

        mWdm.addView(mView, mParams);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mWdm.removeView(mView);
                mTimer.cancel();

            }
        }, mTime);

    }

    public void cancel() {

        // isShown guards against removing a view that the timer task already removed or that was
        // never added; cancelling the Timer also drops a pending removal.
        if (mView.isShown()) {

            mWdm.removeView(mView);

        }
        mTimer.cancel();
    }

}
