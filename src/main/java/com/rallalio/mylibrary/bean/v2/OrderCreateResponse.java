package com.rallalio.mylibrary.bean.v2;

import com.google.gson.annotations.SerializedName;

/**
 * A new order: its number, the pay method, the payment page (Alipay) and, for WeChat, the
 * parameters of the WeChat pay request.
 */
public class OrderCreateResponse {
    private String order_no;
    private String pay_method;
    private String pay_url;
    private WechatPay wechat;

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getPay_url() {
        return pay_url;
    }

    public WechatPay getWechat() {
        return wechat;
    }

    public static class WechatPay {
        public String appid;
        public String partnerid;
        public String prepayid;
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
