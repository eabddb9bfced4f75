/*
 * Gates app use behind agreement to the user agreement and privacy policy, tracked as an integer
 * version through SPUtils. A caller checks needed and, when it is true, calls show with the work
 * to run after agreement. The dialog text carries two tappable links, each opening H5Activity with
 * a title and a page address. Agreeing stores VERSION, so needed stays false until VERSION is
 * raised.
 */
package com.rallalio.mycompress.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.rallalio.mycompress.H5Activity;
import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.util.SPUtils;

/**
 * 用户协议与隐私政策同意弹窗 / Consent dialog for the user agreement and privacy policy.
 *
 * <p>用户拒绝时关闭当前页面。</p>
 * <p>Refusal finishes the calling activity.</p>
 */
public final class ConsentGate {

    private static final String HOST = "https://agreements.example";
    public static final String URL_USER_AGREEMENT = HOST + "/agreement/user.html";
    public static final String URL_PRIVACY_POLICY = HOST + "/agreement/privacy.html";
    public static final String URL_VIP_AGREEMENT = HOST + "/agreement/vip.html";
    /** 当前协议版本；已同意版本低于此值时需重新同意。 */
    private static final int VERSION = 1;

    private ConsentGate() {
    }

    public static boolean needed(Context context) {
        // With VERSION 1, a stored 0 gives true and a stored 1 gives false; any stored value above
        // VERSION also gives false.
        return SPUtils.getAgreedPrivacyVersion(context) < VERSION;
    }

    public static void show(FragmentActivity activity, Runnable onAgreed) {
        UserAgreementDialog dialog = new UserAgreementDialog(buildText(activity),
                new UserAgreementDialog.OnClickListener() {
                    @Override
                    public void cancelClick() {
                        activity.finish();
                    }

                    @Override
                    public void sureClick() {
                        // The version is saved before onAgreed runs, so anything in onAgreed that
                        // calls needed already sees false.
                        SPUtils.setAgreedPrivacyVersion(activity, VERSION);
                        onAgreed.run();
                    }
                });
        // The dialog is added under the tag consent. commitAllowingStateLoss lets the commit go
        // through even after the activity has saved its state, in which case the dialog can be
        // lost if that saved state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, "consent")
                .commitAllowingStateLoss();
    }

    private static CharSequence buildText(FragmentActivity activity) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(activity.getString(R.string.consent_intro));
        appendLink(activity, ssb, R.string.consent_user_agreement,
                R.string.agreement_title_user, URL_USER_AGREEMENT);
        ssb.append(activity.getString(R.string.consent_and));
        appendLink(activity, ssb, R.string.consent_privacy_policy,
                R.string.agreement_title_privacy, URL_PRIVACY_POLICY);
        ssb.append(activity.getString(R.string.consent_outro));
        return ssb;
    }

    private static void appendLink(FragmentActivity activity, SpannableStringBuilder ssb,
                                   int labelRes, int titleRes, String url) {
        // start and end bracket only the label just appended. For example, a builder of length 12
        // and a 4-character label give the span 12 to 16.
        int start = ssb.length();
        ssb.append(activity.getString(labelRes));
        int end = ssb.length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5Activity.startH5Activity(activity, activity.getString(titleRes), url);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans are exclusive at each end, so text that buildText appends afterwards extends
        // neither the link nor its color.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.app_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
