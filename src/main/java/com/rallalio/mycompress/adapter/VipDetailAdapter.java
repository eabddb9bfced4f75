/*
 * Binds package items into vip_item rows: each row shows the name and both channel prices, hides
 * the price of a channel that is switched off, and picks its background from the item's selected
 * flag. The two show flags are shared by every row.
 */
package com.rallalio.mycompress.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.bean.v2.PackageItem;

public class VipDetailAdapter extends BaseQuickAdapter<PackageItem, BaseViewHolder> {

    private boolean showWechat = true;
    private boolean showAlipay = true;

    public VipDetailAdapter() {
        super(R.layout.vip_item);
    }

    /** 控制各支付渠道价格是否显示 */
    public void setPayMethods(boolean wechat, boolean alipay) {
        this.showWechat = wechat;
        this.showAlipay = alipay;
        // The flags apply to all rows, so the whole list is rebound; rows already on screen would
        // otherwise keep the old price visibility.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, PackageItem item) {

        helper.setText(R.id.tvVipLevel, item.getName());
        helper.setText(R.id.tvWechatAmount, item.getPrice_wechat());
        helper.setText(R.id.tvAliAmount, item.getPrice_alipay());

        // Negated because setGone takes "hide": a channel switched off collapses its price view.
        helper.setGone(R.id.tvWechatAmount, !showWechat);
        helper.setGone(R.id.tvAliAmount, !showAlipay);

        if (item.isSelected()) {
            helper.setBackgroundResource(R.id.itemLayout, R.drawable.bg_232df_corners);
        } else {
            helper.setBackgroundResource(R.id.itemLayout, R.drawable.bg_f3f3f3_5corners);
        }

        // Unlike the price views, the badge is toggled with setVisible rather than setGone.
        helper.setVisible(R.id.imgVip, item.isShow());
    }
}
