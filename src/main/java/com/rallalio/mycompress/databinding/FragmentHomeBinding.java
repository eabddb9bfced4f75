/*
 * Binds the fragment_home layout: a ConstraintLayout root holding a TextView called
 * compressButton, a FragmentContainerView, a RecyclerView and a nested ConstraintLayout toolbar.
 * The inflate overloads produce the view tree, and bind resolves those four children by ID. As a
 * result, every instance carries non-null references to all of them.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView compressButton;

  @NonNull
  public final FragmentContainerView container;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Typed as ConstraintLayout here, while the same R.id.toolbar is bound as a LinearLayout in
   * FragmentDecompressLayoutBinding, so the ID value alone does not fix the view type; each layout
   * decides it.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView compressButton, @NonNull FragmentContainerView container,
      @NonNull RecyclerView recyclerview, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.compressButton = compressButton;
    this.container = container;
    this.recyclerview = recyclerview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order compressButton, container, recyclerview, toolbar, and only the
    // first missing one is reported; a layout lacking both container and toolbar fails naming
    // container.
    missingId: {
      id = R.id.compressButton;
      TextView compressButton = ViewBindings.findChildViewById(rootView, id);
      if (compressButton == null) {
        break missingId;
      }

      id = R.id.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentHomeBinding((ConstraintLayout) rootView, compressButton, container,
          recyclerview, toolbar);
    }
    // The label and this local share the name missingId without conflict, because Java keeps
    // statement labels in a separate namespace from variables.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
