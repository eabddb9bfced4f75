package com.rallalio.mylibrary.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.rallalio.mylibrary.R;

/**
 * Fragment whose view is the binding named by its type argument. binding is set from onCreateView
 * until onDestroyView and null outside that span, so late callbacks check it. init runs once the
 * view exists.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {

    protected VB binding;
    private Dialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = BaseActivity.inflateBinding(getClass(), inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected abstract void init();

    protected void showLoadingDialog(int layout) {
        showLoadingDialog(layout, null);
    }

    /**
     * Shows the given layout as a modal dialog; a non-null title goes into its view with id title.
     * Only one loading dialog is shown at a time.
     */
    protected void showLoadingDialog(int layout, String title) {
        dismissDialog();
        if (getActivity() == null || getActivity().isFinishing()) return;
        loadingDialog = new Dialog(requireActivity());
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(false);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView titleView = loadingDialog.findViewById(R.id.title);
        if (title != null && titleView != null) titleView.setText(title);
        loadingDialog.show();
    }

    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        super.onDestroyView();
        binding = null;
    }
}
