/*
 * Static helpers that configure a toolbar found inside the given view. They set its title, show or
 * hide the back button, and turn on a text menu button with its click listener.
 */
package cn.welnenia.medilinks.view.view.utils;

import android.view.View;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

public class ToolbarUtils {
    public static void setTitle(String text, View view) {
        ((TextView) view.findViewById(R.id.tootlbar_titile)).setText(text);
    }

    public static void enableNavigation(boolean enabled, View view) {
        // GONE rather than INVISIBLE, so a hidden back button takes up no space in the toolbar.
        view.findViewById(R.id.tootlbar_back).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public static void setMenu(String text, View.OnClickListener listener, View view) {
        ((TextView) view.findViewById(R.id.toolbar_menu)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.toolbar_menu)).setText(text);
        ((TextView) view.findViewById(R.id.toolbar_menu)).setOnClickListener(listener);
    }

}
