// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the API to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat app; 0 when none is installed. */
    int getWXAppSupportAPI();

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(PayReq req);
}
