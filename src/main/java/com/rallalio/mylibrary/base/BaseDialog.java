/*
 * Android calls onCreateView first, which clears the dialog window's background and inflates
 * getLayout() without attaching it. It then calls onViewCreated, which runs initView before
 * initData, so initData can use views already found.
 */
package com.rallalio.mylibrary.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment over a layout: getLayout names it, initView finds its views, then initData fills
 * them and sets the listeners.
 */
public abstract class BaseDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getDialog() is null while the fragment is not shown as a dialog, and the window may be
        // missing too, so both are checked before the background is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected abstract int getLayout();

    protected abstract void initView(View view);

    protected abstract void initData();
}
