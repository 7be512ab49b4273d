/*
 * Bundle keys shared by the dialog fragments, which write their newInstance arguments under these
 * keys and read them back in onCreateDialog.
 */
package cn.welnenia.medilinks.view.view.views.dialogs;

import android.support.v4.app.DialogFragment;

public abstract class CustomDialog extends DialogFragment {

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_MESSAGE = "message";
    protected static final String KEY_POSITIVE_BUTTON = "positive_button";
    protected static final String KEY_NEGATIVE_BUTTON = "negative_button";
    /**
     * Holds an int index in SingleChoiceDialog and a boolean array in MultipleChoiceDialog.
     */
    protected static final String KEY_CHECKED_ITEM = "checked_item";
    protected static final String KEY_ITEMS = "items";
    protected static final String KEY_LAYOUT_ID = "layout_id";



}
