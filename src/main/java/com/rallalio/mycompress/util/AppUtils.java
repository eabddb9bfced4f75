/*
 * Small helpers for showing dates and copying text to the clipboard.
 */
package com.rallalio.mycompress.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /** An epoch-seconds time (as the backend sends VIP due times) as yyyy-MM-dd. */
    public static String formatTime(long seconds) {
        // Seconds are widened to milliseconds before Date, and the default time zone decides the
        // day, e.g. 86400 gives 1970-01-02 under UTC.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static void copyTxt(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
