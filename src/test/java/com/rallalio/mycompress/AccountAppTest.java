package com.rallalio.mycompress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.liys.dialoglib.LDialog;
import com.rallalio.mycompress.ui.mine.HomeMineFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

/** Helpers of the account, ad and VIP tests: the app from its launcher, the Mine tab, the login sheet. */
public abstract class AccountAppTest extends AppTest {

    /** The launcher as a new user meets it: consent, 3 s of splash, then MainActivity. */
    protected MainActivity startApp() {
        SplashActivity splash = launch(SplashActivity.class);
        click(dialog(splash, "consent").requireView(), R.id.tv_sure);
        advance(3000);
        return (MainActivity) followStarted(splash);
    }

    protected HomeMineFragment mineTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my_file);
        idle();
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof HomeMineFragment) return (HomeMineFragment) f;
        }
        throw new AssertionError("no mine tab");
    }

    protected static LDialog shownSheet() {
        return (LDialog) ShadowDialog.getLatestDialog();
    }

    /** QQ login from the Mine tab's sheet; the QQ app answers with the given access token. */
    protected void qqLogin(MainActivity main, HomeMineFragment mine, String token) {
        click(mine.requireView(), R.id.login_layout);
        click(shownSheet().getView(R.id.qqLogin));
        Intent auth = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"access_token\":\"" + token + "\"}"));
        waitFor("the QQ nickname", () -> "QQ用户".equals(loginState(mine)));
    }

    protected static String loginState(HomeMineFragment mine) {
        return ((TextView) mine.requireView().findViewById(R.id.tv_login_state)).getText().toString();
    }

    /** The fragment the login graph shows. */
    protected static Fragment loginPage(Activity login) {
        idle();
        return ((androidx.fragment.app.FragmentActivity) login).getSupportFragmentManager()
                .findFragmentById(R.id.loginNavHost).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the clickable span of the text that covers the given words. */
    protected static void tapSpan(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(words);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
        idle();
    }

    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started by " + from);
        return next;
    }

    /** Serves the stand-in's data from a copy where one text of one file is replaced. */
    protected void serveWith(String file, String from, String to) throws Exception {
        File data = new File("target/backend-" + getClass().getSimpleName());
        data.mkdirs();
        for (File f : new File("stubs/backend/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Path edited = new File(data, file).toPath();
        String text = Files.readString(edited);
        if (!text.contains(from)) throw new AssertionError(from + " not in " + file);
        Files.writeString(edited, text.replace(from, to));
        server.stop();
        server = new BackendServer(data);
        server.start(0);
        app.getSharedPreferences("app_settings", 0).edit().putString("base_url", server.baseUrl()).commit();
    }
}
