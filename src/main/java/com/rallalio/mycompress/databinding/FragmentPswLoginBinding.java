/*
 * Binds the six required children of the fragment_psw_login layout, and its ConstraintLayout root,
 * to final fields. inflate creates the tree from the layout and hands its root to bind. bind looks
 * each view up by id in a fixed order, stops with an exception at the first absent one, and
 * otherwise builds the binding through the private constructor. getRoot gives the tree a fragment
 * returns as its view.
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
 * Binding for fragment_psw_login. agreeCheck's selected state is the user's consent.
 */
public final class FragmentPswLoginBinding implements ViewBinding {
  /**
   * Kept private, so callers reach the root only through getRoot, whose return type lets them use
   * it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView agreeCheck;

  @NonNull
  public final TextView loginTv;

  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final EditText pswEdit;

  @NonNull
  public final TextView userTipsTv;

  @NonNull
  public final TextView yzmLoginTv;

  /**
   * Only bind calls this, passing views it has already checked for null.
   */
  private FragmentPswLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView agreeCheck,
      @NonNull TextView loginTv, @NonNull EditText phoneEdit, @NonNull EditText pswEdit,
      @NonNull TextView userTipsTv, @NonNull TextView yzmLoginTv) {
    this.rootView = rootView;
    this.agreeCheck = agreeCheck;
    this.loginTv = loginTv;
    this.phoneEdit = phoneEdit;
    this.pswEdit = pswEdit;
    this.userTipsTv = userTipsTv;
    this.yzmLoginTv = yzmLoginTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPswLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates detached, and the caller adds the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPswLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the root is attached separately below. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_psw_login, parent, false);
    if (attachToParent) {
      // addView uses the layout params inflate generated from parent, since inflate was told not
      // to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPswLoginBinding bind(@NonNull View rootView) {
    // Left holding the id of the failed lookup when control falls out of the labelled block.
    int id;
    // id is set before each lookup, so the exception names the first view not found.
    missingId: {
      id = R.id.agreeCheck;
      // A child with the right id but another view type makes this assignment throw
      // ClassCastException instead of reaching the null check.
      ImageView agreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheck == null) {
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

      id = R.id.pswEdit;
      EditText pswEdit = ViewBindings.findChildViewById(rootView, id);
      if (pswEdit == null) {
        break missingId;
      }

      id = R.id.userTipsTv;
      TextView userTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (userTipsTv == null) {
        break missingId;
      }

      id = R.id.yzmLoginTv;
      TextView yzmLoginTv = ViewBindings.findChildViewById(rootView, id);
      if (yzmLoginTv == null) {
        break missingId;
      }

      // The root of fragment_psw_login must be a ConstraintLayout, or this cast throws.
      return new FragmentPswLoginBinding((ConstraintLayout) rootView, agreeCheck, loginTv,
          phoneEdit, pswEdit, userTipsTv, yzmLoginTv);
    }
    // getResourceName gives the id's full name for the message, and it only runs on failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
