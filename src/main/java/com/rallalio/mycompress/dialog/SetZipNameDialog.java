/*
 * Collects the settings for a new archive (a name, an optional password, a split size and a level)
 * and hands them to a RenameCompleteCallback. Callers set the callback and the prefilled name
 * before the dialog is shown. initView binds the views, and initData wires the option rows and
 * buttons. selectLevel and selectSplit keep the level and splitSize fields in step with the
 * highlighted option, and the sure button reads those fields when it fires.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class SetZipNameDialog extends BaseDialog {

    private TextView cancelButton,sureButton;

    private EditText etFileName,etPassword;

    private RenameCompleteCallback renameCompleteCallback;

    private String filePath;

    /**
     * Prefill for the name field; it is read once in initData, so it must be set before that runs.
     */
    private String editContent;

    /**
     * Split size in bytes passed to the callback; 0 belongs to the splitNone option and is the
     * starting value.
     */
    private long splitSize = 0;
    /**
     * Value passed to the callback; the option views only ever choose 0, 5 or 9, and initData
     * resets it to 5.
     */
    private int level = 5;

    /**
     * Bytes per mebibyte, 1048576, so 50 * MB is 52428800 bytes.
     */
    private static final long MB = 1024 * 1024;

    private TextView splitNone, split5, split10, split50, split100;
    private TextView levelStore, levelNormal, levelMax;

    @Override
    protected int getLayout() {
        return R.layout.dialog_set_zip_name;
    }

    @Override
    protected void initView(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
        etFileName = view.findViewById(R.id.etFileName);
        etPassword = view.findViewById(R.id.etPassword);
        splitNone = view.findViewById(R.id.splitNone);
        split5 = view.findViewById(R.id.split5);
        split10 = view.findViewById(R.id.split10);
        split50 = view.findViewById(R.id.split50);
        split100 = view.findViewById(R.id.split100);
        levelStore = view.findViewById(R.id.levelStore);
        levelNormal = view.findViewById(R.id.levelNormal);
        levelMax = view.findViewById(R.id.levelMax);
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

        levelStore.setOnClickListener(v -> selectLevel(0));
        levelNormal.setOnClickListener(v -> selectLevel(5));
        levelMax.setOnClickListener(v -> selectLevel(9));
        // Setting the defaults through the helpers, not just the fields, also paints the matching
        // option as selected.
        selectLevel(5);

        splitNone.setOnClickListener(v -> selectSplit(0));
        split5.setOnClickListener(v -> selectSplit(5 * MB));
        split10.setOnClickListener(v -> selectSplit(10 * MB));
        split50.setOnClickListener(v -> selectSplit(50 * MB));
        split100.setOnClickListener(v -> selectSplit(100 * MB));
        selectSplit(0);

        cancelButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });

        sureButton.setOnClickListener(v -> {
            String name = etFileName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(requireActivity(), "压缩名称不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            // A name holding either kind of slash is refused with a toast, so the callback only
            // receives names without path separators.
            if (name.contains("/") || name.contains("\\")) {
                Toast.makeText(requireActivity(), "名称不能包含 / 或 \\", Toast.LENGTH_LONG).show();
                return;
            }
            // Unlike the name, the password is neither trimmed nor required, so an empty string
            // reaches the callback when none is typed.
            String password = etPassword.getText().toString();
            dismissAllowingStateLoss();
            if (renameCompleteCallback != null) {
                renameCompleteCallback.renameComplete(name, password, splitSize, level);
            }
        });
    }

    private void selectLevel(int value) {
        level = value;
        highlight(levelStore, value == 0);
        highlight(levelNormal, value == 5);
        highlight(levelMax, value == 9);
    }

    /**
     * Highlighting uses exact equality with the five preset sizes, so a value outside them is
     * still stored but leaves no option marked.
     */
    private void selectSplit(long value) {
        splitSize = value;
        highlight(splitNone, value == 0);
        highlight(split5, value == 5 * MB);
        highlight(split10, value == 10 * MB);
        highlight(split50, value == 50 * MB);
        highlight(split100, value == 100 * MB);
    }

    private void highlight(TextView tv, boolean selected) {
        tv.setBackgroundResource(selected ? R.drawable.bg_232df_corners : R.drawable.editext_bg_corners);
        tv.setTextColor(selected ? 0xFF232DFF : 0xFF666666);
    }

    public interface RenameCompleteCallback {
        void renameComplete(String name, String password, long splitSize, int level);
    }

}
