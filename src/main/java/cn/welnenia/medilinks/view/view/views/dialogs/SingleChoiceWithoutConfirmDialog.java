/*
 * Builds a button-less list dialog from the title and items that newInstance stores in the
 * fragment arguments, and passes the index of a tapped item to the listener set through
 * setListener. The listener lives only in a field, not in the arguments, so an instance recreated
 * from the arguments starts without one; a tap then only closes the dialog.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Dialog with a plain list and no buttons: tapping an item reports it and closes the dialog.
 */
public class SingleChoiceWithoutConfirmDialog extends CustomDialog {

    /**
     * Callback for item taps; its single method receives the zero-based position of the tapped
     * entry in the items array.
     */
    public interface DialogButtonsClickListener {

        void onItemClicked(int position);

    }

    /**
     * Stays null until setListener is called; the click handler checks for null before calling it.
     */
    private DialogButtonsClickListener mListener;

    public static SingleChoiceWithoutConfirmDialog newInstance(String title, String[] items) {

        SingleChoiceWithoutConfirmDialog frag = new SingleChoiceWithoutConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArray(KEY_ITEMS, items);
        frag.setArguments(args);
        return frag;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String[] items = args.getStringArray(KEY_ITEMS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // With a null or empty array, setItems is skipped, so the dialog shows only the title, or
        // nothing if the title is empty too.
        if (items != null && items.length > 0) {

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped item's index; the dialog closes itself after the tap.
                    if (mListener != null) {
                        mListener.onItemClicked(which);
                    }
                }
            });

        }

        return builder.create();

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
