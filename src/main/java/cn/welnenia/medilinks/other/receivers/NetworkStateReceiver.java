/*
 * Turns connectivity-change broadcasts into one of three listener calls: Wi-Fi, mobile or no
 * network. A missing active network, a network that is not connected, and any other connected type
 * all count as no network. The listener is called without a null check, so setListener must come
 * before the receiver gets a broadcast.
 */
package cn.welnenia.medilinks.other.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    private NetworkStateChangedCallback mCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.d("MedilinksLog", "Receive: " + intent.getAction());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, which is handled
            // as no network below.
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null) {
                if (info.isConnected()) {

                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.d("MedilinksLog", "Receive: Wifi");
                        mCallback.wifiNetwork();
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.d("MedilinksLog", "Receive: Mobile");
                        mCallback.mobileNetwork();
                    } else {
                        Log.d("MedilinksLog", "Receive: NO");
                        mCallback.noNetWork();
                    }

                } else {
                    Log.d("MedilinksLog", "Receive: No");
                    mCallback.noNetWork();
                }
            } else {
                Log.d("MedilinksLog", "Receive: No");
                mCallback.noNetWork();
            }

        }
    }

    public void setListener(NetworkStateChangedCallback callback) {
        this.mCallback = callback;
    }

    public interface NetworkStateChangedCallback {
        public void wifiNetwork();

        public void mobileNetwork();

        public void noNetWork();
    }

}
