/*
 * Shows an error message inside a container. It inflates the view_error layout, writes the message
 * into its error_view_msg text view and adds that text view to the container, filling its width
 * and height.
 */
package cn.welnenia.medilinks.view.view.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

public class ListErrorViewUtils {
    public static void show(ViewGroup container, String toDisplayMsg) {
        // 加载错误提示布局
        Context context = container.getContext();
        // Inflated with no parent, so the size comes from the explicit lp below and not from the
        // layout file.
        View view = LayoutInflater.from(context).inflate(R.layout.view_error, null);

        // setContent
        if (view != null) {
            TextView msgView = (TextView) view.findViewById(R.id.error_view_msg);
            msgView.setText(toDisplayMsg);

            // addView
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Each call adds one more view, and nothing here removes an earlier message, so
            // repeated calls stack them.
            container.addView(msgView, lp);
        }
    }

    public static void hide() {

    }
}
