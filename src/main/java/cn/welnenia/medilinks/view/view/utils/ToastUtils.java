/*
 * Static helpers that show toasts: plain text, a supplied or inflated custom view, or an animated
 * CustomAnimationToast, each with optional gravity and offsets. The text and custom-view methods
 * share one static Toast field, and the animated ones keep their own. Every show method cancels
 * the previous toast in its field before making a new one, so a new toast replaces the visible one
 * instead of queuing behind it. The resource-id overloads inflate the layout and delegate to the
 * View overloads. The InCenter variants delegate with Gravity.CENTER and zero offsets.
 */
package cn.welnenia.medilinks.view.view.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;

public class ToastUtils {
    /**
     * Shared by all the text and custom-view methods, so showing any of them cancels whichever of
     * those is still on screen.
     */
    private static Toast toast;
    /**
     * Kept apart from toast, so an animated toast never cancels a plain one and the two can be
     * shown at the same time.
     */
    private static CustomAnimationToast customAnimationToast;

    public static void showLongToast(Context context, String msg) {
        // Cancelling first keeps a burst of calls from stacking up, so only the newest message
        // stays visible.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLongToastInCenter(Context context, String msg) {
        showLongToast(context, msg, Gravity.CENTER, 0, 0);
    }

    public static void showLongToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Offsets are measured from the chosen gravity; the InCenter callers pass Gravity.CENTER
        // with 0, 0 to place the toast in the middle of the screen.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static void showShortToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToastInCenter(Context context, String msg) {
        showShortToast(context, msg, Gravity.CENTER, 0, 0);
    }

    public static void showShortToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static void showLongCustomToast(Context context, View view) {
        if (toast != null) {
            toast.cancel();
        }
        // A Toast built with its constructor has no view, so setView must come before showing. The
        // duration is set afterwards in showToast.
        toast = new Toast(context);
        toast.setView(view);
        showToast(Toast.LENGTH_LONG);
    }

    public static void showLongCustomToast(Context context, int resId) {
        // Inflated with a null parent, so the root layout parameters from the XML are not applied.
        View view = View.inflate(context, resId, null);
        showLongCustomToast(context, view);
    }

    public static void showLongCustomToast(Context context, View view, int gravity, int xOffset, int yOffset) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        showToast(Toast.LENGTH_LONG);
    }

    public static void showLongCustomToast(Context context, int resId, int gravity, int xOffset, int yOffset) {
        View view = View.inflate(context, resId, null);
        showLongCustomToast(context, view, gravity, xOffset, yOffset);
    }

    public static void showLongCustomToastInCenter(Context context, View view) {
        showLongCustomToast(context, view, Gravity.CENTER, 0, 0);
    }

    public static void showLongCustomToastInCenter(Context context, int resId) {
        View view = View.inflate(context, resId, null);
        showLongCustomToast(context, view, Gravity.CENTER, 0, 0);
    }

    public static void showShortCustomToast(Context context, View view) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setView(view);
        showToast(Toast.LENGTH_SHORT);
    }

    public static void showShortCustomToast(Context context, int resId) {
        View view = View.inflate(context, resId, null);
        showShortCustomToast(context, view);
    }

    public static void showShortCustomToast(Context context, View view, int gravity, int xOffset, int yOffset) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        showToast(Toast.LENGTH_SHORT);
    }

    public static void showShortCustomToast(Context context, int resId, int gravity, int xOffset, int yOffset) {
        View view = View.inflate(context, resId, null);
        showShortCustomToast(context, view, gravity, xOffset, yOffset);
    }

    public static void showShortCustomToastInCenter(Context context, View view) {
        showShortCustomToast(context, view, Gravity.CENTER, 0, 0);
    }

    public static void showShortCustomToastInCenter(Context context, int resId) {
        View view = View.inflate(context, resId, null);
        showShortCustomToast(context, view, Gravity.CENTER, 0, 0);
    }

    /**
     * Only this overload passes a callback to show; the InPos variants call show() without one.
     */
    public static void showCustomAnimationToast(Context context, View view, int styleResId, long duration, CustomAnimationToast.AnimEndCallback callback) {
        if (customAnimationToast != null) {
            customAnimationToast.cancel();
        }
        customAnimationToast = CustomAnimationToast.makeToast(context, view, styleResId, duration);
        customAnimationToast.show(callback);
    }

    public static void showCustomAnimationToast(Context context, int viewResId, int styleResId, long duration, CustomAnimationToast.AnimEndCallback callback) {
        View view = View.inflate(context, viewResId, null);
        showCustomAnimationToast(context, view, styleResId, duration, callback);
    }

    public static void showCustomAnimationToastInPos(Context context, View view, int styleResId, int x, int y, long duration) {
        if (customAnimationToast != null) {
            customAnimationToast.cancel();
        }
        customAnimationToast = CustomAnimationToast.makeToast(context, view, styleResId, duration);
        // Position is applied after makeToast and before show; the duration goes to makeToast.
        customAnimationToast.setPosition(x, y);
        customAnimationToast.show();
    }

    public static void showCustomAnimationToastInPos(Context context, int viewResId, int styleResId, int x, int y, long duration) {
        View view = View.inflate(context, viewResId, null);
        showCustomAnimationToastInPos(context, view, styleResId, x, y, duration);
    }

    /**
     * Every caller assigns toast on the line before calling this, so it is never null here.
     */
    private static void showToast(int duration) {
        toast.setDuration(duration);
        toast.show();
    }
}
