/*
 * Holds typed references to the seven child views of the fragment_decompress_layout resource, plus
 * its ConstraintLayout root. Callers either inflate the layout through one of the inflate
 * overloads or pass an already inflated view to bind. Both paths end in bind, which looks up every
 * child by resource ID and then either builds the holder or throws. getRoot returns the top view
 * for whoever displays the layout.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

public final class FragmentDecompressLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etFileName;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvPickOther;

  @NonNull
  public final TextView tvScanTip;

  @NonNull
  public final TextView tvSearch;

  private FragmentDecompressLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etFileName, @NonNull RecyclerView recyclerview,
      @NonNull LinearLayout searchLayout, @NonNull LinearLayout toolbar,
      @NonNull TextView tvPickOther, @NonNull TextView tvScanTip, @NonNull TextView tvSearch) {
    this.rootView = rootView;
    this.etFileName = etFileName;
    this.recyclerview = recyclerview;
    this.searchLayout = searchLayout;
    this.toolbar = toolbar;
    this.tvPickOther = tvPickOther;
    this.tvScanTip = tvScanTip;
    this.tvSearch = tvSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDecompressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root gets no layout parameters
    // from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDecompressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters suited to it, while
    // attachToRoot stays false and attaching is decided below; with attachToParent true the parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_decompress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDecompressLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // that was not found; for example, if etFileName and recyclerview resolve but searchLayout
    // does not, the exception names the searchLayout ID and the last four lookups never run.
    missingId: {
      id = R.id.etFileName;
      EditText etFileName = ViewBindings.findChildViewById(rootView, id);
      if (etFileName == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPickOther;
      TextView tvPickOther = ViewBindings.findChildViewById(rootView, id);
      if (tvPickOther == null) {
        break missingId;
      }

      id = R.id.tvScanTip;
      TextView tvScanTip = ViewBindings.findChildViewById(rootView, id);
      if (tvScanTip == null) {
        break missingId;
      }

      id = R.id.tvSearch;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new FragmentDecompressLayoutBinding((ConstraintLayout) rootView, etFileName,
          recyclerview, searchLayout, toolbar, tvPickOther, tvScanTip, tvSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
