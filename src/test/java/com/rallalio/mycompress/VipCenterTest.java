/*
 * Exercises the VIP center: its package grid and default choice, the pay-row prices, both pay
 * buttons, and the unpaid return from the payment page with its repeated queries. It also covers
 * the exit prompt and pay methods taken from the served settings. Each screen is opened with a
 * controller kept in a field so a test can pause and resume it, and closeVip tears it down after
 * every test. Timing is driven through waitFor, advance and answered on the main looper.
 */
package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalio.mycompress.adapter.VipDetailAdapter;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;
import com.rallalio.mylibrary.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the VIP center's packages, pay methods, orders that stay unpaid, and its exit prompt. */
public class VipCenterTest extends AccountAppTest {

    /**
     * Set by open; it stays null until a test opens the screen.
     */
    private ActivityController<VipCenterActivity> controller;

    @After
    public void closeVip() {
        try {
            // Throws when open never ran or when the activity is already gone, and either case is
            // ignored.
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // finished by the app, or never opened
        }
    }

    /** Opens the VIP center with its own controller, so the test can leave and come back. */
    private VipCenterActivity open(Intent intent) {
        // setup runs create, start and resume. The packages arrive asynchronously, hence the wait
        // below.
        controller = Robolectric.buildActivity(VipCenterActivity.class, intent).setup();
        VipCenterActivity vip = controller.get();
        RecyclerView grid = vip.findViewById(R.id.recycleView);
        waitFor("the packages", () -> grid.getAdapter().getItemCount() > 0);
        return vip;
    }

    /** A text of the screen; a price from its pay row (the grid's rows use the same ids). */
    private static String text(VipCenterActivity vip, int row, int id) {
        // Searches inside the row view first, so the same ids in the grid's rows do not match.
        // Passing android.R.id.content searches the whole screen.
        return ((TextView) vip.findViewById(row).findViewById(id)).getText().toString();
    }

    private static void tap(VipCenterActivity vip, int id) {
        click(vip.findViewById(id));
    }

    private static void answered() {
        // Holds once the next main-looper task lies in the future, meaning nothing is due now: the
        // pending reply has been handled and a later task is queued. With nothing queued the time
        // is zero, so the wait goes on.
        waitFor("a query answered", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .toMillis() > SystemClock.uptimeMillis());
    }

    @Test
    public void packagesOrderAndUnpaidReturn() {
        MainActivity main = startApp();
        qqLogin(main, mineTab(main), "qq-token-vip");
        click(mineTab(main).requireView(), R.id.vip_layout);
        VipCenterActivity vip = open(started(main));
        RecyclerView grid = vip.findViewById(R.id.recycleView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        VipDetailAdapter packages = (VipDetailAdapter) grid.getAdapter();
        // Index 2 of the three packages is selected by default, and the pay rows show its price.
        assertTrue(packages.getData().get(2).isSelected());
        assertEquals("充值: 年度会员", text(vip, android.R.id.content, R.id.tvRechargeLevel));
        assertEquals("¥98.00", text(vip, R.id.aliLayout, R.id.tvAliAmount));

        // Measuring and laying out the grid creates its view holders, which
        // findViewHolderForAdapterPosition needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(packages.getData().get(0).isSelected());
        assertFalse(packages.getData().get(2).isSelected());
        assertEquals("充值: 月度会员", text(vip, android.R.id.content, R.id.tvRechargeLevel));
        assertEquals("¥12.00", text(vip, R.id.wechatLayout, R.id.tvWechatAmount));

        tap(vip, R.id.wechatLayout);
        tap(vip, R.id.tvPay);
        waitFor("the WeChat error", () -> "您还未安装微信客户端！".equals(toast()));
        tap(vip, R.id.aliLayout);
        tap(vip, R.id.tvPay);
        waitFor("the payment page", () -> Intent.ACTION_VIEW.equals(shadowOf(vip).peekNextStartedActivity().getAction()));
        Intent page = started(vip);
        assertTrue(page.getDataString().startsWith(server.baseUrl() + "pay/MC"));

        // back from the payment page: three queries 2 s apart find it unpaid, then the profile is read
        SPUtils.setVip(app, 1);
        controller.pause().resume();
        answered();
        // Each 2000 ms advance triggers the next query. The flag still being set after the second
        // query shows that only queries have run so far, and it clears after the third.
        advance(2000);
        answered();
        assertTrue(SPUtils.isVip(app));
        advance(2000);
        waitFor("the profile read again", () -> !SPUtils.isVip(app));

        vip.onBackPressed();
        DialogFragment stay = dialog(vip, "dialog");
        assertNotNull("exit prompt while unpaid", stay);
        click(stay.requireView(), R.id.sureButton);
        // The exit prompt's sure button keeps the screen open; its cancel button is what leaves.
        assertFalse(vip.isFinishing());
        tap(vip, R.id.tvVipAgreement);
        assertEquals(H5Activity.class.getName(), started(vip).getComponent().getClassName());
        tap(vip, R.id.imgBack);
        click(dialog(vip, "dialog").requireView(), R.id.cancelButton);
        assertTrue(vip.isFinishing());
    }

    private static boolean shown(VipCenterActivity vip, int id) {
        return vip.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void payMethodsFromSettings() throws Exception {
        // not logged in: the refused order's message
        serveWith("config.json", "\"alipay,wechat\"", "\"alipay\"");
        VipCenterActivity vip = open(new Intent(app, VipCenterActivity.class));
        waitFor("wechat hidden", () -> !shown(vip, R.id.wechatLayout));
        assertTrue(shown(vip, R.id.aliLayout));
        tap(vip, R.id.tvPay);
        waitFor("the refusal", () -> "请先登录".equals(toast()));
        controller.pause().stop().destroy();

        // only wechat: forced over the default alipay
        serveWith("config.json", "\"alipay,wechat\"", "\"wechat\"");
        // A one-element array lets the anonymous observer set a flag that the wait reads. onFail
        // does nothing, so a failed login shows up as a timed-out wait.
        boolean[] in = new boolean[1];
        HttpEngine.passwordLogin("13800138000", "123456", "official", new BaseObserver<AuthResponse>() {
            @Override
            public void onSuccess(AuthResponse data) {
                // Storing the token makes the next VIP center open as a logged-in one.
                SPUtils.setAccessToken(app, data.getToken());
                in[0] = true;
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitFor("a login", () -> in[0]);
        VipCenterActivity wx = open(new Intent(app, VipCenterActivity.class));
        waitFor("alipay hidden", () -> !shown(wx, R.id.aliLayout));
        tap(wx, R.id.tvPay);
        // The missing-client toast shows that the only served method was used, even though alipay
        // is the default.
        waitFor("the WeChat channel", () -> "您还未安装微信客户端！".equals(toast()));
    }
}
