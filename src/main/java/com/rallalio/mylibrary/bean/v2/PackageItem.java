/*
 * The four backend fields have only getters. selected and show alone have setters, so the screen
 * can change its own state but nothing the backend sent.
 */
package com.rallalio.mylibrary.bean.v2;

/**
 * One VIP package; prices are the backend's strings. selected and show are screen state.
 */
public class PackageItem {
    private long id;
    private String name;
    /**
     * Prices are kept as strings, so they can be shown as sent but must be parsed before any sum
     * or comparison.
     */
    private String price_alipay;
    private String price_wechat;
    private boolean selected;
    private boolean show;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice_alipay() {
        return price_alipay;
    }

    public String getPrice_wechat() {
        return price_wechat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
