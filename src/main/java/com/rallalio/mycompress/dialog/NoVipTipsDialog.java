/*
 * Shows the dialog_vip_detain layout with optional custom button labels and message, which must be
 * set through the setters before initData runs. Both buttons report their clicks through
 * DialogClickInterface.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class NoVipTipsDialog extends BaseDialog {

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
        // A null or empty string keeps the layout's default text, so only the pieces that were set
        // replace it.
        if (!TextUtils.isEmpty(sureText)) sureButton.setText(sureText);
        if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(contentString)) tvContent.setText(contentString);
        // Cancel always dismisses, after notifying the listener if one is set.
        cancelButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                dialogClickInterface.cancelIsClick();
            }
            dismissAllowingStateLoss();
        });
        // Sure dismisses only when a listener is set; with none, the click leaves the dialog open.
        sureButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                dialogClickInterface.sureIsClick();
                dismissAllowingStateLoss();
            }
        });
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
