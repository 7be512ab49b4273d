package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;

/**
 * Dialog that shows an inflated layout over the whole screen. Callers give it the style
 * Dialog_FullScreen through setStyle before show.
 */
public class FullScreenDialog extends CustomDialog {

    private View mView;
    private DialogButtonsClickListener mListener;
    private DialogShowListener mShowListener;
    private boolean mShowReported;

    /**
     * Lets the caller find views in the inflated layout and attach click handlers to them.
     */
    public interface DialogButtonsClickListener {

        void setListener(View rootView);

    }

    /**
     * Called once the dialog and its layout are on screen.
     */
    public interface DialogShowListener {

        void viewVisible(View rootView);

    }

    public static FullScreenDialog newInstance(int layoutId) {

        FullScreenDialog dialog = new FullScreenDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, layoutId);
        dialog.setArguments(args);
        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        int layoutId = getArguments().getInt(KEY_LAYOUT_ID);
        mView = inflater.inflate(layoutId, container, false);
        mShowReported = false;
        // The listener must be set before show; it is called once for each inflated view.
        if (mListener != null) {
            mListener.setListener(mView);
        }
        return mView;

    }

    @Override
    public void onStart() {

        // super.onStart shows the dialog.
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        if (mShowListener != null && mView != null && !mShowReported) {
            mShowReported = true;
            mShowListener.viewVisible(mView);
        }

    }

    /**
     * Shows the dialog, dismisses it after durationMs and then calls callback.animEnd() on the main
     * thread.
     */
    public void show(FragmentManager manager, String tag, long durationMs, final CustomAnimationToast.AnimEndCallback callback) {

        show(manager, tag);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The host may have saved its state or gone meanwhile; dismissing must not throw.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
                if (callback != null) {
                    callback.animEnd();
                }
            }
        }, durationMs);

    }

    @Override
    public View getView() {

        return mView;

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

    public void setShowListener(DialogShowListener listener) {

        mShowListener = listener;

    }

}
