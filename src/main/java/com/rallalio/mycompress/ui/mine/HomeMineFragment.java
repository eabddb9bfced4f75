/*
 * Runs the "mine" tab. It shows the login state, VIP expiry, agreement and privacy links, a
 * customer-service QQ number to copy, and a recommendation toggle, and it handles login, logout
 * and account cancellation. init registers with EventBus and the WeChat API, then fills the link
 * URLs and the QQ label from two asynchronous settings requests. onResume redraws from the login
 * state kept in SPUtils and, when logged in, refreshes the profile through getUserInfo, as
 * receiveLoginInfo also does on an AuthResponse event. Logout and cancellation both end in
 * loginOut, which clears the stored user and resets the views.
 */
package com.rallalio.mycompress.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.liys.dialoglib.LDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallalio.mycompress.H5Activity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.VipCenterActivity;
import com.rallalio.mycompress.databinding.FragmentMineBinding;
import com.rallalio.mycompress.dialog.CustomerDialog;
import com.rallalio.mycompress.login.LoginActivity;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mycompress.ui.myfile.MyFileActivity;
import com.rallalio.mycompress.util.AppUtils;
import com.rallalio.mycompress.util.NetWorkUtil;
import com.rallalio.mycompress.util.QqUtils;
import com.rallalio.mylibrary.base.BaseFragment;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.bean.v2.ProfileResponse;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMineFragment extends BaseFragment<FragmentMineBinding> {
    /**
     * Created in regToWx and used by wxLogin. init calls regToWx before initListener, so api is
     * set before any tap can reach wxLogin.
     */
    private IWXAPI api;
    /**
     * Kept so that onDestroyView can unregister the same receiver instance that regToWx
     * registered.
     */
    private BroadcastReceiver wxRefreshReceiver;
    /**
     * Mirrors the persisted recommendation setting. checkShow overwrites it with the stored value
     * before any click listener exists.
     */
    private boolean tuiJisnIsShow = true;
    /**
     * Holds the most recent login sheet. Its click listener dismisses the sheet through this
     * field, not through the lDialog argument.
     */
    LDialog dialog;
    /**
     * Null until getAgreementInfo gets a non-empty URL back. The link taps pass whatever value is
     * held at the moment of the tap.
     */
    String agreement;
    String privacy;

    @Override
    protected void init() {
        // Must be registered before any login completes so that receiveLoginInfo gets AuthResponse
        // events. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Linkify.addLinks(binding.linkTv, Linkify.ALL);

        // regToWx and checkShow run before initListener, so the WeChat API and the toggle state
        // are ready before any tap.
        regToWx();
        initView();
        checkShow();
        initListener();
        // Each of these two calls sends its own getSettings request and reads different keys from
        // its reply.
        getAgreementInfo();
        getCustomerService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after LoginActivity closes, so the login
        // state is read again each time. The stored name shown first is later replaced by the
        // nickname from getUserInfo.
        if (SPUtils.isLogin(requireActivity())) {
            binding.tvLoginState.setText(SPUtils.getUserName(requireActivity()));
            // While logged in the login row takes no taps, so the login sheet opens from it only
            // in the logged-out state.
            binding.loginLayout.setClickable(false);
            binding.tvLoginOut.setVisibility(View.VISIBLE);
            getUserInfo();
        } else {
            binding.tvLoginState.setText("未登录");
            binding.loginLayout.setClickable(true);
            binding.tvLoginOut.setVisibility(View.INVISIBLE);
            Glide.with(this).load(R.mipmap.ic_launcher).into(binding.imgUserIcon);
        }
    }

    private void checkShow() {
        // Picks the toggle icon from the stored flag: true gives slide_close and false gives
        // slide_open.
        tuiJisnIsShow = SPUtils.isTuiJianShow(requireActivity());
        if (tuiJisnIsShow) {
            binding.tuiJianSlide.setImageResource(R.mipmap.slide_close);
        } else {
            binding.tuiJianSlide.setImageResource(R.mipmap.slide_open);
        }
    }

    private void initView() {
        binding.tvVersionName.setText("V26.09.20");
    }

    private void initListener() {
        binding.zhuxiaozhanghao.setOnClickListener(view -> showReleaseDialog());

        binding.mineMyFileLayout.setOnClickListener(view -> startActivity(new Intent(requireActivity(), MyFileActivity.class)));
        //用户协议
        binding.agreementLayout.setOnClickListener(view -> {
            // Without a connection the H5 page is not opened and only a toast appears.
            if (!NetWorkUtil.currentNetConn(requireActivity())) {
                ToastUtils.show("请确认网络连接");
                return;
            }
            H5Activity.startH5Activity(requireActivity(), "用户协议", agreement);
        });
        //隐私声明
        binding.privacyLayout.setOnClickListener(view -> {
            if (!NetWorkUtil.currentNetConn(requireActivity())) {
                ToastUtils.show("请确认网络连接");
                return;
            }
            H5Activity.startH5Activity(requireActivity(), "隐私协议", privacy);
        });
        //客服
        binding.customerLayout.setOnClickListener(view -> {
            // A 200 ms vibration gives feedback on each tap, even when there is nothing to copy.
            Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            String qq = binding.tvCustomerService.getText().toString();
            // An empty label copies nothing. For "QQ：12345", the prefix is the three characters Q,
            // Q and ：, so substring(3) yields "12345".
            if (!TextUtils.isEmpty(qq)) {
                // Copies the shown text minus its "QQ：" prefix, which getCustomerService adds.
                AppUtils.copyTxt(requireActivity(), qq.substring(3, qq.length()));
                Toast.makeText(requireActivity(), "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        //登出
        binding.tvLoginOut.setOnClickListener(view -> showLoginOutDialog());
        //登录
        binding.loginLayout.setOnClickListener(view -> login());
        //会员中心
        binding.vipLayout.setOnClickListener(view -> {
            // A logged-out user gets the login sheet instead of the VIP center.
            if (!SPUtils.isLogin(requireActivity())) {
                login();
            } else {
                startActivity(new Intent(requireActivity(), VipCenterActivity.class));
            }
        });
        //推荐
        binding.tuiJianSlide.setOnClickListener(view -> {
            if (!SPUtils.isLogin(requireActivity())) {
                login();
                return;
            }
            // The flag starts from the kept setting (checkShow) and is flipped here, then
            // persisted; true shows slide_close and false shows slide_open.
            if (tuiJisnIsShow) {
                binding.tuiJianSlide.setImageResource(R.mipmap.slide_open);
                tuiJisnIsShow = false;
            } else {
                binding.tuiJianSlide.setImageResource(R.mipmap.slide_close);
                tuiJisnIsShow = true;
            }
            SPUtils.setTuiJianShow(requireActivity(), tuiJisnIsShow);
        });

    }

    /**
     * 登出弹窗
     */
    private void showLoginOutDialog() {
        // The tag "loginOut" is also used by showReleaseDialog.
        CustomerDialog customerDialog = new CustomerDialog();
        customerDialog.setContent("确认退出登陆?");
        customerDialog.setCancelName("取消");
        customerDialog.setSureName("确认");
        customerDialog.setDialogClickListener(new CustomerDialog.DialogClickListener() {
            @Override
            public void cancelClick() {
                customerDialog.dismissAllowingStateLoss();
            }

            @Override
            public void sureClick() {
                customerDialog.dismissAllowingStateLoss();
                loginOut();
            }
        });
        customerDialog.show(getParentFragmentManager(), "loginOut");


    }

    private void showReleaseDialog() {
        // Cancelling an account requires a login, so a logged-out user gets only a toast and no
        // dialog.
        if (!SPUtils.isLogin(requireActivity())) {
            ToastUtils.show("请先登录");
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog();
        customerDialog.setContent("注销后账号信息与会员权益将被永久删除，且无法恢复。确认注销?");
        customerDialog.setCancelName("取消");
        customerDialog.setSureName("确认注销");
        customerDialog.setDialogClickListener(new CustomerDialog.DialogClickListener() {
            @Override
            public void cancelClick() {
                customerDialog.dismissAllowingStateLoss();
            }

            @Override
            public void sureClick() {
                customerDialog.dismissAllowingStateLoss();
                // onFail shows the server message, or a fixed fallback when that message is empty.
                // onSuccess reuses loginOut to clear the local state.
                HttpEngine.cancelAccount(new BaseObserver<Map<String, Object>>() {
                    @Override
                    public void onFail(String msg) {
                        ToastUtils.show(TextUtils.isEmpty(msg) ? "注销失败，请稍后再试" : msg);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> account) {
                        ToastUtils.show("账号已注销");
                        loginOut();
                    }
                });
            }
        });
        customerDialog.show(getParentFragmentManager(), "loginOut");
    }

    /**
     * 执行退出登陆的操作
     */
    private void loginOut() {
        // The stored user is cleared first, so later isLogin checks, including the one in
        // onResume, see a logged-out state. The expiry label is hidden here because the logged-out
        // branch of onResume does not touch it.
        SPUtils.clearUser(requireActivity());
        binding.tvLoginState.setText("未登录");
        binding.loginLayout.setClickable(true);
        binding.tvLoginOut.setVisibility(View.INVISIBLE);
        binding.tvExpiresTime.setVisibility(View.INVISIBLE);
        Glide.with(requireActivity()).load(R.mipmap.ic_launcher).into(binding.imgUserIcon);
    }

    private void login() {
        // Shows a bottom sheet with three buttons. Each button starts its login flow and dismisses
        // the sheet without waiting for a result, and the view is updated later by onResume or
        // receiveLoginInfo.
        dialog = LDialog.newInstance(requireActivity(), R.layout.login_dialog).setGravity(Gravity.BOTTOM).setOnClickListener(new LDialog.DialogOnClickListener() {
            @Override
            public void onClick(View view, LDialog lDialog) {
                int id = view.getId();
                if (id == R.id.wxLogin) {
                    wxLogin();
                    dialog.dismiss();
                } else if (id == R.id.phoneLogin) {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                    dialog.dismiss();
                } else if (id == R.id.qqLogin) {
                    QqUtils.getInstance().login(requireActivity());
                    dialog.dismiss();
                }
            }
        }, R.id.wxLogin, R.id.phoneLogin, R.id.qqLogin);
        dialog.show();

    }

    public void wxLogin() {
        // Without the WeChat client installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(requireActivity(), "您还未安装微信客户端！", Toast.LENGTH_LONG).show();
            return;
        }
        // The snsapi_userinfo scope asks WeChat to authorize access to the user's profile. The
        // reply comes back through the WeChat SDK's callback, not through this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void regToWx() {
        // Creates the API with signature checking on and registers the app id. The receiver
        // registers the id again whenever WeChat broadcasts its refresh action, and
        // RECEIVER_NOT_EXPORTED keeps the receiver unexported.
        api = WXAPIFactory.createWXAPI(requireActivity(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        ContextCompat.registerReceiver(requireActivity(),
                wxRefreshReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        api.registerApp("YOUR_WECHAT_APP_ID");
                    }
                },
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 获取用户协议和隐私协议链接
     */
    private void getAgreementInfo() {
        // Only non-empty URLs overwrite the fields. A failure is ignored, so the fields keep their
        // earlier values.
        HttpEngine.getSettings(new BaseObserver<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse response) {
                String userUrl = response.get("agreement_user_url");
                String privacyUrl = response.get("agreement_privacy_url");
                if (!TextUtils.isEmpty(userUrl)) agreement = userUrl;
                if (!TextUtils.isEmpty(privacyUrl)) privacy = privacyUrl;
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * 动态获取客服 QQ 号
     */
    private void getCustomerService() {
        HttpEngine.getSettings(new BaseObserver<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse response) {
                // The label is changed only for a non-empty number, so a failed or empty reply
                // leaves its earlier text.
                String qq = response.get("customer_service_qq");
                if (!TextUtils.isEmpty(qq)) {
                    binding.tvCustomerService.setText("QQ：" + qq);
                }
            }

            @Override
            public void onFail(String message) { }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be changed directly.
     * The name label is not set here, because getUserInfo fills in the nickname.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginInfo(AuthResponse authResponse) {
        ToastUtils.show("登陆成功");
        binding.loginLayout.setClickable(false);
        binding.tvLoginOut.setVisibility(View.VISIBLE);
        getUserInfo();
    }


    /**
     * Fetches the profile, shows the nickname, stores the VIP state and shows or hides the expiry
     * label. A failed request leaves the views unchanged.
     */
    private void getUserInfo() {
        HttpEngine.getProfile(new BaseObserver<ProfileResponse>() {
            @Override
            public void onSuccess(ProfileResponse profile) {
                // The user may have left the screen before the reply came.
                if (binding == null) return;
                binding.tvLoginState.setText(profile.getNickname());
                // Stores 1 for a VIP and 0 otherwise, together with the due time. A VIP then sees
                // the formatted due time followed by "到期".
                SPUtils.setVip(requireActivity(), profile.isVip() ? 1 : 0, profile.getVip_due_time());
                if (profile.isVip()) {
                    binding.tvExpiresTime.setVisibility(View.VISIBLE);
                    String time = AppUtils.formatTime(profile.getVip_due_time());
                    binding.tvExpiresTime.setText(time + "到期");
                } else {
                    binding.tvExpiresTime.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // init registers the receiver again with each new view.
        requireActivity().unregisterReceiver(wxRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init. Until this runs, login events still reach the
        // fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
