/*
 * Asks for a password and passes it to a PasswordCallback when the sure button is pressed; the
 * cancel button just closes the dialog.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class ZipPasswordDialog extends BaseDialog {

    private TextView cancelButton,sureButton;

    private EditText etPassword;

    private PasswordCallback callback;

    @Override
    protected int getLayout() {
        return R.layout.dialog_zip_password;
    }

    @Override
    protected void initView(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
        etPassword = view.findViewById(R.id.etPassword);
    }

    public void setPasswordCallback(PasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        cancelButton.setOnClickListener(v -> dismissAllowingStateLoss());

        sureButton.setOnClickListener(v -> {
            // The text is not trimmed, so a password of only spaces is accepted, while an empty
            // field is refused with a toast and the dialog stays open.
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(requireActivity(), "密码不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            dismissAllowingStateLoss();
            // With no callback set, a valid password simply closes the dialog.
            if (callback != null) {
                callback.onPassword(password);
            }
        });
    }

    public interface PasswordCallback {
        void onPassword(String password);
    }
}
