/*
 * Main screen with a bottom navigation bar tied to a NavController whose graph is set only after a
 * custom navigator has been registered. Back presses go to a two-press exit check instead of the
 * default navigation pop. Activity results are forwarded to the QqUtils singleton, and gotoMyFile
 * lets other code switch to the file tab. A dialog ad is loaded over the window's decor view on
 * creation.
 */
package com.rallalio.mycompress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mycompress.util.AdView;
import com.rallalio.mycompress.util.MyKeepStateNavigator;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.QqUtils;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;

public class MainActivity extends AppCompatActivity {
    BottomNavigationView navView;
    NavController navController;
    /**
     * Default links, which getAgreement replaces only with non-empty values from the settings
     * response.
     */
    String agreement = "https://vendor.example/agreement/user.html";
    String privacy = "https://vendor.example/agreement/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigator must be in the provider before setGraph, so the graph is inflated with it
        // available; it manages fragments through the nav host's child fragment manager.
        MyKeepStateNavigator navigator = new MyKeepStateNavigator(this, navHostFragment.getChildFragmentManager(), R.id.nav_host_fragment);
        navController.getNavigatorProvider().addNavigator(navigator);
        navController.setGraph(R.navigation.mobile_navigation);
        NavigationUI.setupWithNavController(navView, navController);
        loadAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code, after the normal dispatch.
        QqUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void loadAd() {
        AdView.loadDialogAd(this, (ViewGroup) getWindow().getDecorView());
    }

    private void getAgreement() {
        // A failed request leaves both default links in place.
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

    private LocalFileOnBackInterface onBackInterface;

    public void setOnBackInterface(LocalFileOnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back presses never pop the navigation back stack; they only feed
        // the exit check.
        quitApplication();
    }
    private long firstTime = 0;

    // Press back twice within two seconds to exit
    private void quitApplication() {
        long secondTime = System.currentTimeMillis();
        // Example: the first press, with firstTime at 0, always shows the hint and stores the
        // time. A second press 1500 ms later gives 1500, which is not above 2000, so the activity
        // finishes. A second press 2500 ms later shows the hint again instead.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
        }
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(this, new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {

            }
        });
    }

    public void gotoMyFile() {
        // Navigates first, then marks the matching bottom tab so the bar agrees with the
        // destination shown.
        navController.navigate(R.id.goto_HomeMineFragment);
        navView.setSelectedItemId(R.id.navigation_my_file);
    }
}
