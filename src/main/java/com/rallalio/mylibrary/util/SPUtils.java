package com.rallalio.mylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, the VIP state and the app's own flags, kept in one preferences file.
 */
public class SPUtils {
    private static final String FILE = "mylibrary_sp";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_VIP = "vip";
    private static final String KEY_VIP_DUE = "vip_due_time";
    private static final String KEY_TUI_JIAN = "tui_jian_show";
    private static final String KEY_USE_ONCE = "use_once";
    private static final String KEY_PRIVACY_VERSION = "agreed_privacy_version";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** VIP is stored as 1 (member) or 0. */
    public static boolean isVip(Context context) {
        return sp(context).getInt(KEY_VIP, 0) == 1;
    }

    public static void setVip(Context context, int vip) {
        sp(context).edit().putInt(KEY_VIP, vip).apply();
    }

    /** dueTime is the membership's end in epoch seconds, 0 when there is none. */
    public static void setVip(Context context, int vip, long dueTime) {
        sp(context).edit().putInt(KEY_VIP, vip).putLong(KEY_VIP_DUE, dueTime).apply();
    }

    public static boolean isLogin(Context context) {
        return sp(context).getBoolean(KEY_LOGIN, false);
    }

    public static void setHasLogin(Context context, boolean login) {
        sp(context).edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public static String getAccessToken(Context context) {
        return sp(context).getString(KEY_TOKEN, "");
    }

    public static void setAccessToken(Context context, String token) {
        sp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void setUid(Context context, int uid) {
        sp(context).edit().putInt(KEY_UID, uid).apply();
    }

    /** The name shown until the profile is read: "用户" and the user id. */
    public static String getUserName(Context context) {
        return "用户" + sp(context).getInt(KEY_UID, 0);
    }

    /** Forgets the signed-in user and its VIP state; the app's own flags stay. */
    public static void clearUser(Context context) {
        sp(context).edit().remove(KEY_LOGIN).remove(KEY_TOKEN).remove(KEY_UID)
                .remove(KEY_VIP).remove(KEY_VIP_DUE).apply();
    }

    public static boolean isTuiJianShow(Context context) {
        return sp(context).getBoolean(KEY_TUI_JIAN, true);
    }

    public static void setTuiJianShow(Context context, boolean show) {
        sp(context).edit().putBoolean(KEY_TUI_JIAN, show).apply();
    }

    /** True once the one free trial of a non-member has been used. */
    public static boolean isUseOnce(Context context) {
        return sp(context).getBoolean(KEY_USE_ONCE, false);
    }

    public static void setHasUseOnce(Context context, boolean used) {
        sp(context).edit().putBoolean(KEY_USE_ONCE, used).apply();
    }

    public static int getAgreedPrivacyVersion(Context context) {
        return sp(context).getInt(KEY_PRIVACY_VERSION, 0);
    }

    public static void setAgreedPrivacyVersion(Context context, int version) {
        sp(context).edit().putInt(KEY_PRIVACY_VERSION, version).apply();
    }
}
