/*
 * Starts payment for an order the backend has created, and chooses the route by its pay_method.
 * WeChat goes through the SDK client passed in, and any other method opens the order's pay_url in
 * a viewer. The callback hears onLaunched with the order number once the hand-off succeeds, or
 * onError with a message.
 */
package com.rallalio.mycompress.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rallalio.mylibrary.bean.v2.OrderCreateResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Hands a created order to its payment channel: WeChat through its SDK, Alipay by opening the
 * payment page the order carries. Whether it was paid is learnt later from the backend.
 */
public class PayLauncher {
    private final Activity activity;
    private final IWXAPI api;

    public interface Callback {
        void onLaunched(String orderNo);

        void onError(String msg);
    }

    public PayLauncher(Activity activity, IWXAPI api) {
        this.activity = activity;
        this.api = api;
    }

    public void launch(OrderCreateResponse order, Callback callback) {
        // Only the exact string "wechat" picks the SDK, and any other value, null included, takes
        // the page route.
        if ("wechat".equals(order.getPay_method())) {
            launchWechat(order, callback);
        } else {
            launchPage(order, callback);
        }
    }

    private void launchWechat(OrderCreateResponse order, Callback callback) {
        // Checked before the order is read, so a phone without WeChat fails with this message
        // alone.
        if (!api.isWXAppInstalled()) {
            callback.onError("您还未安装微信客户端！");
            return;
        }
        OrderCreateResponse.WechatPay pay = order.getWechat();
        if (pay == null) {
            callback.onError("订单缺少微信支付参数");
            return;
        }
        PayReq req = new PayReq();
        req.appId = pay.appid;
        req.partnerId = pay.partnerid;
        req.prepayId = pay.prepayid;
        req.packageValue = pay.packageValue;
        req.nonceStr = pay.noncestr;
        req.timeStamp = pay.timestamp;
        req.sign = pay.sign;
        // The order number travels with the request as its transaction id.
        req.transaction = order.getOrder_no();
        // A true result from sendReq means only that the request was handed to WeChat.
        if (api.sendReq(req)) {
            callback.onLaunched(order.getOrder_no());
        } else {
            callback.onError("微信支付启动失败");
        }
    }

    private void launchPage(OrderCreateResponse order, Callback callback) {
        if (TextUtils.isEmpty(order.getPay_url())) {
            callback.onError("订单缺少支付地址");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.getPay_url())));
            // Reached only when startActivity did not throw.
            callback.onLaunched(order.getOrder_no());
        } catch (ActivityNotFoundException e) {
            callback.onError("没有可以完成支付的应用");
        }
    }
}
