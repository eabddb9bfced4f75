/*
 * Login screen that signs in with a phone number and an SMS code. init starts an async fetch of
 * the agreement addresses, builds the agreement line with two links and wires the buttons. The
 * links read privavyPolicy and userAgreement at tap time, so a settings reply that arrives after
 * the text is built still changes where they lead. Sending a code disables the code button and
 * starts a 60 second countdown. A successful login stores the session through SPUtils, posts the
 * AuthResponse on EventBus and finishes the host activity.
 */
package com.rallalio.mycompress.login;

import android.os.CountDownTimer;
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
import com.rallalio.mycompress.databinding.FragmentPhoneLoginBinding;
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

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PhoneLoginFragment extends BaseFragment<FragmentPhoneLoginBinding> {

    /**
     * Default agreement addresses, replaced by getAgreementInfo when the settings reply holds
     * non-empty values.
     */
    private String privavyPolicy = "https://compress.example/agreement/privacy.html";
    private String userAgreement = "https://compress.example/agreement/user.html";

    @Override
    protected void init() {
        getAgreementInfo();
        initAgreeMent();
        initListener();
    }

    private void startCountDown() {
        // Ticks every 1000 ms for 60000 ms; the label shows whole seconds left, so 59999 ms reads
        // as 59.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The screen may close (logged in, back) before the 60 s are up: stop with it.
                if (binding == null) {
                    cancel();
                    return;
                }
                binding.getCodeTv.setText("还剩"+millisUntilFinished/1000+"秒");
            }

            @Override
            public void onFinish() {
                if (binding == null) return;
                // Clickability was turned off when the code was sent, and restoring it here is
                // what allows another request.
                binding.getCodeTv.setClickable(true);
                binding.getCodeTv.setText("获取");
            }
        };
        countDownTimer.start();
    }

    private void initAgreeMent() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("我已阅读并同意");
        sb.append(getString(R.string.app_name));
        // Offsets are taken after the app name is appended: with the 7-character prefix and a
        // 4-character name, the link spans offsets 11 to 17.
        int userStart = sb.length();
        sb.append("《用户协议》");
        int userEnd = sb.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the joining character, out
        // of the link and colour spans.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Without a connection the page is not opened, and a toast asks the user to check
                // the network.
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
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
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
                // Each address is replaced only when the reply has a non-empty value for its key;
                // a missing key or a failed request keeps the defaults.
                String privacyUrl = settingsResponse.get("agreement_privacy_url");
                String Protocol = settingsResponse.get("agreement_user_url");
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
            // The view's selected state serves as the agreement checkbox and flips on each tap;
            // the login button reads it.
            binding.agreeCheck.setSelected(!binding.agreeCheck.isSelected());
        });
        binding.accountLoginTv.setOnClickListener(view -> {
            NavController controller = Navigation.findNavController(view);
            controller.navigate(R.id.action_phoneLoginFragment_to_pswLoginFragment);
        });
        binding.getCodeTv.setOnClickListener(view -> {
            if (TextUtils.isEmpty(binding.phoneEdit.getText())){
                ToastUtils.show("请输入手机号");
                return;
            }
            // Only the length is checked: the number must be exactly 11 characters, and the
            // characters themselves are not examined.
            if (binding.phoneEdit.getText().toString().length() != 11){
                ToastUtils.show("请输入正确手机号");
                return;
            }

            HttpEngine.sendSmsCode(binding.phoneEdit.getText().toString(), new MyObserver<Map<String,Object>>(requireActivity()) {
                @Override
                public void onFail(String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void onSuccess(Map<String, Object> map) {
                    ToastUtils.show("发送成功");
                    // The button is disabled only after the server accepts the request, so a
                    // failed send can be retried at once.
                    binding.getCodeTv.setClickable(false);
                    startCountDown();
                }
            });
        });

        binding.loginTv.setOnClickListener(view -> {
            if (TextUtils.isEmpty(binding.phoneEdit.getText().toString())){
                ToastUtils.show("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(binding.codeEdit.getText().toString())){
                ToastUtils.show("请输入验证码");
                return;
            }
            // Checks run in the order phone, code, agreement, and the first one that fails shows
            // its toast and stops the request.
            if (!binding.agreeCheck.isSelected()){
                ToastUtils.show("请同意相关用户协议");
                return;
            }
            // The channel read from the application is sent along with the phone number and code.
            HttpEngine.mobileLogin(binding.phoneEdit.getText().toString(), binding.codeEdit.getText().toString(), WalleChannelReader.getChannel(requireActivity().getApplication()), new MyObserver<AuthResponse>(requireActivity()) {
                @Override
                public void onSuccess(AuthResponse authResponse) {
                    ToastUtils.show("登陆成功");
                    // The session is saved before the event is posted, so listeners that read
                    // SPUtils on the event find the new values.
                    saveLoginUser(authResponse);
                    EventBus.getDefault().post(authResponse);
                    // Finishing the host activity closes the whole login flow, not just this
                    // fragment.
                    requireActivity().finish();
                }

                @Override
                public void onFail(String msg) {
                    ToastUtils.show(msg);
                }
            });
        });
    }

    private void saveLoginUser(AuthResponse response) {
        SPUtils.setHasLogin(requireActivity(),true);
        SPUtils.setAccessToken(requireActivity(),response.getToken());
        // The user id is narrowed to int, and the VIP flag is stored as 1 or 0 together with its
        // due time.
        SPUtils.setUid(requireActivity(),(int) response.getUser_id());
        SPUtils.setVip(requireActivity(),response.isVip() ? 1:0,response.getVip_due_time());
    }
}
