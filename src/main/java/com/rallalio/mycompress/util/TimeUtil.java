/*
 * Converts a millisecond count into an H:MM:SS string and parses yyyy-MM-dd HH:mm:ss text into a
 * Date.
 */
package com.rallalio.mycompress.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * 时间转换（毫秒转为 时:分:秒）
     */
    public static String getTime(int item) {
        // Milliseconds are cut to whole seconds: 3725000 gives 3725 s, hour 1, minute 62 % 60 = 2,
        // second 5, so "1:02:05", as only minutes and seconds get zero-padded.
        item /= 1000;
        int hour = item / 3600;
        String h = hour == 0 ? "00" : String.valueOf(hour);

        int minute = item / 60 % 60;
        String m = minute == 0 ? "00" : String.valueOf(minute);
        if (m.length() == 1)
            m = "0" + m;

        int second = item % 60;
        String s = second == 0 ? "00" : String.valueOf(second);
        if (s.length() == 1)
            s = "0" + s;
        String time = h + ":" + m + ":" + s;
        return time;

    }

    /**
     * 将时间字符串转换成Date（yyyy-MM-dd HH:mm:ss）
     */
    public static Date stringToDate(String stringTime) {
        Date date = null;
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match.
        date = simpleDateFormat.parse(stringTime, position);
        return date;
    }
}
