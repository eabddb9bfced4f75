/*
 * Runs the QQ login flow through the Tencent SDK as a lazily created singleton that is also its
 * own SDK listener. login stores the activity and starts a fresh SDK login. The host activity must
 * pass its results into onActivityResult, which forwards them to the SDK only for two request
 * codes and only while the user is not logged in. onComplete takes the access token from the SDK's
 * JSON and exchanges it with the server, then saves the returned session and posts it on the
 * default EventBus.
 */
package com.rallalio.mycompress.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rallalio.mycompress.App;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.channel.WalleChannelReader;
import com.rallalio.mylibrary.net.observer.MyObserver;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QqUtils implements IUiListener {
    private static final String TAG = "QqUtils";

    /**
     * volatile together with the double check in getInstance, so only one instance is built and
     * other threads see it fully constructed.
     */
    private static volatile QqUtils qqUtils;

    private final Tencent tencent;
    /**
     * Set by login and used by the server call and the preference writes, so login must run before
     * onComplete.
     */
    private Activity mActivity;

    private QqUtils() {
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance(App.getInstance().getString(R.string.qq_id),
                App.getInstance(), "com.rallalio.mycompress.fileprovider");
    }

    public static QqUtils getInstance() {
        if (qqUtils == null) {
            synchronized (QqUtils.class) {
                if (qqUtils == null) {
                    qqUtils = new QqUtils();
                }
            }
        }
        return qqUtils;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 11101 && requestCode != 10102) {
            return;
        }
        if (tencent != null && !SPUtils.isLogin(App.getInstance())) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    public void login(Activity activity) {
        this.mActivity = activity;
        // Logs out first so each call starts a fresh authorisation with the "all" scope.
        tencent.logout(activity);
        tencent.login(activity, "all", this);
    }

    @Override
    public void onComplete(Object response) {
        // A null response is ignored silently; an empty token or a response that cannot be parsed
        // shows a retry toast.
        if (response == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String accessToken = jsonObject.optString("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                ToastUtils.show("QQ 授权失败，请重试");
                return;
            }
            loginServer(accessToken);
        } catch (Exception e) {
            Log.e(TAG, "解析 QQ 授权结果失败", e);
            ToastUtils.show("QQ 授权失败，请重试");
        }
    }

    private void loginServer(String accessToken) {
        HttpEngine.qqLogin(accessToken, WalleChannelReader.getChannel(App.getInstance()), new MyObserver<AuthResponse>(mActivity) {
            @Override
            public void onSuccess(AuthResponse data) {
                ToastUtils.show("登陆成功");
                saveLoginUser(data);
                // Saved before posting, so the stored login state is already updated when
                // subscribers receive the event.
                EventBus.getDefault().post(data);
            }

            @Override
            public void onFail(String errorMsg) { }
        });
    }

    private void saveLoginUser(AuthResponse data) {
        SPUtils.setHasLogin(mActivity, true);
        SPUtils.setAccessToken(mActivity, data.getToken());
        // user_id is narrowed to int; vip is stored as 1 or 0 together with its due time.
        SPUtils.setUid(mActivity, (int)data.getUser_id());
        SPUtils.setVip(mActivity, data.isVip() ? 1 : 0, data.getVip_due_time());
    }

    @Override
    public void onError(UiError uiError) {
        // Error, cancel and warning only log: no toast is shown and no state changes.
        Log.i(TAG, "QQ 登录出错: " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "用户取消 QQ 登录");
    }

    @Override
    public void onWarning(int i) {
        Log.i(TAG, "QQ 登录警告: " + i);
    }
}
