package cn.welnenia.medilinks.view.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.other.receivers.NetworkStateReceiver;
import cn.welnenia.medilinks.view.view.utils.ToolbarUtils;

/**
 * Base of the screens with the app's toolbar. While the screen is in front, connectivity changes
 * arrive in wifiNetwork, mobileNetwork and noNetWork.
 */
public class BaseActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateChangedCallback {
    private NetworkStateReceiver mNetworkStateReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkStateReceiver = new NetworkStateReceiver();
        mNetworkStateReceiver.setListener(this);
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkStateReceiver);
    }

    /**
     * Shows or hides the toolbar's back view; it finishes the screen.
     */
    public void enableNavigation(boolean enabled) {
        View decorView = getWindow().getDecorView();
        ToolbarUtils.enableNavigation(enabled, decorView);
        decorView.findViewById(R.id.tootlbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the toolbar title. Toolbars without a title view, such as the search one, are left as
     * they are.
     */
    public void setTitle(String title) {
        View decorView = getWindow().getDecorView();
        if (decorView.findViewById(R.id.tootlbar_titile) != null) {
            ToolbarUtils.setTitle(title, decorView);
        }
    }

    /**
     * Shows the toolbar's menu text; the listener gets the view with id R.id.toolbar_menu.
     */
    public void setMenu(String text, View.OnClickListener listener) {
        ToolbarUtils.setMenu(text, listener, getWindow().getDecorView());
    }

    @Override
    public void wifiNetwork() {
    }

    @Override
    public void mobileNetwork() {
    }

    @Override
    public void noNetWork() {
    }
}
