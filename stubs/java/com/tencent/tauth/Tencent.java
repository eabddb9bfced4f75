/* Stand-in for the unserved QQ SDK (com.tencent.tauth): starts the QQ auth screen and reads its answer; sign-in itself is not rebuilt (stubs/). */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    /** Extra of the result Intent: the JSON text the QQ app returns. */
    public static final String KEY_RESPONSE = "key_response";

    private static final int REQUEST_API = 10102;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_AUTH = "com.tencent.mobileqq.action.AUTH";

    private static Tencent sInstance;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** The stand-in asks for no permission of its own, so there is nothing to gate. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    /** Same app id gives the same instance; context and authorities are not needed by this stand-in. */
    public static synchronized Tencent createInstance(String appId, Context context, String authorities) {
        if (sInstance == null || !String.valueOf(sInstance.appId).equals(String.valueOf(appId))) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    /** The stand-in keeps no session (the app sends the token to its backend), so nothing to forget. */
    public void logout(Context context) {
    }

    /** 0 when the QQ auth screen was started, -1 when QQ is not installed (listener.onError first). */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_AUTH).setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId)
                .putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "未安装QQ", null));
            }
            return -1;
        }
        return 0;
    }

    /** Handles results of request code 11101 / 10102 only; true when handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(KEY_RESPONSE)) {
            String text = data.getStringExtra(KEY_RESPONSE);
            JSONObject json;
            try {
                json = new JSONObject(text == null ? "" : text);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "返回数据格式错误", text));
                return true;
            }
            listener.onComplete(json);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(-6, "授权失败", "resultCode=" + resultCode));
        }
        return true;
    }
}
