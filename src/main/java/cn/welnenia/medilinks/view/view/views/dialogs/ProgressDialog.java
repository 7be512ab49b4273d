package cn.welnenia.medilinks.view.view.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

/**
 * Dialog with a spinning progress bar beside a message, built from the arguments stored by
 * newInstance.
 */
public class ProgressDialog extends CustomDialog {

    public static ProgressDialog newInstance(String title, String message) {

        ProgressDialog frag = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        frag.setArguments(args);
        return frag;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.dialog_progress_message);
        // An empty message hides the text, leaving the spinner alone.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Only back or the owner's hide() closes it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

}
