/*
 * Shows the dialog_vip_detain layout with two buttons and forwards their clicks to
 * MyDialogClickInterface: the cancel button calls leftButtonClick and the sure button calls
 * rightButtonClick.
 */
package com.rallalio.mycompress.dialog;

import android.view.View;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class NoPayDialog extends BaseDialog {

    private TextView cancelButton, sureButton;
    private MyDialogClickInterface dialogClickInterface;

    public void setDialogClickInterface(MyDialogClickInterface dialogClickInterface) {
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
    }

    @Override
    protected void initData() {
        // Neither handler dismisses the dialog, and both do nothing without a listener, so the
        // listener is responsible for closing it.
        cancelButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                dialogClickInterface.leftButtonClick();
            }
        });
        sureButton.setOnClickListener(view -> {
            if (dialogClickInterface != null) {
                dialogClickInterface.rightButtonClick();
            }
        });
    }


    public interface MyDialogClickInterface {
        void leftButtonClick();

        void rightButtonClick();
    }
}
