/*
 * Dialog fragment that shows a titled list of checkboxes with optional positive and negative
 * buttons. newInstance packs the title, items, initial check states and button texts into the
 * arguments, and onCreateDialog reads them back and leaves out any empty part. Each checkbox
 * change and button press goes to the listener set through setListener. With no listener, a button
 * press dismisses the fragment.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class MultipleChoiceDialog extends CustomDialog {

    public interface DialogButtonsClickListener {

        void onItemClicked(int position, boolean isChecked);

        void positiveBtClick();

        void negativeBtClick();

    }

    /**
     * Read at click time, so it may be set before or after the dialog is created.
     */
    private DialogButtonsClickListener mListener;

    /**
     * checkedItems should match items index for index; null leaves every box unchecked.
     */
    public static MultipleChoiceDialog newInstance(String title, String[] items, boolean[] checkedItems, String positiveBt, String negativeBt) {

        MultipleChoiceDialog frag = new MultipleChoiceDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArray(KEY_ITEMS, items);
        args.putBooleanArray(KEY_CHECKED_ITEM, checkedItems);
        args.putString(KEY_POSITIVE_BUTTON, positiveBt);
        args.putString(KEY_NEGATIVE_BUTTON, negativeBt);
        frag.setArguments(args);
        return frag;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String[] items = args.getStringArray(KEY_ITEMS);
        boolean[] checkedItems = args.getBooleanArray(KEY_CHECKED_ITEM);
        String positiveBt = args.getString(KEY_POSITIVE_BUTTON);
        String negativeBt = args.getString(KEY_NEGATIVE_BUTTON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // A null or empty items array adds no list, so the dialog shows only its title and
        // buttons.
        if (items != null && items.length > 0) {

            builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (mListener != null) {
                        // which is the index of the tapped entry and isChecked its new state, so
                        // tapping unchecked entry 2 reports (2, true).
                        mListener.onItemClicked(which, isChecked);
                    }
                }
            });

        }

        // Empty or null text adds no button. With a listener set, this code leaves dismissing to
        // the listener or the dialog's own default handling.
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
        // Touches outside the dialog do not close it, which keeps a half-made selection from being
        // lost by accident.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
