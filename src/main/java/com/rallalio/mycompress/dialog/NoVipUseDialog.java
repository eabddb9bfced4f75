/*
 * Uses the same layout and setters as NoVipTipsDialog and adds a one-time allowance read from
 * SPUtils.isUseOnce. While the allowance is unused, cancel dismisses and calls cancelIsClick. Once
 * it is used, cancel only closes the dialog and the message says the chance is gone.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;
import com.rallalio.mylibrary.util.SPUtils;

public class NoVipUseDialog extends BaseDialog {

    private TextView cancelButton, sureButton, tvContent;
    private DialogClickInterface dialogClickInterface;
    private String cancelText, sureText, contentString;

    public void setDialogClickInterface(DialogClickInterface dialogClickInterface) {
        this.dialogClickInterface = dialogClickInterface;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_vip_detain;
    }

    @Override
    protected void initView(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
        tvContent = view.findViewById(R.id.tvContent);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(sureText)) sureButton.setText(sureText);
        if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(contentString)) tvContent.setText(contentString);
        cancelButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                // Dismissal happens before the check, so when the allowance is used up the dialog
                // still closes but cancelIsClick is skipped.
                dismissAllowingStateLoss();
                if (SPUtils.isUseOnce(requireActivity())) return;
                dialogClickInterface.cancelIsClick();
            }
        });
        sureButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                dialogClickInterface.sureIsClick();
                dismissAllowingStateLoss();
            }
        });
        // Runs after the custom-text lines, so a used allowance overrides any cancel label and
        // message given through the setters. For example, a message set with setContentString is
        // replaced.
        if (SPUtils.isUseOnce(requireActivity())) {
            cancelButton.setText("取消");
            tvContent.setText("一次机会已用完");
        }
    }


    public interface DialogClickInterface {
        void cancelIsClick();

        void sureIsClick();
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }
}
