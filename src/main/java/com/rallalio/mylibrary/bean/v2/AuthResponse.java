package com.rallalio.mylibrary.bean.v2;

/**
 * The session a login returns; also posted on EventBus as the "logged in" event.
 */
public class AuthResponse {
    private String token;
    private long user_id;
    private boolean vip;
    private long vip_due_time;

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
    }

    public boolean isVip() {
        return vip;
    }

    public long getVip_due_time() {
        return vip_due_time;
    }
}
