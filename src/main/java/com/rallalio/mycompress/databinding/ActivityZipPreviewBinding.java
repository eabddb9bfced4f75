package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

/**
 * Binding for activity_zip_preview: the included title_bar, the entry list and the two bottom
 * buttons.
 */
public final class ActivityZipPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TitleBarBinding toolbar;

  @NonNull
  public final TextView tvMerge;

  @NonNull
  public final TextView tvUnzip;

  private ActivityZipPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerview, @NonNull TitleBarBinding toolbar,
      @NonNull TextView tvMerge, @NonNull TextView tvUnzip) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.toolbar = toolbar;
    this.tvMerge = tvMerge;
    this.tvUnzip = tvUnzip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZipPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZipPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the root is attached separately below. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_zip_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZipPreviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first view not found.
    // An include is found as a plain View and then bound with its own binding class.
    missingId: {
      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      TitleBarBinding binding_toolbar = TitleBarBinding.bind(toolbar);

      id = R.id.tvMerge;
      TextView tvMerge = ViewBindings.findChildViewById(rootView, id);
      if (tvMerge == null) {
        break missingId;
      }

      id = R.id.tvUnzip;
      TextView tvUnzip = ViewBindings.findChildViewById(rootView, id);
      if (tvUnzip == null) {
        break missingId;
      }

      // The root of activity_zip_preview must be a ConstraintLayout, or this cast throws.
      return new ActivityZipPreviewBinding((ConstraintLayout) rootView, recyclerview,
          binding_toolbar, tvMerge, tvUnzip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
