/*
 * Asks the user to confirm deleting the file or folder at the path given to the constructor.
 * Cancel dismisses the dialog. Confirm calls FileUtils.DeleteFolder and reports success through
 * DeleteCompleteCallback, or shows a failure toast.
 */
package com.rallalio.mycompress.dialog;

import android.view.View;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mylibrary.base.BaseDialog;
import com.rallalio.mylibrary.util.ToastUtils;

/**
 * 删除dialog
 */
public class DeleteDialog extends BaseDialog {

    private TextView cancelButton, sureButton;
    private DeleteCompleteCallback deleteCompleteCallback;
    private String filePath;

    public DeleteDialog(String filePath){
        this.filePath = filePath;
    }


    public void setDeleteCompleteCallback(DeleteCompleteCallback deleteCompleteCallback) {
        this.deleteCompleteCallback = deleteCompleteCallback;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_delete;
    }

    @Override
    protected void initView(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
    }

    @Override
    protected void initData() {
        cancelButton.setOnClickListener(view -> dismissAllowingStateLoss());
        sureButton.setOnClickListener(view -> {
            // Without a callback the confirm button does nothing, not even the deletion. On
            // success the dialog stays open unless the callback dismisses it.
            if (deleteCompleteCallback != null) {

                if (FileUtils.DeleteFolder(filePath)) {
                    deleteCompleteCallback.deleteComplete();
                } else {
                    ToastUtils.show("删除失败");
                }

            }
        });
    }


    public interface DeleteCompleteCallback {
        void deleteComplete();
    }

}
