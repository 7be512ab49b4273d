/*
 * Starts WeChat and Alipay payments. For WeChat, requestWechatOrder asks the server for an order
 * tagged with the user id. payWithWechat then copies that order's fields into a PayReq and sends
 * it to the installed WeChat app through the API registered in the constructor. For Alipay,
 * requestAlipayOrder fetches an order string. payWithAlipay then runs the Alipay SDK on a new
 * thread and posts the result map back through the given Handler as a Message tagged with
 * SDK_PAY_FLAG. payWithAlipay requires the context to be a BuyIntegralActivity.
 */
package cn.welnenia.medilinks.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.WechatPayOrder;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BuyIntegralActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.Map;

/**
 * 支付的业务逻辑层处理类
 * <p>业务逻辑层需要传入 context，即你是在哪个地方调用业务逻辑层的就把哪个 context 传入</p>
 */

public class PayController {
    /**
     * This is the Message.what value for Alipay results, so the Handler should check for it.
     */
    public static final int SDK_PAY_FLAG = 1;
    private Context mContext;
    private IWXAPI mWxApi;

    private NetworkService mService;

    private PreferencesUtils mPreferencesUtils;

    public PayController(Context context){
        mContext = context;
        mService = NetworkService.getInstance();

        mWxApi = WXAPIFactory.createWXAPI(mContext, null);
        mWxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        mPreferencesUtils = new PreferencesUtils(context,"medilinks");
    }

    /**
     * 请求微信订单，附加信息前会拼接当前用户
     */
    public void requestWechatOrder(String body, String attach, String price, String ip, NetworkCallback<ResponseEntity<WechatPayOrder>> callback){
        // Prefixes the attach text with the user id and a comma. For example, user "42" with
        // attach "x" sends "42,x".
        mService.requestWechatOrder(body, mPreferencesUtils.getString("user") + "," + attach, price, ip, callback);
    }

    public void payWithWechat(WechatPayOrder order){
        // Checks installation first, then the supported API level, and builds the request only
        // when both pass.
        if(!mWxApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_LONG).show();
        }else if(mWxApi.getWXAppSupportAPI() < 570425345) {
            // 微信客户端版本过低，不支持支付
            Toast.makeText(mContext, "请先升级微信", Toast.LENGTH_LONG).show();
        }else {
            PayReq req = new PayReq();
            // Logs the whole order as JSON.
            Log.d("MedilinksLog",new Gson().toJson(order));
            req.appId = "WECHAT_APP_ID_PLACEHOLDER";
            // Every request field is copied unchanged from the server order, so the signature only
            // matches if these values are left untouched.
            req.partnerId = order.getPartnerid();
            req.prepayId= order.getPrepayid();
            req.packageValue = order.getPack();
            req.nonceStr= order.getNoncestr();
            req.timeStamp= order.getTimestamp();
            req.sign= order.getSign();
            mWxApi.sendReq(req);
        }
    }

    public void payWithAlipay(final String orderInfo, final Handler handler){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The cast requires mContext to be a BuyIntegralActivity.
                PayTask alipay = new PayTask((BuyIntegralActivity) mContext);
                // payV2 runs on this background thread, and its result map is handed back below.
                Map<String,String> result = alipay.payV2(orderInfo,true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Message carries the result to the Handler's thread, with what set to
                // SDK_PAY_FLAG and obj holding the result map.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void requestAlipayOrder(String body, String subject, double amount, NetworkCallback<ResponseEntity<String>> callback){
        // The user id is read at call time, so it reflects the current "user" preference.
        String uid = mPreferencesUtils.getString("user");

        mService.requestAlipayOrder(body, subject, amount, uid, callback);
    }

    private long getSec(){
        Date d = new Date();
        // Converts milliseconds to seconds by integer division, so 1234567 ms becomes 1234 s and
        // the remainder is dropped.
        return d.getTime() / 1000;
    }
}
