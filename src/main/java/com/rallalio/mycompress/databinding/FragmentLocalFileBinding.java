/*
 * Binds the fragment_local_file layout: a ConstraintLayout root with a LinearLayout
 * filePathLayout, the TextViews idEmptyView and tvNowFilePath, and the ListView idFileListView.
 * Both inflate overloads end in bind. bind resolves those four children by resource ID before the
 * private constructor stores them.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

public final class FragmentLocalFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout filePathLayout;

  /**
   * Field names are the camel-case forms of the resource IDs, so idEmptyView is bound from
   * R.id.id_empty_view and idFileListView from R.id.id_file_list_view.
   */
  @NonNull
  public final TextView idEmptyView;

  @NonNull
  public final ListView idFileListView;

  @NonNull
  public final TextView tvNowFilePath;

  private FragmentLocalFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout filePathLayout, @NonNull TextView idEmptyView,
      @NonNull ListView idFileListView, @NonNull TextView tvNowFilePath) {
    this.rootView = rootView;
    this.filePathLayout = filePathLayout;
    this.idEmptyView = idEmptyView;
    this.idFileListView = idFileListView;
    this.tvNowFilePath = tvNowFilePath;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no layout
    // parameters taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_local_file, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null, since the annotation
      // allows null but addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filePathLayout;
      LinearLayout filePathLayout = ViewBindings.findChildViewById(rootView, id);
      if (filePathLayout == null) {
        break missingId;
      }

      id = R.id.id_empty_view;
      TextView idEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (idEmptyView == null) {
        break missingId;
      }

      id = R.id.id_file_list_view;
      ListView idFileListView = ViewBindings.findChildViewById(rootView, id);
      if (idFileListView == null) {
        break missingId;
      }

      id = R.id.tvNowFilePath;
      TextView tvNowFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvNowFilePath == null) {
        break missingId;
      }

      return new FragmentLocalFileBinding((ConstraintLayout) rootView, filePathLayout, idEmptyView,
          idFileListView, tvNowFilePath);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null; a root that
    // lacks only tvNowFilePath gets here after the first three lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
