package com.rallalio.mylibrary.bean.v2;

/**
 * The signed-in user's profile; vip_due_time is in epoch seconds.
 */
public class ProfileResponse {
    private long user_id;
    private String nickname;
    private boolean vip;
    private long vip_due_time;

    public String getNickname() {
        return nickname;
    }

    public boolean isVip() {
        return vip;
    }

    public long getVip_due_time() {
        return vip_due_time;
    }
}
