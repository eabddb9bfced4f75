/*
 * Shows a general two-button message dialog whose title, body and button labels come from setters
 * called before the dialog builds its content. initView looks up the views and routes both buttons
 * to DialogClickListener. initData then copies the stored strings into the views and, when no
 * cancel label is given, collapses the dialog to a single confirm button. Neither button dismisses
 * the dialog here, so the listener decides what happens next.
 */
package com.rallalio.mycompress.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.base.BaseDialog;

public class CustomerDialog extends BaseDialog {

    private String content, title, cancelName, sureName;
    private TextView tvTitle, cancelButton, sureButton, tvContent;
    private View buttonDivider;
    private Guideline buttonGuideline;
    private DialogClickListener dialogClickListener;


    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCancelName() {
        return cancelName;
    }

    public void setCancelName(String cancelName) {
        this.cancelName = cancelName;
    }

    public String getSureName() {
        return sureName;
    }

    public void setSureName(String sureName) {
        this.sureName = sureName;
    }

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_customer;
    }

    @Override
    protected void initView(View view) {
        tvTitle = view.findViewById(R.id.title);
        tvContent = view.findViewById(R.id.tvContent);
        cancelButton = view.findViewById(R.id.cancelButton);
        sureButton = view.findViewById(R.id.sureButton);
        buttonDivider = view.findViewById(R.id.vButtonDivider);
        buttonGuideline = view.findViewById(R.id.guideline);
        // Clicks made while no listener is set are ignored.
        cancelButton.setOnClickListener(v -> {
            if (dialogClickListener != null) {
                dialogClickListener.cancelClick();
            }
        });
        sureButton.setOnClickListener(v -> {
            if (dialogClickListener != null) {
                dialogClickListener.sureClick();
            }
        });
    }

    @Override
    protected void initData() {

        // The title is optional: without a setTitle call, the layout's own title text stays.
        if (title != null && tvTitle != null)
            tvTitle.setText(title);
        tvContent.setText(getContent());
        sureButton.setText(getSureName());
        // A null or empty cancel name hides cancel and its divider and moves the guideline to 0
        // percent of the parent, so views constrained to it start at the leading edge.
        if (TextUtils.isEmpty(getCancelName())) {
            cancelButton.setVisibility(View.GONE);
            if (buttonDivider != null) {
                buttonDivider.setVisibility(View.GONE);
            }
            if (buttonGuideline != null) {
                buttonGuideline.setGuidelinePercent(0f);
            }
        } else {
            cancelButton.setText(getCancelName());
        }
    }

    public interface DialogClickListener {
        void cancelClick();
        void sureClick();
    }
}
