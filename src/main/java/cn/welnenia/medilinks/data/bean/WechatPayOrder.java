package cn.welnenia.medilinks.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat pay order made by the backend, copied into a PayReq.
 */
public class WechatPayOrder {
    private String partnerid;
    private String prepayid;
    // "package" is a Java keyword
    @SerializedName("package")
    private String pack;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPack() {
        return pack;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
