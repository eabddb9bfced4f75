package com.rallalio.mylibrary.bean.v2;

/**
 * One ad: its image, what a tap does (action "web" opens url, "market" opens the store page of
 * the package named by url) and the slot it belongs to.
 */
public class AdItem {
    private long id;
    private String url;
    private String action;
    private String image;
    private String position;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getImage() {
        return image;
    }

    public String getPosition() {
        return position;
    }
}
