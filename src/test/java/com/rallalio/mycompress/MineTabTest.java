/*
 * Drives the Mine tab of MainActivity through the login sheet, logout, account cancellation, the
 * settings links, the customer-service copy and the recommendation switch. Outcomes are checked in
 * views, toasts, started intents and SPUtils. Each test gets its app from startApp and the tab
 * from mineTab, and logs in through qqLogin with a distinct token. Later steps in the same test
 * depend on the login stored by earlier ones.
 */
package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rallalio.mycompress.ui.mine.HomeMineFragment;
import com.rallalio.mylibrary.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: QQ and WeChat login from the sheet; the Mine tab's account state and links. */
public class MineTabTest extends AccountAppTest {

    @Test
    public void qqLoginFromTheSheetAndWechatMissing() {
        MainActivity main = startApp();
        HomeMineFragment mine = mineTab(main);
        click(mine.requireView(), R.id.login_layout);
        // The sheet here is the one opened by login_layout. The expected toast and the closed
        // sheet show that this button fails and does not leave the sheet up.
        click(shownSheet().getView(R.id.wxLogin));
        assertEquals("您还未安装微信客户端！", toast());
        assertFalse(shownSheet().isShowing());

        qqLogin(main, mine, "qq-token-1");
        assertTrue(SPUtils.isLogin(app));
        assertEquals(View.VISIBLE, mine.requireView().findViewById(R.id.tvLoginOut).getVisibility());

        // the profile asked for on return comes after the user left the app
        comeBackAndLeave(main);
        // Runs the main looper for one second of wall time so that a reply arriving after the user
        // has left is still handled. The test passes as long as handling it throws nothing.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) idle();
    }

    /**
     * Logout and account cancellation share the dialog tagged loginOut, and only the sure button's
     * text tells them apart. Checking that text makes sure the intended action is the one
     * confirmed.
     */
    private void confirm(MainActivity main, String sure) {
        DialogFragment ask = dialog(main, "loginOut");
        TextView button = ask.requireView().findViewById(R.id.sureButton);
        assertEquals(sure, button.getText().toString());
        click(button);
    }

    @Test
    public void loginStateLogoutAndCancellation() {
        MainActivity main = startApp();
        HomeMineFragment mine = mineTab(main);
        View view = mine.requireView();
        assertEquals("未登录", loginState(mine));
        // Without a login, cancellation only shows a toast, and the VIP entry opens the login
        // sheet instead of starting an activity.
        click(view, R.id.zhuxiaozhanghao);
        assertEquals("请先登录", toast());
        click(view, R.id.vip_layout);
        assertTrue(shownSheet().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        shownSheet().dismiss();

        qqLogin(main, mine, "qq-token-2");
        click(view, R.id.vip_layout);
        assertEquals(VipCenterActivity.class.getName(), started(main).getComponent().getClassName());

        click(view, R.id.tvLoginOut);
        confirm(main, "确认");
        assertEquals("未登录", loginState(mine));
        assertFalse(SPUtils.isLogin(app));
        // Logging out sets the access token to an empty string rather than leaving the old one in
        // place.
        assertEquals("", SPUtils.getAccessToken(app));

        qqLogin(main, mine, "qq-token-3");
        click(view, R.id.zhuxiaozhanghao);
        confirm(main, "确认注销");
        // Cancellation completes asynchronously, so the login state is polled before the toast is
        // read.
        waitFor("logged out", () -> "未登录".equals(loginState(mine)));
        assertEquals("账号已注销", toast());
        assertFalse(SPUtils.isLogin(app));
    }

    private static int image(View view, int id) {
        // Returns the resource id the drawable was created from, which is how the switch's on and
        // off images are compared.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void linksCustomerServiceAndRecommendation() {
        MainActivity main = startApp();
        HomeMineFragment mine = mineTab(main);
        View view = mine.requireView();
        String user = server.baseUrl() + "agreement/user.html";
        // The click is repeated inside the wait because the link carries the served URL only once
        // the settings have arrived.
        waitFor("the settings' links", () -> {
            click(view, R.id.agreement_layout);
            return user.equals(started(main).getStringExtra("url"));
        });
        click(view, R.id.privacy_layout);
        Intent privacy = started(main);
        assertEquals(H5Activity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(server.baseUrl() + "agreement/privacy.html", privacy.getStringExtra("url"));

        TextView service = view.findViewById(R.id.tv_customer_service);
        waitFor("the customer service", () -> "QQ：800800800".equals(service.getText().toString()));
        click(view, R.id.customer_layout);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the number alone, without the label shown on the screen.
        assertEquals("800800800", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        // the switch asks for a login first, then is kept
        click(view, R.id.tuiJianSlide);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shownSheet().dismiss();
        assertTrue(SPUtils.isTuiJianShow(app));
        qqLogin(main, mine, "qq-token-4");
        click(view, R.id.tuiJianSlide);
        assertFalse(SPUtils.isTuiJianShow(app));
        // Turning recommendation off shows slide_open, and slide_close goes with the on state
        // further down.
        assertEquals(R.mipmap.slide_open, image(view, R.id.tuiJianSlide));

        // A new MainActivity must read the switch from the stored preference, so the off state has
        // to survive the relaunch.
        View again = mineTab(launch(MainActivity.class)).requireView();
        assertEquals(R.mipmap.slide_open, image(again, R.id.tuiJianSlide));
        click(again, R.id.tuiJianSlide);
        assertTrue(SPUtils.isTuiJianShow(app));
        assertEquals(R.mipmap.slide_close, image(again, R.id.tuiJianSlide));
    }
}
