/*
 * Wraps the views of the fragment_phone_login layout in typed fields so a screen needs no lookups
 * of its own. Either inflate call builds the view tree and passes its root to bind, which finds
 * each of the seven required children by id and only then calls the private constructor. A screen
 * may also call bind directly on a tree it already has. The fields never change after that, and
 * getRoot returns the tree to display.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalio.mycompress.R;

/**
 * Binding for fragment_phone_login. agreeCheck's selected state is the user's consent.
 */
public final class FragmentPhoneLoginBinding implements ViewBinding {
  /**
   * The inflated tree's top view, reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountLoginTv;

  @NonNull
  public final ImageView agreeCheck;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final TextView getCodeTv;

  @NonNull
  public final TextView loginTv;

  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final TextView userTipsTv;

  /**
   * Reached only from bind, after every view has been found, so no field is ever null.
   */
  private FragmentPhoneLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountLoginTv, @NonNull ImageView agreeCheck, @NonNull EditText codeEdit,
      @NonNull TextView getCodeTv, @NonNull TextView loginTv, @NonNull EditText phoneEdit,
      @NonNull TextView userTipsTv) {
    this.rootView = rootView;
    this.accountLoginTv = accountLoginTv;
    this.agreeCheck = agreeCheck;
    this.codeEdit = codeEdit;
    this.getCodeTv = getCodeTv;
    this.loginTv = loginTv;
    this.phoneEdit = phoneEdit;
    this.userTipsTv = userTipsTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root are not applied, and the caller adds the
    // returned root wherever it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the root is attached separately below. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_phone_login, parent, false);
    if (attachToParent) {
      // Done after inflation so the root is added exactly once, carrying the layout params inflate
      // generated from parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneLoginBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, and is read after the block only when one is
    // missing.
    int id;
    // id is set before each lookup, so the exception names the first view not found.
    missingId: {
      id = R.id.accountLoginTv;
      // Looks through the descendants of rootView but not at rootView itself, and yields null when
      // none has the id.
      TextView accountLoginTv = ViewBindings.findChildViewById(rootView, id);
      if (accountLoginTv == null) {
        break missingId;
      }

      id = R.id.agreeCheck;
      ImageView agreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheck == null) {
        break missingId;
      }

      id = R.id.codeEdit;
      EditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      id = R.id.getCodeTv;
      TextView getCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (getCodeTv == null) {
        break missingId;
      }

      id = R.id.loginTv;
      TextView loginTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTv == null) {
        break missingId;
      }

      id = R.id.phoneEdit;
      EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.userTipsTv;
      TextView userTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (userTipsTv == null) {
        break missingId;
      }

      // The root of fragment_phone_login must be a ConstraintLayout, or this cast throws.
      return new FragmentPhoneLoginBinding((ConstraintLayout) rootView, accountLoginTv, agreeCheck,
          codeEdit, getCodeTv, loginTv, phoneEdit, userTipsTv);
    }
    // Turns the int id into its full resource name, ending in id/codeEdit for example, so the
    // message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than binding a null, keeps the @NonNull promise of every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
