/*
 * Lets the user edit a file name prefilled from setEditContent and renames the file at setFilePath
 * through FileUtils.fixFileName. On confirm it rejects blank input, closes the dialog, and then
 * either hands the new path to RenameCompleteCallback or shows a toast when no path comes back.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalio.mycompress.R;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mylibrary.base.BaseDialog;
import com.rallalio.mylibrary.util.ToastUtils;

/**
 * 重命名dialog
 */
public class RenameDialog extends BaseDialog {

    private TextView cancelButton, sureButton;
    private EditText etFileName;
    private RenameCompleteCallback renameCompleteCallback;
    private String filePath, editContent;

    @Override
    protected int getLayout() {
        return R.layout.dialog_rename;
    }

    @Override
    protected void initView(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
        etFileName = view.findViewById(R.id.etFileName);
    }

    public void setRenameCompleteCallback(RenameCompleteCallback renameCompleteCallback) {
        this.renameCompleteCallback = renameCompleteCallback;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEditContent(String editContent) {
        this.editContent = editContent;
    }

    @Override
    protected void initData() {
        etFileName.setText(editContent);
        cancelButton.setOnClickListener(view -> dismissAllowingStateLoss());
        sureButton.setOnClickListener(view -> {
            // Blankness is judged on the trimmed text, so input of only spaces is rejected and the
            // dialog stays open. The name passed on below is untrimmed, so " a " keeps its spaces.
            if (TextUtils.isEmpty(etFileName.getText().toString().trim())) {
                Toast.makeText(requireActivity(), "文件名不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            String newPath = FileUtils.fixFileName(filePath, etFileName.getText().toString());
            dismissAllowingStateLoss();
            // A null or empty newPath is the failure signal from fixFileName.
            if (!TextUtils.isEmpty(newPath)) {
                renameCompleteCallback.renameComplete(newPath);
            } else {
                ToastUtils.show("文件名已存在,或修改失败！");
            }
        });
    }


    public interface RenameCompleteCallback {
        void renameComplete(String newPath);
    }

}
