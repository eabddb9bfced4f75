package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

/**
 * Binding for fragment_my_file_de_compress: the current-path bar and the file list below it.
 */
public final class FragmentMyFileDeCompressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout pathLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView tvNowFilePath;

  private FragmentMyFileDeCompressBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout pathLayout, @NonNull RecyclerView recyclerview,
      @NonNull TextView tvNowFilePath) {
    this.rootView = rootView;
    this.pathLayout = pathLayout;
    this.recyclerview = recyclerview;
    this.tvNowFilePath = tvNowFilePath;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyFileDeCompressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyFileDeCompressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the root is attached separately below. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_my_file_de_compress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyFileDeCompressBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first view not found.
    missingId: {
      id = R.id.pathLayout;
      LinearLayout pathLayout = ViewBindings.findChildViewById(rootView, id);
      if (pathLayout == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.tvNowFilePath;
      TextView tvNowFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvNowFilePath == null) {
        break missingId;
      }

      // The root of fragment_my_file_de_compress must be a ConstraintLayout, or this cast throws.
      return new FragmentMyFileDeCompressBinding((ConstraintLayout) rootView, pathLayout,
          recyclerview, tvNowFilePath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
