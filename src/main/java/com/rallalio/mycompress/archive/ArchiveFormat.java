/*
 * Maps a file path to an archive format by the suffix after the last dot, matched in lower case.
 * It also answers whether this device can handle that format and which short suffix to show for
 * it. Each grouped format covers several suffixes, so displayName gives one representative suffix
 * rather than the one the path actually had.
 */
package com.rallalio.mycompress.archive;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 压缩/归档文件格式识别。按后缀名判断，统一以小写匹配。
 *
 *  - zip / rar：可处理
 *  - 7z：仅 Android 8.0+ 可处理
 *  - gz/tar/tgz、bz2/tbz/tbz2、xz/txz：可处理
 */
public enum ArchiveFormat {
    ZIP,
    RAR,
    SEVEN_Z,
    GZIP,
    BZIP2,
    XZ,
    UNKNOWN;

    /** 7z 解压需要 Android 8.0（API 26）及以上 */
    public static final boolean SEVEN_Z_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** 按路径后缀识别格式 */
    public static ArchiveFormat of(String path) {
        // A null or empty path is UNKNOWN rather than an exception.
        if (TextUtils.isEmpty(path)) return UNKNOWN;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot ("README") or ending in a dot ("backup.") has no suffix. For
        // "/sd/a.tar.gz" the name is "a.tar.gz", and the last dot yields "gz", so the result is
        // GZIP.
        if (dot < 0 || dot == name.length() - 1) return UNKNOWN;
        // Locale.ROOT keeps "ZIP" matching "zip" whatever the device language is.
        String suffix = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (suffix) {
            case "zip":
                return ZIP;
            case "rar":
                return RAR;
            case "7z":
                return SEVEN_Z;
            case "gz":
            case "tar":
            case "tgz":
                return GZIP;
            case "bz2":
            case "tbz":
            case "tbz2":
                return BZIP2;
            case "xz":
            case "txz":
                return XZ;
            default:
                return UNKNOWN;
        }
    }

    /** 该格式当前设备能否处理 */
    public boolean supported() {
        switch (this) {
            case ZIP:
            case RAR:
            case GZIP:
            case BZIP2:
            case XZ:
                return true;
            case SEVEN_Z:
                // 7z depends on the API level check; UNKNOWN falls to the default and is never
                // supported.
                return SEVEN_Z_SUPPORTED;
            default:
                return false;
        }
    }

    /** 展示用的后缀名（如 "rar"） */
    public String displayName() {
        switch (this) {
            case ZIP:
                return "zip";
            case RAR:
                return "rar";
            case SEVEN_Z:
                return "7z";
            case GZIP:
                return "gz";
            case BZIP2:
                return "bz2";
            case XZ:
                return "xz";
            default:
                return "";
        }
    }
}
