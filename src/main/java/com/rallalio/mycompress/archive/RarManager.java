/*
 * Wraps junrar to check a rar for encryption and to extract it on a background thread. onStart,
 * per-entry onProgress and a final onFinish are all posted to the main thread. A failed
 * extraction's cause is mapped to a readable message and stored in a static field that
 * getLastError returns. That field is written only on failure, so it is meaningful only after
 * onFinish(false).
 */
package com.rallalio.mycompress.archive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.leo618.zip.IZipCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

public class RarManager {

    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Written by the extraction thread and read from other threads, hence volatile.
     */
    private static volatile String sLastError = "";

    public static String getLastError() {
        return sLastError;
    }

    /** 是否加密了 */
    public static boolean isEncrypted(String rarPath) {
        Archive archive = null;
        try {
            archive = new Archive(new File(rarPath));
            // The archive-level flag is checked first; otherwise each entry header's own flag is
            // checked.
            if (archive.isEncrypted()) return true;
            Iterator<FileHeader> it = archive.getFileHeaders().iterator();
            while (it.hasNext()) {
                FileHeader h = it.next();
                if (h.isEncrypted()) return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("RarManager", "isEncrypted failed: " + rarPath, e);
            // Any error opening or reading the archive reports "not encrypted".
            return false;
        } finally {
            closeQuietly(archive);
        }
    }

    /** 解压到 destDir，回调进度 */
    public static void unrar(final String rarPath, final String destDir, final IZipCallback callback) {
        // Posted before the worker starts, so it is queued ahead of every progress and finish
        // post.
        if (callback != null) UI.post(callback::onStart);
        new Thread(() -> {
            Archive archive = null;
            boolean success = false;
            try {
                File destDirFile = new File(destDir);
                // A directory that cannot be created throws here and ends up as the failure reason
                // via describe.
                if (!destDirFile.exists() && !destDirFile.mkdirs()) {
                    throw new IllegalStateException("解压目录创建失败");
                }

                archive = new Archive(new File(rarPath));
                List<FileHeader> fileHeaders = archive.getFileHeaders();
                int total = fileHeaders.size();
                int done = 0;

                for (FileHeader fileHeader : fileHeaders) {
                    // The Unicode name is preferred; the plain name is the fallback when it is
                    // empty.
                    String entryName = fileHeader.getFileNameW();
                    if (entryName == null || entryName.isEmpty()) {
                        entryName = fileHeader.getFileNameString();
                    }
                    // Backslash separators become "/" so nested entries create folders rather than
                    // file names containing backslashes.
                    entryName = entryName.replace('\\', '/');

                    // Entries whose path would land outside destDir are dropped silently; the rest
                    // still extract.
                    File entryFile = safeTarget(destDirFile, entryName);
                    if (entryFile == null) continue; // 路径越界，丢弃

                    if (fileHeader.isDirectory()) {
                        entryFile.mkdirs();
                    } else {
                        File parent = entryFile.getParentFile();
                        // Creates parents for files whose directory entry is absent or comes later
                        // in the archive.
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(entryFile);
                            archive.extractFile(fileHeader, fos);
                        } finally {
                            // The stream is closed per entry even when extractFile throws, before
                            // the error reaches the outer catch.
                            closeQuietly(fos);
                        }
                    }
                    done++;
                    // An integer percentage: after 3 of 7 entries, 300 / 7 = 42. The zero check
                    // keeps the division defined.
                    final int progress = total == 0 ? 100 : (done * 100 / total);
                    if (callback != null) UI.post(() -> callback.onProgress(progress));
                }
                success = true;
            } catch (Throwable e) {
                sLastError = describe(e);
                Log.e("RarManager", "unrar failed: " + rarPath + " -> " + destDir, e);
            } finally {
                // The archive is closed before onFinish is posted.
                closeQuietly(archive);
            }
            final boolean ok = success;
            if (callback != null) UI.post(() -> callback.onFinish(ok));
        }).start();
    }

    /** 拒绝 Zip Slip：目标路径必须落在 destDir 之内 */
    private static File safeTarget(File destDir, String entryName) {
        try {
            File target = new File(destDir, entryName);
            // The trailing separator stops a sibling such as "/out2" from passing as inside
            // "/out". With destDir "/sdcard/out", the entry "../x" resolves to "/sdcard/x" and is
            // rejected.
            String destCanonical = destDir.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(destCanonical)) return null;
            return target;
        } catch (Exception e) {
            // If canonical paths cannot be resolved, the entry is treated as unsafe and skipped.
            return null;
        }
    }

    /** 把底层异常映射成用户看得懂的中文原因，不只说"失败了" */
    private static String describe(Throwable e) {
        // junrar's own exceptions carry no message; their type names the cause
        // (UnsupportedRarV5Exception, CrcErrorException ...).
        String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        // Checks run in order (password, then version, then corruption), so a message matching
        // several gets the first; "bad password" maps to the password text.
        String lower = msg.toLowerCase();
        if (lower.contains("password") || lower.contains("encrypted") || e.getClass().getSimpleName().contains("Crypt")) {
            return "这个 rar 有密码，暂不支持加密的 rar";
        }
        if (lower.contains("unsupported") || lower.contains("version")) {
            return "这个 rar 用了新版格式（RAR5），暂不支持";
        }
        if (lower.contains("corrupt") || lower.contains("bad") || lower.contains("crc")) {
            return "压缩包已损坏";
        }
        // An empty message falls back to the exception's class name so the reason is never blank.
        return msg.isEmpty() ? e.getClass().getSimpleName() : msg;
    }

    /**
     * Close failures are ignored so closing never replaces the outcome already decided.
     */
    private static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }
}
