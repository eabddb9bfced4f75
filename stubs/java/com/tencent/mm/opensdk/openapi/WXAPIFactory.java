/* Stand-in for the unserved WeChat SDK (com.tencent.mm.opensdk): makes an IWXAPI that checks for and opens the WeChat app (stubs/). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Makes an IWXAPI that stores the app id, checks for the WeChat package and launches it with
 * request extras; this stub ignores checkSignature, unlike the WeChat SDK, which uses it to verify
 * WeChat's signature.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {

        private static final String WX_PACKAGE = "com.tencent.mm";

        private final Context context;
        private volatile String appId;

        Api(Context context, String appId) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Opens WeChat with the request's type, app id and transaction as extras. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_wxapi_command_type", req.getType());
            intent.putExtra("_wxapi_app_id", appId);
            intent.putExtra("_wxapi_transaction", req.transaction);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
