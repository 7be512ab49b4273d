/*
 * Shows a short message in a full-screen dialog built from the toast layout, passing 2000L and the
 * end callback to FullScreenDialog.show.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

public class HintDialogUtils {

    public static void show(final Context context, final String msg, CustomAnimationToast.AnimEndCallback callback) {
        FullScreenDialog fullScreenDialog = CustomDialogBuilder.createFullScreenDialog(R.layout.view_toast);
        fullScreenDialog.setListener(new FullScreenDialog.DialogButtonsClickListener() {
            @Override
            public void setListener(View v) {
                ((TextView) v.findViewById(R.id.toast_msg)).setText(msg);
            }
        });
        fullScreenDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // The context must be an AppCompatActivity. The dialog is added under the tag "hint".
        fullScreenDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "hint", 2000L, callback);
    }
}
