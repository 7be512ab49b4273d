/*
 * Builds a one-button notice from strings that newInstance stores in fragment arguments and that
 * onCreateDialog reads back under CustomDialog's keys. The button calls the listener held in
 * mListener, or dismisses the fragment when none is set. mListener is a plain field, so a
 * recreated fragment gets its texts back but not its listener. Until setListener is called again,
 * the button only dismisses.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Dialog with a message and one confirming button, built from the arguments stored by
 * newInstance.
 */
public class InformWithConfirmDialog extends CustomDialog {

    public interface DialogButtonsClickListener {

        void positiveBtClick();

    }

    private DialogButtonsClickListener mListener;

    /**
     * A null or empty positiveBt leaves the dialog with no button at all.
     */
    public static InformWithConfirmDialog newInstance(String title, String message, String positiveBt) {

        InformWithConfirmDialog frag = new InformWithConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE_BUTTON, positiveBt);
        frag.setArguments(args);
        return frag;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Null unless this instance was made by newInstance, in which case the reads below throw.
        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        String positiveBt = args.getString(KEY_POSITIVE_BUTTON);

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
                    if (mListener != null) {
                        mListener.positiveBtClick();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        // Unlike the two-button dialog, this one leaves closing by a touch outside at the dialog's
        // default.
        return builder.create();

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
