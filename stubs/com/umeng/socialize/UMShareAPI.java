// Stand-in for the UMeng share SDK (com.umeng.socialize): no share client app (WeChat, QQ, Weibo)
// is installed here, so none is reported installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /**
     * A share client would return its result here; since no client can be started, no result
     * belongs to this API and nothing is done.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
