/*
 * Dialog fragment that shows a titled radio list with optional positive and negative buttons.
 * newInstance stores the title, items, preselected index and button texts in the arguments.
 * onCreateDialog reads them back, leaves out empty parts and forces the preselected index into
 * range. Each tap and button press is reported to the listener, and without a listener a button
 * press dismisses the fragment.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class SingleChoiceDialog extends CustomDialog {

    public interface DialogButtonsClickListener {

        void onItemClicked(int position);

        void positiveBtClick();

        void negativeBtClick();

    }

    /**
     * Read at click time, so it may be set before or after the dialog is created.
     */
    private DialogButtonsClickListener mListener;

    /**
     * checkedItem is the index preselected when the dialog opens; an out-of-range value falls back
     * to the first item.
     */
    public static SingleChoiceDialog newInstance(String title, String[] items, int checkedItem, String positiveBt, String negativeBt) {

        SingleChoiceDialog frag = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putStringArray(KEY_ITEMS, items);
        args.putInt(KEY_CHECKED_ITEM, checkedItem);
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
        String positiveBt = args.getString(KEY_POSITIVE_BUTTON);
        String negativeBt = args.getString(KEY_NEGATIVE_BUTTON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // A null or empty items array adds no list, and the stored index is then never read.
        if (items != null && items.length > 0) {

            int checkedItem = args.getInt(KEY_CHECKED_ITEM);
            // The index is kept between 0 and items.length-1: with three items, 5 or -1 becomes 0,
            // so some item is always preselected.
            if (checkedItem < 0 || checkedItem >= items.length) {
                checkedItem = 0;
            }
            builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        // Reports the tapped index only, so the listener must remember the last
                        // value itself to know the selection when the positive button is pressed.
                        mListener.onItemClicked(which);
                    }
                }
            });

        }

        // Empty or null text adds no button; with a listener set, the listener decides what
        // follows the press.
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

        // Unlike the multiple-choice dialog, outside touches are left at the dialog's default
        // behaviour.
        return builder.create();

    }

    public void setListener(DialogButtonsClickListener listener) {

        mListener = listener;

    }

}
