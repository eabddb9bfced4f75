/*
 * Routes encryption checks, extraction and error lookup to a per-format helper, choosing it from
 * the path's ArchiveFormat. getLastError must be given the same path as extract so that it reads
 * the error store of the same helper. Unknown formats, and 7z below API 26, fail at once through
 * fail, which records the reason in a fallback field.
 */
package com.rallalio.mycompress.archive;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

/**
 * 解压/加密状态检测的统一分发入口。按格式委托各 Util，调用方只面向统一接口。
 */
public class ArchiveManager {

    /**
     * Volatile because it may be written on one thread and read on another; only UNKNOWN paths
     * read it back.
     */
    private static volatile String sFallbackError = "";

    /** 是否加密了（目前仅 zip/rar 检测，其它格式一律按“未加密”处理） */
    public static boolean isEncrypted(String path) {
        // Only zip and rar are inspected; every other format returns false.
        switch (ArchiveFormat.of(path)) {
            case ZIP:
                return ZipManager.isEncrypted(path);
            case RAR:
                return RarManager.isEncrypted(path);
            default:
                return false;
        }
    }

    /** 按格式解压到 destDir，回调进度 */
    public static void extract(String path, String destDir, String password, IZipCallback callback) {
        switch (ArchiveFormat.of(path)) {
            case ZIP:
                ZipManager.unzip(path, destDir, password, callback);
                return;
            case RAR:
                RarManager.unrar(path, destDir, callback);
                return;
            case SEVEN_Z:
                if (ArchiveFormat.SEVEN_Z_SUPPORTED) {
                    SevenZipUtil.un7z(path, destDir, callback);
                } else {
                    fail(callback, "7z 解压需要 Android 8.0 及以上系统");
                }
                return;
            case GZIP:
            case BZIP2:
            case XZ:
                StreamArchiveUtil.extract(path, destDir, callback);
                return;
            default:
                fail(callback, "暂不支持这种压缩格式");
        }
    }

    /** 上一次解压失败的原因 */
    public static String getLastError(String path) {
        switch (ArchiveFormat.of(path)) {
            case ZIP:
                return ZipManager.getLastError();
            case RAR:
                return RarManager.getLastError();
            case SEVEN_Z:
                return ArchiveFormat.SEVEN_Z_SUPPORTED ? SevenZipUtil.getLastError()
                        : "7z 解压需要 Android 8.0 及以上系统";
            case GZIP:
            case BZIP2:
            case XZ:
                return StreamArchiveUtil.getLastError();
            default:
                // Only UNKNOWN paths reach here. The unsupported-7z case returns its fixed text
                // above instead.
                return sFallbackError;
        }
    }

    /**
     * Calls onStart then onFinish(false) directly on the caller's thread with no onProgress, so
     * the callback still sees a start/finish pair.
     */
    private static void fail(IZipCallback callback, String reason) {
        // Set before the callback runs, so a callback that calls getLastError inside onFinish
        // already sees the reason.
        sFallbackError = reason;
        if (callback != null) {
            callback.onStart();
            callback.onFinish(false);
        }
    }
}
