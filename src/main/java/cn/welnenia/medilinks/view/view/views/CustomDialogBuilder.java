/*
 * Static shortcuts that build each dialog fragment in this package by forwarding their arguments
 * unchanged to that class's newInstance. Nothing is shown here: the caller still attaches
 * listeners where the class offers them and shows the fragment.
 */
package cn.welnenia.medilinks.view.view.views;

import cn.welnenia.medilinks.view.view.views.dialogs.CustomViewDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.InformWithChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.InformWithConfirmDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.MultipleChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.ProgressDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.SingleChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.SingleChoiceWithoutConfirmDialog;

public class CustomDialogBuilder {

    public static InformWithConfirmDialog createInformWithConfirmDialog(String title, String message, String positiveBt) {

        return InformWithConfirmDialog.newInstance(title, message, positiveBt);

    }

    public static InformWithChoiceDialog createInformWithChoiceDialog(String title, String message, String positiveBt, String negativeBt) {

        return InformWithChoiceDialog.newInstance(title, message, positiveBt, negativeBt);

    }

    public static SingleChoiceWithoutConfirmDialog createSingleChoiceWithoutConfirmDialog(String title, String[] items) {

        return SingleChoiceWithoutConfirmDialog.newInstance(title, items);

    }

    /**
     * checkedItem outside 0..items.length-1 is reset to 0 when SingleChoiceDialog builds its
     * dialog, so 5 with three items preselects the first one. An empty or null title or button
     * text leaves that part out.
     */
    public static SingleChoiceDialog createSingleChoiceDialog(String title, String[] items, int checkedItem, String positiveBt, String negativeBt) {

        return SingleChoiceDialog.newInstance(title, items, checkedItem, positiveBt, negativeBt);

    }

    /**
     * checkedItems is the initial checked state for each entry of items, passed straight to the
     * multi-choice list. An empty or null title or button text leaves that part out.
     */
    public static MultipleChoiceDialog createMultipleChoiceDialog(String title, String[] items, boolean[] checkedItems, String positiveBt, String negativeBt) {

        return MultipleChoiceDialog.newInstance(title, items, checkedItems, positiveBt, negativeBt);

    }

    /**
     * Returns this package's ProgressDialog fragment, not the platform class of the same name.
     */
    public static ProgressDialog createProgressDialog(String title, String message) {

        return ProgressDialog.newInstance(title, message);

    }

    /**
     * layoutId is inflated when the dialog is created, and CustomViewDialog.setListener must be
     * called before then to wire up its views.
     */
    public static CustomViewDialog createCustomViewDialog(int layoutId) {

        return CustomViewDialog.newInstance(layoutId);

    }

    public static FullScreenDialog createFullScreenDialog(int layoutId) {

        return FullScreenDialog.newInstance(layoutId);

    }

}
