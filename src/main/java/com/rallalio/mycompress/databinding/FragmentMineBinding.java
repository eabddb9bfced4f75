/*
 * Binds the fragment_mine layout, whose root is a LinearLayout rather than the ConstraintLayout
 * used by every other binding here. The layout carries twenty-one required children:
 * RelativeLayouts, TextViews, ImageViews, a Material ShapeableImageView and a nested
 * ConstraintLayout. As in the other bindings, both inflate overloads hand the inflated tree to
 * bind. bind resolves each child by resource ID in a fixed order and either builds the holder or
 * throws, naming the first absent view.
 */
package com.rallalio.mycompress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.rallalio.mycompress.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Root stays private; getRoot returns it typed as LinearLayout, so callers get the concrete root
   * type without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout agreementLayout;

  @NonNull
  public final TextView baNumber;

  @NonNull
  public final RelativeLayout customerLayout;

  @NonNull
  public final ImageView imgSlide1;

  @NonNull
  public final ShapeableImageView imgUserIcon;

  @NonNull
  public final ConstraintLayout linkLayout;

  @NonNull
  public final TextView linkTv;

  @NonNull
  public final RelativeLayout loginLayout;

  @NonNull
  public final RelativeLayout mineMyFileLayout;

  @NonNull
  public final RelativeLayout privacyLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout tuiJianLayout;

  @NonNull
  public final ImageView tuiJianSlide;

  @NonNull
  public final TextView tvCustomerService;

  @NonNull
  public final TextView tvExpiresTime;

  @NonNull
  public final TextView tvLoginOut;

  @NonNull
  public final TextView tvLoginState;

  @NonNull
  public final TextView tvVersionName;

  @NonNull
  public final TextView tvVip;

  @NonNull
  public final RelativeLayout vipLayout;

  @NonNull
  public final RelativeLayout zhuxiaozhanghao;

  /**
   * Private, with its argument order matching the field order; bind is its only caller, so every
   * field is set from a lookup that already passed its null check.
   */
  private FragmentMineBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout agreementLayout, @NonNull TextView baNumber,
      @NonNull RelativeLayout customerLayout, @NonNull ImageView imgSlide1,
      @NonNull ShapeableImageView imgUserIcon, @NonNull ConstraintLayout linkLayout,
      @NonNull TextView linkTv, @NonNull RelativeLayout loginLayout,
      @NonNull RelativeLayout mineMyFileLayout, @NonNull RelativeLayout privacyLayout,
      @NonNull TextView title, @NonNull RelativeLayout tuiJianLayout, @NonNull ImageView tuiJianSlide,
      @NonNull TextView tvCustomerService, @NonNull TextView tvExpiresTime,
      @NonNull TextView tvLoginOut, @NonNull TextView tvLoginState, @NonNull TextView tvVersionName,
      @NonNull TextView tvVip, @NonNull RelativeLayout vipLayout,
      @NonNull RelativeLayout zhuxiaozhanghao) {
    this.rootView = rootView;
    this.agreementLayout = agreementLayout;
    this.baNumber = baNumber;
    this.customerLayout = customerLayout;
    this.imgSlide1 = imgSlide1;
    this.imgUserIcon = imgUserIcon;
    this.linkLayout = linkLayout;
    this.linkTv = linkTv;
    this.loginLayout = loginLayout;
    this.mineMyFileLayout = mineMyFileLayout;
    this.privacyLayout = privacyLayout;
    this.title = title;
    this.tuiJianLayout = tuiJianLayout;
    this.tuiJianSlide = tuiJianSlide;
    this.tvCustomerService = tvCustomerService;
    this.tvExpiresTime = tvExpiresTime;
    this.tvLoginOut = tvLoginOut;
    this.tvLoginState = tvLoginState;
    this.tvVersionName = tvVersionName;
    this.tvVip = tvVip;
    this.vipLayout = vipLayout;
    this.zhuxiaozhanghao = zhuxiaozhanghao;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned LinearLayout belongs
    // to no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; the parent only shapes layout parameters, and addView runs
    // below when requested, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the field order from agreement_layout through zhuxiaozhanghao, and id is
    // overwritten before each one, so a break leaves id at the first failing ID; if the first nine
    // resolve but privacy_layout does not, the exception names privacy_layout and the remaining
    // eleven are never searched.
    missingId: {
      // Resource IDs mix snake_case and camelCase, and the field names are their camel-case forms,
      // so agreement_layout binds to agreementLayout while baNumber keeps its name.
      id = R.id.agreement_layout;
      RelativeLayout agreementLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreementLayout == null) {
        break missingId;
      }

      id = R.id.baNumber;
      TextView baNumber = ViewBindings.findChildViewById(rootView, id);
      if (baNumber == null) {
        break missingId;
      }

      id = R.id.customer_layout;
      RelativeLayout customerLayout = ViewBindings.findChildViewById(rootView, id);
      if (customerLayout == null) {
        break missingId;
      }

      id = R.id.imgSlide1;
      ImageView imgSlide1 = ViewBindings.findChildViewById(rootView, id);
      if (imgSlide1 == null) {
        break missingId;
      }

      id = R.id.img_user_icon;
      // The generic lookup result is assigned without a checked cast, so a view of another type
      // under img_user_icon throws ClassCastException here instead of reaching the missing-ID
      // path.
      ShapeableImageView imgUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgUserIcon == null) {
        break missingId;
      }

      id = R.id.linkLayout;
      // Like every lookup here, findChildViewById searches the subtrees of the children of
      // rootView, so the depth of a view in the layout does not matter, and rootView itself is
      // never matched.
      ConstraintLayout linkLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkLayout == null) {
        break missingId;
      }

      id = R.id.linkTv;
      TextView linkTv = ViewBindings.findChildViewById(rootView, id);
      if (linkTv == null) {
        break missingId;
      }

      id = R.id.login_layout;
      RelativeLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.mineMyFileLayout;
      RelativeLayout mineMyFileLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineMyFileLayout == null) {
        break missingId;
      }

      id = R.id.privacy_layout;
      RelativeLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tuiJianLayout;
      RelativeLayout tuiJianLayout = ViewBindings.findChildViewById(rootView, id);
      if (tuiJianLayout == null) {
        break missingId;
      }

      id = R.id.tuiJianSlide;
      ImageView tuiJianSlide = ViewBindings.findChildViewById(rootView, id);
      if (tuiJianSlide == null) {
        break missingId;
      }

      id = R.id.tv_customer_service;
      TextView tvCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerService == null) {
        break missingId;
      }

      id = R.id.tv_expires_time;
      TextView tvExpiresTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiresTime == null) {
        break missingId;
      }

      id = R.id.tvLoginOut;
      TextView tvLoginOut = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginOut == null) {
        break missingId;
      }

      id = R.id.tv_login_state;
      TextView tvLoginState = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginState == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      id = R.id.tv_vip;
      TextView tvVip = ViewBindings.findChildViewById(rootView, id);
      if (tvVip == null) {
        break missingId;
      }

      id = R.id.vip_layout;
      RelativeLayout vipLayout = ViewBindings.findChildViewById(rootView, id);
      if (vipLayout == null) {
        break missingId;
      }

      id = R.id.zhuxiaozhanghao;
      RelativeLayout zhuxiaozhanghao = ViewBindings.findChildViewById(rootView, id);
      if (zhuxiaozhanghao == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null; the LinearLayout cast throws
      // ClassCastException if the bound root has another type.
      return new FragmentMineBinding((LinearLayout) rootView, agreementLayout, baNumber,
          customerLayout, imgSlide1, imgUserIcon, linkLayout, linkTv, loginLayout,
          mineMyFileLayout, privacyLayout, title, tuiJianLayout, tuiJianSlide, tvCustomerService,
          tvExpiresTime, tvLoginOut, tvLoginState, tvVersionName, tvVip, vipLayout,
          zhuxiaozhanghao);
    }
    // getResourceName converts the remembered id to its package:type/entry name, so the message
    // names the view rather than printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
