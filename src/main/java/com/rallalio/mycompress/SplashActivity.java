/*
 * Splash screen that first shows the consent dialog when ConsentGate says one is needed, and
 * otherwise continues at once. Continuing sends a settings request for the agreement links, hides
 * the logo layout and opens MainActivity after a delay. The splash then closes itself.
 */
package com.rallalio.mycompress;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallalio.mycompress.databinding.ActivitySplashBinding;
import com.rallalio.mycompress.dialog.ConsentGate;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.base.BaseActivity;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;

public class SplashActivity extends BaseActivity<ActivitySplashBinding> {

    private RelativeLayout splash_containerAD;
    private TextView skipView;
    String agreement;
    String privacy;

    private int minSplashTimeWhenNoAD = 5000;
    private long fetchSplashADTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void initData() {
        if (ConsentGate.needed(this)) {
            // afterConsent runs only when ConsentGate calls it back, so nothing else starts before
            // then.
            ConsentGate.show(this, this::afterConsent);
        } else {
            afterConsent();
        }
    }

    private void afterConsent() {
        getAgreement();
        findViewById(R.id.logoLayout).setVisibility(View.GONE);
        // MainActivity opens after a fixed 3000 ms, whether or not the settings request has
        // returned, unless the user has left the splash by then.
        binding.imgSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                startMain();
            }
        }, 3000);
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so back from MainActivity does not return
        // to it.
        finish();
    }

    private void getAgreement() {
        HttpEngine.getSettings(new BaseObserver<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse r) {
                String u = r.get("agreement_user_url");
                String p = r.get("agreement_privacy_url");
                if (!TextUtils.isEmpty(u)) agreement = u;
                if (!TextUtils.isEmpty(p)) privacy = p;
            }

            @Override
            public void onFail(String m) {
                // ignore
            }
        });
    }
}
