/*
 * Sorts ScanFileInfo items newest first by parsing each item's time string through TimeUtil. Null
 * items sort before all others, and equal times compare as 0.
 */
package com.rallalio.mycompress.util;

import com.rallalio.mycompress.bean.ScanFileInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * A raw Comparator, so any element that is not a ScanFileInfo throws ClassCastException.
 */
public class ComparatorDate implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ScanFileInfo scanFileInfo1 = (ScanFileInfo) o1;
        ScanFileInfo scanFileInfo2 = (ScanFileInfo) o2;
        if (scanFileInfo1 == null && scanFileInfo2 == null) return 0;
        if (scanFileInfo1 == null) return -1;
        if (scanFileInfo2 == null) return 1;
        Date date1 = TimeUtil.stringToDate(scanFileInfo1.getFileTime());
        Date date2 = TimeUtil.stringToDate(scanFileInfo2.getFileTime());
        // 按时间倒序，相同时间视为相等
        return date1.before(date2) ? 1 : (date2.before(date1) ? -1 : 0);
    }
}
