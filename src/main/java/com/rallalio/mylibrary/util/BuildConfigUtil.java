/*
 * Reports whether the system clock has passed a fixed cutoff.
 */
package com.rallalio.mylibrary.util;

public class BuildConfigUtil {

    public static boolean isShowTime() {
        //2021-03-23 10:00:16 UTC
        return System.currentTimeMillis()/1000L > 1616493616;
    }
}
