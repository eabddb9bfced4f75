/*
 * Login screen that signs in with a phone number and a password. init starts an async fetch of the
 * agreement addresses, builds the agreement line with two links and wires the buttons. The links
 * read the address fields at tap time, so a late settings reply still takes effect. A successful
 * login stores the session through SPUtils, posts the AuthResponse on EventBus and finishes the
 * host activity.
 */
package com.rallalio.mycompress.login;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.rallalio.mycompress.H5Activity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.databinding.FragmentPswLoginBinding;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.base.BaseFragment;
import com.rallalio.mylibrary.bean.v2.AuthResponse;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.channel.WalleChannelReader;
import com.rallalio.mylibrary.net.observer.BaseObserver;
import com.rallalio.mylibrary.net.observer.MyObserver;
import com.rallalio.mycompress.util.NetWorkUtil;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class PswLoginFragment extends BaseFragment<FragmentPswLoginBinding> {

    /**
     * Default addresses used until getAgreementInfo finds non-empty replacements.
     */
    private String privavyPolicy = "https://compress.example/agreement/privacy.html";
    private String userAgreement = "https://compress.example/agreement/user.html";

    @Override
    protected void init() {
        getAgreementInfo();
        initAgreeMent();
        initListener();
    }

    private void initAgreeMent() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("我已阅读并同意");
        sb.append(getString(R.string.app_name));
        // The link starts after the prefix and the app name; with a 4-character name it covers
        // offsets 11 to 17 of the text.
        int userStart = sb.length();
        sb.append("《用户协议》");
        int userEnd = sb.length();
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!NetWorkUtil.currentNetConn(requireActivity())){
                    ToastUtils.show("请确认网络连接");
                    return;
                }
                H5Activity.startH5Activity(requireActivity(),"用户协议",userAgreement);
            }

        },userStart,userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.app_color));
        sb.setSpan(span,userStart,userEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append("和");
        int priStart = sb.length();
        sb.append("《隐私协议》");
        int priEnd = sb.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside the span, so each link covers only
        // its own bracketed title.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no connection the agreement page is not opened, and a toast asks the user
                // to check the network.
                if (!NetWorkUtil.currentNetConn(requireActivity())){
                    ToastUtils.show("请确认网络连接");
                    return;
                }
                H5Activity.startH5Activity(requireActivity(),"隐私协议",privavyPolicy);
            }

        },priStart,priEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.app_color));
        sb.setSpan(span1,priStart,priEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.userTipsTv.setText(sb);
        binding.userTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //获取隐私协议配置信息
    private void getAgreementInfo() {
        HttpEngine.getSettings(new BaseObserver<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse settingsResponse) {
                String privacyUrl = settingsResponse.get("agreement_privacy_url");
                String Protocol = settingsResponse.get("agreement_user_url");
                // A missing or empty value, or a failed request, leaves the matching default in
                // place.
                if (!TextUtils.isEmpty(privacyUrl)) {
                    privavyPolicy = privacyUrl;
                }
                if (!TextUtils.isEmpty(Protocol)) {
                    userAgreement = Protocol;
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    private void initListener() {
        binding.agreeCheck.setOnClickListener(view -> {
            // The selected state stands in for a checkbox, and login will not proceed while it is
            // off.
            binding.agreeCheck.setSelected(!binding.agreeCheck.isSelected());
        });

        binding.yzmLoginTv.setOnClickListener(view -> {
            NavController controller = Navigation.findNavController(view);
            // Switches to the SMS code login screen through the navigation graph action.
            controller.navigate(R.id.action_pswLoginFragment_to_phoneLoginFragment);
        });

        binding.loginTv.setOnClickListener(view -> {
            // The fields are read untrimmed, so input made only of spaces passes the emptiness
            // checks.
            String phone = binding.phoneEdit.getText().toString();
            String psw = binding.pswEdit.getText().toString();
            if (TextUtils.isEmpty(phone)){
                ToastUtils.show("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(psw)){
                ToastUtils.show("请输入密码");
                return;
            }
            if (!binding.agreeCheck.isSelected()){
                ToastUtils.show("请同意相关用户协议");
                return;
            }
            // The channel read from the application is sent with the credentials to the server.
            HttpEngine.passwordLogin(phone, psw, WalleChannelReader.getChannel(requireActivity().getApplication()), new MyObserver<AuthResponse>(requireActivity()) {
                @Override
                public void onSuccess(AuthResponse authResponse) {
                    ToastUtils.show("登陆成功");
                    // Saving comes before the event is posted, so anything reacting to the event
                    // sees the stored token and user id.
                    saveLoginUser(authResponse);
                    EventBus.getDefault().post(authResponse);
                    requireActivity().finish();
                }

                @Override
                public void onFail(String msg) {

                }
            });
        });
    }

    private void saveLoginUser(AuthResponse response) {
        SPUtils.setHasLogin(requireActivity(),true);
        SPUtils.setAccessToken(requireActivity(),response.getToken());
        SPUtils.setUid(requireActivity(),(int) response.getUser_id());
        // The VIP flag is stored as 1 or 0 together with its due time, and the user id is narrowed
        // to int.
        SPUtils.setVip(requireActivity(),response.isVip() ? 1:0, response.getVip_due_time());
    }

}
