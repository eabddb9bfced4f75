/*
 * A self-hiding ad slot: it builds a full-size image with a small close button on top, starts
 * fetching ads for its position as soon as it is constructed, and becomes visible only when a load
 * returns at least one ad. Tapping the image opens the first ad as a web link or an app-store
 * listing and reports a click only if an activity actually started; a successful load reports an
 * impression. The current ad sits in a field shared by the load callback and the click handler.
 * loadDialogAd drops one into any parent as a square in its bottom-end corner.
 */
package com.rallalio.mycompress.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallalio.mycompress.App;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.net.ApiService;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.bean.v2.AdItem;
import com.rallalio.mylibrary.channel.WalleChannelReader;
import com.rallalio.mylibrary.net.observer.BaseObserver;

import java.util.List;

public class AdView extends FrameLayout {

    private ImageView icon;
    private ImageView close;

    /**
     * Ad shown now; null until a load succeeds, so taps before then do nothing.
     */
    private AdItem entity;

    /**
     * Placement key sent with the ad request; stays "dialog" when the view is built from code
     * without attributes.
     */
    private String position = "dialog";

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
            // An unset type attribute falls back to 2, which maps to "dialog".
            int type = a.getInt(R.styleable.AdView_type, 2);
            position = toPosition(type);
            a.recycle();
        }
        init();
        // Hidden from the start; only a successful load makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Maps the XML type to a placement name: 1 is splash, 3 is banner, and any other value,
     * including the default 2, is dialog.
     */
    private static String toPosition(int type) {
        return switch (type) {
            case 1 -> "splash";
            case 3 -> "banner";
            default -> "dialog";
        };
    }

    private void init() {
        icon = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(params);
        addView(icon);

        close = new ImageView(getContext());
        // The close button is a 20 dp square in the top-end corner, over the full-size image.
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(DeviceUtils.dip2px(20), DeviceUtils.dip2px(20));
        closeLp.gravity = Gravity.END;
        close.setImageResource(R.mipmap.ad_close);
        close.setLayoutParams(closeLp);
        addView(close);

        icon.setOnClickListener(v -> {
            // The field is read once so the handler works on one ad even if a later load replaces
            // it.
            AdItem item = entity;
            if (item == null) return;
            if (openAction(item)) {
                report(item, "click");
            }
        });
        // Closing only hides the view; the ad stays in entity and no event is reported.
        close.setOnClickListener(v -> setVisibility(View.GONE));
        loadAd();
    }

    private boolean openAction(AdItem entity) {
        if (TextUtils.isEmpty(entity.getUrl())) return false;
        Uri uri;
        if ("web".equals(entity.getAction())) {
            uri = Uri.parse(entity.getUrl());
        } else if ("market".equals(entity.getAction())) {
            uri = Uri.parse("market://details?id=" + entity.getUrl());
        } else {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an activity from a context that may not be an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadAd() {
        HttpEngine.getAds(position, new BaseObserver<ApiService.AdsResponse>() {
            @Override
            public void onSuccess(ApiService.AdsResponse data) {
                // A null response, null list or empty list leaves the view hidden; otherwise only
                // the first ad is used.
                List<AdItem> list = data == null ? null : data.getData();
                if (list == null || list.isEmpty()) return;
                entity = list.get(0);
                Glide.with(App.getInstance()).load(entity.getImage()).into(icon);
                // The view is shown and the impression reported as soon as the image request
                // starts, not once the image has arrived.
                setVisibility(View.VISIBLE);
                report(entity, "impression");
            }

            @Override
            public void onFail(String msg) {
                // 加载失败时忽略
            }
        });
    }

    /**
     * Sends the event with the ad's own position rather than this view's, plus the channel from
     * WalleChannelReader; both outcomes are ignored, so reporting never changes the UI.
     */
    private void report(AdItem item, String event) {
        HttpEngine.reportAd(item.getId(), event, item.getPosition(), WalleChannelReader.getChannel(App.getInstance()), new BaseObserver<Void>() {
            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    public static void loadDialogAd(Context context, ViewGroup layout) {
        loadDialogAd(context, layout, 80, 180);
    }

    /**
     * Builds a square ad mWidth dp wide, anchored bottom-end and lifted marginBottom dp; the short
     * overload uses an 80 dp square 180 dp up. Without attributes the view asks for "dialog" ads.
     */
    public static void loadDialogAd(Context context, ViewGroup layout, int mWidth, int marginBottom) {
        AdView adView = new AdView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DeviceUtils.dip2px(mWidth), DeviceUtils.dip2px(mWidth));
        layoutParams.bottomMargin = DeviceUtils.dip2px(marginBottom);
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        adView.setLayoutParams(layoutParams);
        // Loading already began in the constructor, so the view appears on its own once an ad
        // arrives.
        layout.addView(adView);
    }
}
