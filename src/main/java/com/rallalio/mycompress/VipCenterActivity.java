/*
 * VIP purchase screen. It loads the package list and the allowed payment methods, lets the user
 * pick a package and Alipay or WeChat, creates an order on the server and launches payment through
 * PayLauncher. Settlement is not taken from the launch callback. Instead the order number goes to
 * OrderPoller, which onResume starts while an order is pending and onPause stops. A settled order
 * sets the local VIP flag and refreshes the profile, and a WxPaySuccess event also refreshes it.
 * Leaving before a settled payment goes through an exit-tips dialog.
 */
package com.rallalio.mycompress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallalio.mycompress.adapter.VipDetailAdapter;
import com.rallalio.mycompress.dialog.NoVipTipsDialog;
import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mycompress.pay.OrderPoller;
import com.rallalio.mycompress.pay.PayLauncher;
import com.rallalio.mylibrary.bean.WxPaySuccess;
import com.rallalio.mylibrary.bean.v2.OrderCreateResponse;
import com.rallalio.mylibrary.bean.v2.OrderQueryResponse;
import com.rallalio.mylibrary.bean.v2.PackageItem;
import com.rallalio.mylibrary.bean.v2.PackageListResponse;
import com.rallalio.mylibrary.bean.v2.ProfileResponse;
import com.rallalio.mylibrary.bean.v2.SettingsResponse;
import com.rallalio.mylibrary.channel.WalleChannelReader;
import com.rallalio.mylibrary.net.observer.BaseObserver;
import com.rallalio.mylibrary.net.observer.MyObserver;
import com.rallalio.mycompress.util.AppUtils;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipCenterActivity extends AppCompatActivity {
    /**
     * These are sent as the pay method when an order is created, and matched as substrings against
     * the pay_methods setting.
     */
    private static final String METHOD_ALIPAY = "alipay";
    private static final String METHOD_WECHAT = "wechat";

    private ImageView imgBack, aliSelected, wechatSelected;
    private TextView aliPayMoney, wechatPayMoney, tvRechargeLevel;
    private TextView tvVipLevel, mTvExpiredTime;
    private TextView tvPay;
    private RecyclerView recycleView;
    private VipDetailAdapter vipDetailAdapter;
    private RelativeLayout aliLayout, wechatLayout;
    /**
     * Null until the package request succeeds; startPay checks for that before ordering.
     */
    private List<PackageItem> infoBeanList;
    /**
     * Index into infoBeanList of the chosen package. showSelectedPrice reads it without a bounds
     * check, so it must come from the loaded list.
     */
    private int selectedIndex;

    private IWXAPI api;
    private final OrderPoller orderPoller = new OrderPoller();
    private PayLauncher payLauncher;
    /**
     * Alipay is the default, matching the selected icons set in initView.
     */
    private String payWay = METHOD_ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // initView must run before regToWx and initListener, because it creates the adapter and
        // binds the views they use. regToWx creates payLauncher, which startPay needs.
        initView();
        regToWx();
        getVipDetail();
        initListener();
        refreshVipInfo();
    }

    private void initListener() {
        vipDetailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Clearing every other item keeps exactly one package marked selected. The whole
                // list is redrawn because the previously selected row changes too.
                selectedIndex = position;
                for (int i = 0; i < infoBeanList.size(); i++) {
                    infoBeanList.get(i).setSelected(i == position);
                }
                showSelectedPrice();
                vipDetailAdapter.notifyDataSetChanged();
            }
        });
        aliLayout.setOnClickListener(v -> {
            // Only payWay and the two icons change; the next order uses the new method.
            payWay = METHOD_ALIPAY;
            wechatSelected.setBackgroundResource(R.mipmap.vip_unselected);
            aliSelected.setBackgroundResource(R.mipmap.vip_selected);
        });
        wechatLayout.setOnClickListener(v -> {
            payWay = METHOD_WECHAT;
            wechatSelected.setBackgroundResource(R.mipmap.vip_selected);
            aliSelected.setBackgroundResource(R.mipmap.vip_unselected);
        });
        tvPay.setOnClickListener(v -> startPay());
        imgBack.setOnClickListener(v -> {
            // Same rule as the system back key: leaving without the dialog is allowed only after a
            // settled payment.
            if (isPaySuccess) {
                finish();
            } else {
                showExitTipsDialog();
            }
        });
    }

    /**
     * Set only in the poller's onSettled callback.
     */
    private boolean isPaySuccess = false;

    @Override
    public void onBackPressed() {
        if (isPaySuccess) {
            super.onBackPressed();
        } else {
            showExitTipsDialog();
        }
    }

    private void initView() {
        // Registered here and unregistered in onDestroy, so wxPaySuccess receives events for the
        // activity's whole life.
        EventBus.getDefault().register(this);
        imgBack = findViewById(R.id.imgBack);
        aliPayMoney = findViewById(R.id.tvAliAmount);
        wechatPayMoney = findViewById(R.id.tvWechatAmount);
        aliLayout = findViewById(R.id.aliLayout);
        wechatLayout = findViewById(R.id.wechatLayout);
        tvRechargeLevel = findViewById(R.id.tvRechargeLevel);
        aliSelected = findViewById(R.id.aliSelected);
        wechatSelected = findViewById(R.id.wechatSelected);
        tvVipLevel = findViewById(R.id.tvVipLevel);
        mTvExpiredTime = findViewById(R.id.mTvExpiredTime);
        tvPay = findViewById(R.id.tvPay);
        recycleView = findViewById(R.id.recycleView);
        vipDetailAdapter = new VipDetailAdapter();

        recycleView.setLayoutManager(new GridLayoutManager(this, 3));
        recycleView.setAdapter(vipDetailAdapter);
        aliSelected.setBackgroundResource(R.mipmap.vip_selected);
        wechatSelected.setBackgroundResource(R.mipmap.vip_unselected);

        TextView vipAgreement = findViewById(R.id.tvVipAgreement);
        vipAgreement.getPaint().setUnderlineText(true);
        vipAgreement.setOnClickListener(v ->
                H5Activity.startH5Activity(VipCenterActivity.this, "会员服务协议",
                        "https://vendor.example/agreement/vip.html"));

        // The first text comes from the locally stored flag, and refreshVipInfo later replaces it
        // with the server's answer.
        if (!SPUtils.isVip(VipCenterActivity.this)) {
            tvVipLevel.setText("开通VIP,解锁所有功能与资源，没有自动续费，请放心购买");
            mTvExpiredTime.setVisibility(View.INVISIBLE);
        }
    }

    private void applyPayMethods(String raw) {
        // An empty setting offers both methods; otherwise each method is offered when its name
        // appears anywhere in the string. Example: "wechat" gives wx true and ali false, hides the
        // Alipay row and forces payWay to wechat. "alipay,wechat" keeps both rows and leaves the
        // current choice.
        boolean wx = raw.isEmpty() || raw.contains(METHOD_WECHAT);
        boolean ali = raw.isEmpty() || raw.contains(METHOD_ALIPAY);
        aliLayout.setVisibility(ali ? View.VISIBLE : View.GONE);
        wechatLayout.setVisibility(wx ? View.VISIBLE : View.GONE);
        if (vipDetailAdapter != null) {
            vipDetailAdapter.setPayMethods(wx, ali);
        }
        // Forcing the only remaining method keeps payWay from pointing at a hidden row.
        if (!wx) {
            payWay = METHOD_ALIPAY;
            aliSelected.setBackgroundResource(R.mipmap.vip_selected);
            wechatSelected.setBackgroundResource(R.mipmap.vip_unselected);
        } else if (!ali) {
            payWay = METHOD_WECHAT;
            wechatSelected.setBackgroundResource(R.mipmap.vip_selected);
            aliSelected.setBackgroundResource(R.mipmap.vip_unselected);
        }
    }

    private void getVipDetail() {
        // The package and settings requests run independently, and their results may arrive in
        // either order.
        HttpEngine.getPackages(new MyObserver<PackageListResponse>(this) {
            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onSuccess(PackageListResponse data) {
                infoBeanList = data.getData();
                // An empty or missing list returns without selecting anything, so startPay shows
                // the still-loading toast.
                if (infoBeanList == null || infoBeanList.isEmpty()) {
                    return;
                }
                // Preselects the third package when there are at least three. Example: five items
                // give min(2, 4) = 2, two items give min(2, 1) = 1, and one item gives 0.
                selectedIndex = Math.min(2, infoBeanList.size() - 1);
                infoBeanList.get(selectedIndex).setSelected(true);
                infoBeanList.get(selectedIndex).setShow(true);
                applySpanCount(infoBeanList.size());
                showSelectedPrice();
                // The selected and shown flags are set before setList, so the first drawing
                // already highlights the default package.
                vipDetailAdapter.setList(infoBeanList);
            }
        });
        HttpEngine.getSettings(new BaseObserver<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse data) {
                applyPayMethods(data.get("pay_methods"));
            }

            @Override
            public void onFail(String msg) {
                // ignore
            }
        });
    }

    private void applySpanCount(int itemCount) {
        // Sets a three-column grid for any item count.
        recycleView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void showSelectedPrice() {
        // Precondition: infoBeanList is loaded and selectedIndex lies within it.
        PackageItem item = infoBeanList.get(selectedIndex);
        aliPayMoney.setText("¥" + item.getPrice_alipay());
        wechatPayMoney.setText("¥" + item.getPrice_wechat());
        tvRechargeLevel.setText("充值: " + item.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPaySuccess(WxPaySuccess wxPaySuccess) {
        // Only refreshes the profile from the server; isPaySuccess is set only through the order
        // poller.
        refreshVipInfo();
    }

    private void startPay() {
        if (infoBeanList == null || infoBeanList.isEmpty()) {
            ToastUtils.show("套餐加载中，请稍候");
            return;
        }
        long packageId = infoBeanList.get(selectedIndex).getId();
        // The channel is sent with the order, together with the package id and the current payWay.
        String channel = WalleChannelReader.getChannel(getApplication());
        HttpEngine.createOrder(packageId, payWay, channel, new MyObserver<OrderCreateResponse>(this) {
            @Override
            public void onSuccess(OrderCreateResponse data) {
                // The order number is registered with the poller before launching, so onResume
                // finds a pending order when the user comes back to this screen.
                orderPoller.watch(data.getOrder_no());
                // payLauncher is created in regToWx, which onCreate calls before any click can
                // reach startPay.
                payLauncher.launch(data, new PayLauncher.Callback() {
                    @Override
                    public void onLaunched(String orderNo) {
                        // wait; settlement detected on onResume
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(msg);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts only after an order was watched; a resume without one, as on first
        // launch, does nothing here.
        if (orderPoller.hasPendingOrder()) {
            orderPoller.start(new OrderPoller.Callback() {
                @Override
                public void onSettled(OrderQueryResponse order) {
                    isPaySuccess = true;
                    // Stores the VIP flag at once, before refreshVipInfo confirms it from the
                    // profile.
                    SPUtils.setVip(VipCenterActivity.this, 1);
                    ToastUtils.show("开通成功");
                    refreshVipInfo();
                }

                @Override
                public void onUnsettled() {
                    // The profile is refreshed even without settlement, so a status changed
                    // elsewhere still shows.
                    refreshVipInfo();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible; the next onResume starts it again when
        // hasPendingOrder is true.
        orderPoller.stop();
    }

    // ==================================================================
    // VIP status + WeChat wiring
    // ==================================================================

    private void refreshVipInfo() {
        // The server profile decides the status. The local VIP flag is written as 1 or 0 to match
        // it, and the texts switch between the due time and the offer message.
        HttpEngine.getProfile(new BaseObserver<ProfileResponse>() {
            @Override
            public void onSuccess(ProfileResponse profile) {
                if (profile.isVip()) {
                    mTvExpiredTime.setVisibility(View.VISIBLE);
                    mTvExpiredTime.setText("到期时间:"
                            + AppUtils.formatTime(profile.getVip_due_time()));
                    tvVipLevel.setText("会员有效期内");
                    SPUtils.setVip(VipCenterActivity.this, 1);
                } else {
                    tvVipLevel.setText("开通VIP,解锁所有功能与资源，没有自动续费，请放心购买");
                    mTvExpiredTime.setVisibility(View.INVISIBLE);
                    SPUtils.setVip(VipCenterActivity.this, 0);
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    private void regToWx() {
        // Creates the WeChat API object and registers the app id, then builds payLauncher from it.
        // The receiver repeats the registration whenever the refresh action is delivered to it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        payLauncher = new PayLauncher(this, api);
        ContextCompat.registerReceiver(this,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        api.registerApp("YOUR_WECHAT_APP_ID");
                    }
                },
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showExitTipsDialog() {
        // Cancel finishes the activity; confirm runs no code here and does not finish it.
        final NoVipTipsDialog dialog = new NoVipTipsDialog();
        dialog.setDialogClickInterface(new NoVipTipsDialog.DialogClickInterface() {
            @Override
            public void cancelIsClick() {
                finish();
            }

            @Override
            public void sureIsClick() {
            }
        });
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(dialog, "dialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
