/*
 * Modal dialog that shows caller-supplied text with clickable links and reports the user's choice
 * through OnClickListener. The text and listener come in through the constructor and are applied
 * in initView and initData.
 */
package com.rallalio.mycompress.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class UserAgreementDialog extends BaseDialog {
    private TextView tvContent;
    private OnClickListener onClickListener;
    private TextView cancel, sure;
    private CharSequence showContent;

    public UserAgreementDialog(CharSequence showContent, OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.showContent = showContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close it, so the only ways out are the two
        // buttons.
        setCancelable(false);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_user_agreement;
    }

    @Override
    protected void initView(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        cancel = view.findViewById(R.id.tv_cancel);
        sure = view.findViewById(R.id.tv_sure);

        tvContent.setText(showContent);
        // Without LinkMovementMethod, any ClickableSpan in the content would be drawn but would
        // not respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        cancel.setOnClickListener(v -> {
            // Each button dismisses first and then calls the listener, which must not be null.
            dismiss();
            onClickListener.cancelClick();
        });

        sure.setOnClickListener(v -> {
            dismiss();
            onClickListener.sureClick();
        });
    }

    public interface OnClickListener {
        void cancelClick();

        void sureClick();
    }
}
