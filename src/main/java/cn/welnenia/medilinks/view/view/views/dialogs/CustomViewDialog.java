/*
 * Dialog fragment whose content is a layout chosen by resource id. newInstance stores the id in
 * the arguments, and onCreateDialog inflates it and hands the inflated view to the listener so the
 * caller can attach its own handlers. onResume then stretches the window to fill the screen.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class CustomViewDialog extends CustomDialog {

    private View mView;
    /**
     * Read only inside onCreateDialog, so it must be set before the fragment is shown; a listener
     * set later never sees the view.
     */
    private DialogButtonsClickListener mListener;

    public interface DialogButtonsClickListener {

        void setListener(View view);

    }

    public static CustomViewDialog newInstance(int layoutId) {

        CustomViewDialog dialog = new CustomViewDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, layoutId);
        dialog.setArguments(args);
        return dialog;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int layoutId = getArguments().getInt(KEY_LAYOUT_ID);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the layout's root size attributes are not applied; onResume
        // sizes the window instead.
        mView = getActivity().getLayoutInflater().inflate(layoutId, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView);
        if (mListener != null) {
            // Called before the dialog exists, so the listener can only touch views inside the
            // inflated layout.
            mListener.setListener(mView);
        }
        return builder.create();

    }

    @Override
    public void onResume() {

        // Get existing layout params for the window
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();

        // Assign window properties to fill the parent
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        // Call super onResume after sizing
        super.onResume();

    }

    /**
     * Returns the inflated layout rather than a fragment view, and null until onCreateDialog has
     * run.
     */
    @Override
    public View getView() {

        return mView;

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
