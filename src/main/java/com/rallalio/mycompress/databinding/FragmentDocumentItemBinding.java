/*
 * Binds one row of the fragment_document_item layout: a ConstraintLayout root with two ImageViews
 * and two TextViews. All four children are required. bind checks them in declaration order and
 * fails on the first one that is absent, so a returned instance always holds four non-null views.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

public final class FragmentDocumentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and non-null once bind returns, because the constructor is
   * private and is reached only after every lookup succeeded.
   */
  @NonNull
  public final ImageView imgFileIcon;

  @NonNull
  public final ImageView imgSelected;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView tvSizeAndTime;

  private FragmentDocumentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgFileIcon, @NonNull ImageView imgSelected, @NonNull TextView textName,
      @NonNull TextView tvSizeAndTime) {
    this.rootView = rootView;
    this.imgFileIcon = imgFileIcon;
    this.imgSelected = imgSelected;
    this.textName = textName;
    this.tvSizeAndTime = tvSizeAndTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the row layout parameters suited to
    // the parent without inserting it; only the attachToParent flag decides whether addView runs.
    View root = inflater.inflate(R.layout.fragment_document_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDocumentItemBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before each lookup, so whichever check breaks first leaves its own ID
    // behind; if imgFileIcon and imgSelected are present but textName is missing, the exception
    // names the textName resource.
    missingId: {
      id = R.id.imgFileIcon;
      ImageView imgFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgFileIcon == null) {
        break missingId;
      }

      id = R.id.imgSelected;
      ImageView imgSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.tvSizeAndTime;
      TextView tvSizeAndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeAndTime == null) {
        break missingId;
      }

      return new FragmentDocumentItemBinding((ConstraintLayout) rootView, imgFileIcon, imgSelected,
          textName, tvSizeAndTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
