/*
 * Shows and hides one loading dialog at a time through a static ProgressDialog reference shared by
 * every instance. getInstance binds a new instance to the given context only while no dialog is
 * held. show dismisses any held dialog before adding a new one, and hide dismisses the dialog and
 * clears the reference.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.ProgressDialog;

public class ProgressDialogUtils {
    private Context mContext;

    private static ProgressDialog mProgressDialog;

    private static ProgressDialogUtils mInstance;

    private ProgressDialogUtils(Context context) {
        mContext = context;
    }

    public static ProgressDialogUtils getInstance(Context context) {
        // While a dialog is held, the earlier instance and its context are returned, so hide
        // reaches that same dialog.
        if(mProgressDialog == null) {
            mInstance = new ProgressDialogUtils(context);
        }
        return mInstance;
    }

    public void show(String title, String message) {
        // Each call replaces the static dialog reference, so a dialog still showing is dismissed
        // first. The context must be an AppCompatActivity.
        if(mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
        }
        mProgressDialog = CustomDialogBuilder.createProgressDialog(title, message);

        FragmentTransaction ft = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
        ft.add(mProgressDialog, "loading");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    public void hide() {
        if(mProgressDialog != null && !mProgressDialog.isHidden()) {
            mProgressDialog.dismissAllowingStateLoss();
            // Clearing the reference lets the next getInstance bind to a new context.
            mProgressDialog = null;
        }
    }
}
