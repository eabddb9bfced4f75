package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rallalio.mycompress.R;

/**
 * Binding for activity_login. The layout's only child is the login NavHostFragment, which is a
 * fragment, not a view, so this binding holds just the root.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityLoginBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the root is attached separately below. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // There are no child views to look up, only the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root of activity_login must be a FrameLayout, or this cast throws.
    return new ActivityLoginBinding((FrameLayout) rootView);
  }
}
