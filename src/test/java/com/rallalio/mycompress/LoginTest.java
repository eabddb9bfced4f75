package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.rallalio.mycompress.login.LoginActivity;
import com.rallalio.mycompress.login.PhoneLoginFragment;
import com.rallalio.mycompress.login.PswLoginFragment;
import com.rallalio.mycompress.ui.mine.HomeMineFragment;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 2: phone + code and phone + password login, their checks and agreement links. */
public class LoginTest extends AccountAppTest {

    /**
     * Keeps the last AuthResponse posted on EventBus, so the test can compare its token with the
     * stored session.
     */
    public static class Probe {
        AuthResponse posted;

        @Subscribe
        public void on(AuthResponse r) {
            posted = r;
        }
    }

    private MainActivity main;
    private HomeMineFragment mine;
    private ActivityController<LoginActivity> controller;

    /** The login screen from the Mine tab's sheet, with its own controller to close it later. */
    private Activity openLogin() {
        main = startApp();
        mine = mineTab(main);
        click(mine.requireView(), R.id.login_layout);
        click(shownSheet().getView(R.id.phoneLogin));
        // Built here instead of through launch, so AppTest's controller list never holds it, and
        // closeLogin is what destroys it.
        controller = Robolectric.buildActivity(LoginActivity.class, started(main)).setup();
        return controller.get();
    }

    @After
    public void closeLogin() {
        // Skipped when the test has already destroyed the screen, as the code-login test does.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String tapped(View page, int id) {
        click(page, id);
        return toast();
    }

    @Test
    public void phoneCodeLoginSavesTheSessionAndCloses() {
        Activity login = openLogin();
        View page = loginPage(login).requireView();
        TextView getCode = page.findViewById(R.id.getCodeTv);
        type(page, R.id.phoneEdit, "13800138000");
        click(getCode);
        // The toast shows the server has answered; from then on the button stays locked for the
        // countdown.
        waitFor("the code sent", () -> "发送成功".equals(toast()));
        assertFalse(getCode.isClickable());
        // One second in, the label reads 还剩5x秒, in the fifties. After 60 s more the countdown is
        // over, and the label returns to 获取 with the button clickable again.
        advance(1000);
        assertTrue(getCode.getText().toString().matches("还剩5\\d秒"));
        advance(60000);
        assertEquals("获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // a second code, used within its countdown
        ShadowToast.reset();
        click(getCode);
        waitFor("the code sent again", () -> "发送成功".equals(toast()));
        type(page, R.id.codeEdit, server.smsCodeFor("13800138000"));
        click(page, R.id.agreeCheck);
        click(page, R.id.loginTv);
        waitFor("login closed", login::isFinishing);
        // The screen is destroyed first, so the 60 s advance runs any remaining countdown work
        // after it is gone; a crash there would fail the test in tearDownDevice.
        controller.pause().stop().destroy();
        advance(60000);
        assertTrue(SPUtils.isLogin(app));
        assertFalse(SPUtils.getAccessToken(app).isEmpty());
        TextView state = mine.requireView().findViewById(R.id.tv_login_state);
        waitFor("the nickname", () -> "测试用户".equals(state.getText().toString()));
    }

    @Test
    public void passwordLoginThroughTheGraph() {
        Activity login = openLogin();
        click(loginPage(login).requireView(), R.id.accountLoginTv);
        // The graph's links switch between the password and code pages in both directions before
        // the password login is made.
        assertTrue(loginPage(login) instanceof PswLoginFragment);
        click(loginPage(login).requireView(), R.id.yzmLoginTv);
        assertTrue(loginPage(login) instanceof PhoneLoginFragment);
        click(loginPage(login).requireView(), R.id.accountLoginTv);

        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        View page = loginPage(login).requireView();
        type(page, R.id.phoneEdit, "13900139000");
        type(page, R.id.pswEdit, "654321");
        click(page, R.id.agreeCheck);
        click(page, R.id.loginTv);
        waitFor("login closed", login::isFinishing);
        EventBus.getDefault().unregister(probe);
        // The token carried by the posted event is the one saved as the session.
        assertEquals(probe.posted.getToken(), SPUtils.getAccessToken(app));
        TextView state = mine.requireView().findViewById(R.id.tv_login_state);
        waitFor("the nickname", () -> "演示用户".equals(state.getText().toString()));
    }

    @Test
    public void checksRunInOrderAndRefusalsShowTheServerMessage() throws Exception {
        // Launched on its own, without the main screen, since only the checks are under test.
        LoginActivity login = launch(LoginActivity.class);
        View page = loginPage(login).requireView();
        // Each tap returns the latest toast. The checks run in order: empty number, then a
        // ten-digit number; the eleven-character number passes the local checks and reaches the
        // server, whose refusal text is shown.
        assertEquals("请输入手机号", tapped(page, R.id.getCodeTv));
        type(page, R.id.phoneEdit, "1380013800");
        assertEquals("请输入正确手机号", tapped(page, R.id.getCodeTv));
        type(page, R.id.phoneEdit, "1380013800x");
        click(page, R.id.getCodeTv);
        waitFor("the refusal", () -> "手机号格式不正确".equals(toast()));
        // A refused request leaves the button usable, with no countdown started.
        assertTrue(page.findViewById(R.id.getCodeTv).isClickable());

        type(page, R.id.phoneEdit, "");
        assertEquals("请输入手机号", tapped(page, R.id.loginTv));
        type(page, R.id.phoneEdit, "13800138000");
        assertEquals("请输入验证码", tapped(page, R.id.loginTv));
        type(page, R.id.codeEdit, "123456");
        assertEquals("请同意相关用户协议", tapped(page, R.id.loginTv));
        click(page, R.id.agreeCheck);
        click(page, R.id.loginTv);
        // With number, code and agreement all given, the wrong code reaches the server and its
        // message is shown.
        waitFor("the refused code", () -> "验证码错误".equals(toast()));
        linksOpen(login, page, server.baseUrl() + "agreement/user.html");

        // settings without the user agreement: that link keeps its default
        serveWith("config.json", "\"agreement_user_url\"", "\"unused\"");
        click(page, R.id.accountLoginTv);
        page = loginPage(login).requireView();
        assertEquals("请输入手机号", tapped(page, R.id.loginTv));
        type(page, R.id.phoneEdit, "13800138000");
        assertEquals("请输入密码", tapped(page, R.id.loginTv));
        type(page, R.id.pswEdit, "123456");
        assertEquals("请同意相关用户协议", tapped(page, R.id.loginTv));
        linksOpen(login, page, "https://compress.example/agreement/user.html");
        // No attempt in this test was accepted, so no session was saved.
        assertFalse(SPUtils.isLogin(app));
    }

    /** The agreement links: privacy from settings, user from settings or the default. */
    private void linksOpen(Activity login, View page, String userUrl) {
        TextView tips = page.findViewById(R.id.userTipsTv);
        String privacy = server.baseUrl() + "agreement/privacy.html";
        // The settings arrive asynchronously, so the privacy link is tapped again until the screen
        // it starts carries the server's URL.
        waitFor("the settings' links", () -> {
            tapSpan(tips, "《隐私协议》");
            return privacy.equals(started(login).getStringExtra("url"));
        });
        tapSpan(tips, "《用户协议》");
        Intent user = started(login);
        assertEquals(H5Activity.class.getName(), user.getComponent().getClassName());
        assertEquals("用户协议", user.getStringExtra("title"));
        // With the user-agreement key missing, this URL is the built-in default; otherwise it
        // comes from the settings.
        assertEquals(userUrl, user.getStringExtra("url"));
    }
}
