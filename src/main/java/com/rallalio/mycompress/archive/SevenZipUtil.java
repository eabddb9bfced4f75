/*
 * Extracts a .7z archive on a background thread into a destination directory, reporting start,
 * per-file progress and finish to an IZipCallback through a Handler on the main looper. un7z walks
 * the entries in order and checks each path with safeTarget. It then creates directories or
 * streams file contents to disk. Any thrown error is turned into a readable reason by describe and
 * kept in the shared sLastError, which getLastError returns.
 */
package com.rallalio.mycompress.archive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.leo618.zip.IZipCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * 7z 解压工具（commons-compress 版，纯 Java）。
 * <p>
 * 不支持带密码的 7z。
 */
public class SevenZipUtil {

    /**
     * Every callback goes through this main-looper Handler, so onStart, each onProgress and
     * onFinish run on the UI thread in the order they were posted.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker thread writes it and the UI thread reads it; it is assigned only
     * in the catch of un7z, so it keeps the reason of the most recent failed call.
     */
    private static volatile String sLastError = "";

    /** 最近一次失败的原因（给 UI 用） */
    public static String getLastError() {
        return sLastError;
    }

    /**
     * 异步解压 .7z
     *
     * @param path     .7z 文件绝对路径
     * @param destDir  解压目标目录
     * @param callback 回调（主线程）
     */
    public static void un7z(final String path, final String destDir, final IZipCallback callback) {
        if (callback != null) {
            // Posted before the worker starts, so it is queued ahead of any progress or finish
            // message.
            UI.post(callback::onStart);
        }
        new Thread(() -> {
            boolean ok = false;
            SevenZFile sevenZFile = null;
            try {
                File dest = new File(destDir);
                // An existing directory is reused; if a missing one cannot be created, the throw
                // goes to the catch and the call reports failure.
                if (!dest.exists() && !dest.mkdirs()) {
                    throw new IllegalStateException("解压目录创建失败");
                }
                sevenZFile = new SevenZFile(new File(path));

                int processed = 0;
                SevenZArchiveEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = sevenZFile.getNextEntry()) != null) {
                    // Backslashes become slashes so entries stored with Windows separators still
                    // form nested paths, e.g. "a\\b.txt" lands in dest/a/b.txt.
                    File outFile = safeTarget(dest, entry.getName().replace('\\', '/'));
                    if (outFile == null) {
                        continue; // 防 Zip Slip：跳过越出目标目录的条目
                    }
                    if (entry.isDirectory()) {
                        //noinspection ResultOfMethodCallIgnored
                        outFile.mkdirs();
                        continue;
                    }
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        parent.mkdirs();
                    }
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(outFile);
                        int len;
                        // read returns data of the current entry only and -1 at its end, so each
                        // pass of the outer loop copies exactly one entry.
                        while ((len = sevenZFile.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        closeQuietly(os);
                    }
                    processed++;
                    // Progress is a file count capped at 99, not a percentage: after 3 files it
                    // reports 3, and after 150 files it still reports 99; directories and skipped
                    // entries are not counted.
                    final int progress = Math.min(99, processed);
                    if (callback != null) {
                        UI.post(() -> callback.onProgress(progress));
                    }
                }
                // Reached once all entries are handled; entries skipped as out of range do not
                // make the call fail.
                ok = true;
            } catch (Throwable e) {
                sLastError = describe(e);
                Log.e("SevenZipUtil", "un7z failed: " + path + " -> " + destDir, e);
            } finally {
                // The archive is closed before onFinish is posted, so its file handle is released
                // by the time the UI learns the outcome.
                closeQuietly(sevenZFile);
            }
            final boolean success = ok;
            if (callback != null) {
                UI.post(() -> callback.onFinish(success));
            }
        }).start();
    }

    /**
     * 返回安全的目标文件（防 Zip Slip），越界返回 null
     */
    private static File safeTarget(File destDir, String entryName) {
        try {
            File target = new File(destDir, entryName);
            // Canonical paths resolve "..", so entry "../x" under /data/out becomes /data/x and is
            // rejected; the trailing separator stops dest "out" from accepting "out2/x", and an
            // entry resolving to the directory itself also returns null.
            String destPath = destDir.getCanonicalPath() + File.separator;
            String targetPath = target.getCanonicalPath();
            if (!targetPath.startsWith(destPath)) {
                return null;
            }
            return target;
        } catch (Exception e) {
            // An I/O error while resolving canonical paths is treated as out of range, so that
            // entry is skipped.
            return null;
        }
    }

    /**
     * 把异常翻译成给人看的中文原因
     */
    private static String describe(Throwable e) {
        // A null message counts as empty and falls back to the simple class name; checks run in
        // order, so a message naming both password and corruption gets the password text.
        String msg = e.getMessage() == null ? "" : e.getMessage();
        String lower = msg.toLowerCase();
        if (lower.contains("password") || lower.contains("encrypt")) {
            return "这个 7z 有密码，暂不支持加密的 7z";
        }
        if (lower.contains("bad 7z") || lower.contains("signature") || lower.contains("corrupt")) {
            return "压缩包已损坏或不是 7z 格式";
        }
        return msg.isEmpty() ? e.getClass().getSimpleName() : msg;
    }

    /**
     * Null is ignored and close errors are swallowed, so cleanup in finally blocks cannot replace
     * the exception already being handled.
     */
    private static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
