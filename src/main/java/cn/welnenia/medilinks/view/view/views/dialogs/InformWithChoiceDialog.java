/*
 * Builds a two-button alert from strings packed into fragment arguments: newInstance stores the
 * title, message and both labels under keys inherited from CustomDialog, and onCreateDialog reads
 * them back to assemble the AlertDialog. Each click goes to whatever listener mListener holds at
 * that moment. With no listener, a click just dismisses the fragment. Only the arguments survive
 * the fragment being recreated, so a restored dialog has no listener until setListener is called
 * again.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Dialog with a message and positive and negative buttons, built from the arguments stored by
 * newInstance.
 */
public class InformWithChoiceDialog extends CustomDialog {

    public interface DialogButtonsClickListener {

        void positiveBtClick();

        void negativeBtClick();

    }

    /**
     * Not saved with the arguments, and read inside each click, so it may be set before or after
     * the dialog is shown.
     */
    private DialogButtonsClickListener mListener;

    /**
     * Any argument may be null or empty, and that part of the dialog is then omitted; for example,
     * a null negativeBt gives a dialog with one button.
     */
    public static InformWithChoiceDialog newInstance(String title, String message, String positiveBt, String negativeBt) {

        InformWithChoiceDialog frag = new InformWithChoiceDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE_BUTTON, positiveBt);
        args.putString(KEY_NEGATIVE_BUTTON, negativeBt);
        frag.setArguments(args);
        return frag;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes the fragment came from newInstance; otherwise this is null and the reads below
        // throw.
        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        String positiveBt = args.getString(KEY_POSITIVE_BUTTON);
        String negativeBt = args.getString(KEY_NEGATIVE_BUTTON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title, message or button text leaves that part out.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(positiveBt)) {
            builder.setPositiveButton(positiveBt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A set listener takes the place of the dismiss call below, so what the click
                    // does next is up to the listener.
                    if (mListener != null) {
                        mListener.positiveBtClick();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negativeBt)) {
            builder.setNegativeButton(negativeBt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mListener != null) {
                        mListener.negativeBtClick();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Tapping outside does not close the dialog, so it ends through a button or back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
