/*
 * Decompresses gzip, bzip2 and xz files, and tar archives inside them or plain tar, on a
 * background thread, reporting to an IZipCallback through a main-looper Handler. extract first
 * probes whether the decompressed data parses as tar. If it does, extractTarGz rebuilds the
 * directory tree entry by entry; otherwise extractSingle writes the whole stream to one file named
 * after the source minus its suffix. openDecompressed picks the decoder from the file extension
 * and is opened afresh for the probe and again for extraction. Failures are mapped by describe
 * into sLastError.
 */
package com.rallalio.mycompress.archive;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.leo618.zip.IZipCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;

/**
 * tar.gz / .gz / tar.bz2 / .bz2 等"流式"压缩包的解压工具（纯 Java，commons-compress）。
 * <p>
 * - .tar.gz / .tgz   -> 取出内部 .tar，再按 tar 逐个文件解出来
 * - .gz / .bz2 / .xz -> 单文件流，解出来就是原文件
 * - .tar.bz2/.tbz2/.tar.xz -> 同 .tar.gz 处理
 */
public class StreamArchiveUtil {

    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker writes it and the UI reads it; it is set only in the catch of
     * extract, so it holds the reason of the latest failed call.
     */
    private static volatile String sLastError = "";

    /** 最近一次失败的原因（给 UI 用） */
    public static String getLastError() {
        return sLastError;
    }

    /**
     * 异步自动识别格式并解压（tar 还原目录结构，其它为单文件）
     *
     * @param path     压缩包绝对路径
     * @param destDir  解压目标目录
     * @param callback 回调（主线程）
     */
    public static void extract(final String path, final String destDir, final IZipCallback callback) {
        if (callback != null) {
            // Queued before the worker starts, so it runs ahead of any progress message.
            UI.post(callback::onStart);
        }
        new Thread(() -> {
            boolean success = false;
            try {
                File dest = new File(destDir);
                if (!dest.exists() && !dest.mkdirs()) {
                    throw new IllegalStateException("解压目录创建失败");
                }
                File src = new File(path);
                // 先探一下是不是 tar-in-gz
                if (isTarInside(src)) {
                    extractTarGz(src, dest, callback);
                } else {
                    extractSingle(src, dest, callback);
                }
                // Any exception from either path, including a corrupt stream, skips this line and
                // onFinish receives false.
                success = true;
            } catch (Throwable e) {
                sLastError = describe(e);
                Log.e("StreamArchiveUtil", "extract failed: " + path + " -> " + destDir, e);
            }
            final boolean ok = success;
            if (callback != null) {
                UI.post(() -> callback.onFinish(ok));
            }
        }).start();
    }

    /**
     * 探测解压后的流里是否是 tar
     */
    private static boolean isTarInside(File src) {
        InputStream in = null;
        try {
            in = openDecompressed(src);
            TarArchiveInputStream tarIn = new TarArchiveInputStream(in);
            // True only when a first tar header parses; any exception, including a wrong
            // compression header, counts as not tar, so extract falls back to the single-file
            // path, which then raises the real error.
            return tarIn.getNextTarEntry() != null;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 按扩展名套上对应的解压流
     */
    private static InputStream openDecompressed(File src) throws Exception {
        InputStream fis = new BufferedInputStream(new FileInputStream(src));
        // Locale.ROOT keeps the suffix match independent of the device language.
        String name = src.getName().toLowerCase(Locale.ROOT);
        // A header that does not match makes the decompressor throw; the file is closed then.
        try {
            if (name.endsWith(".bz2") || name.endsWith(".tbz2") || name.endsWith(".tbz")) {
                // The true flag makes the decoder continue across concatenated streams instead of
                // stopping after the first one; the same holds for xz and gzip below.
                return new BZip2CompressorInputStream(fis, true);
            }
            if (name.endsWith(".xz") || name.endsWith(".txz")) {
                return new XZCompressorInputStream(fis, true);
            }
            // Only reached when no compression suffix matched; a .tar passes through undecoded,
            // and any other name, even with no known suffix, falls to gzip.
            if (name.endsWith(".tar")) {
                return fis; // 纯 tar 不压缩
            }
            // .gz / .tgz
            return new GzipCompressorInputStream(fis, true);
        } catch (Exception e) {
            fis.close();
            throw e;
        }
    }

    /**
     * 解 tar 类（含压缩层），还原目录结构
     */
    private static void extractTarGz(File src, File dest, IZipCallback callback) throws Exception {
        InputStream in = openDecompressed(src);
        try {
            TarArchiveInputStream tarIn = new TarArchiveInputStream(in);
            TarArchiveEntry entry;
            byte[] buffer = new byte[8192];
            int processed = 0;
            while ((entry = tarIn.getNextTarEntry()) != null) {
                // Backslashes become slashes so "a\\b" extracts to dest/a/b.
                File outFile = safeTarget(dest, entry.getName().replace('\\', '/'));
                if (outFile == null) {
                    // Entries resolving outside dest are dropped silently and extraction
                    // continues.
                    continue;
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
                    // tarIn.read stops at the end of the current entry's data, so each outer pass
                    // writes one file.
                    while ((len = tarIn.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    closeQuietly(os);
                }
                processed++;
                // A count of written files capped at 99; this path never sends 100, and onFinish
                // marks completion.
                final int progress = Math.min(99, processed);
                if (callback != null) {
                    UI.post(() -> callback.onProgress(progress));
                }
            }
        } finally {
            // Closing the innermost stream that tarIn wraps releases the source file handle.
            closeQuietly(in);
        }
    }

    /**
     * 解单文件流（.gz / .bz2 / .xz），输出 dest/真实文件名
     */
    private static void extractSingle(File src, File dest, IZipCallback callback) throws Exception {
        String name = src.getName();
        // 去掉常见压缩后缀拿到内部原文件名
        String out = name.replaceAll("(?i)\\.(gz|bz2|xz)$", "");
        if (TextUtils.isEmpty(out) || out.equals(name)) {
            out = name + ".out"; // 没法推断就加 .out
        }
        // With only one output, a name resolving outside dest fails the whole call instead of
        // being skipped.
        File outFile = safeTarget(dest, out);
        if (outFile == null) {
            throw new IllegalStateException("文件名不合法");
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = openDecompressed(src);
            os = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            // Both closes are null-safe, so if opening the output fails the input is still
            // released.
            closeQuietly(in);
            closeQuietly(os);
        }
        if (callback != null) {
            // Single-file extraction sends one progress value, 100, and only after the file is
            // fully written.
            UI.post(() -> callback.onProgress(100));
        }
    }

    /**
     * Zip Slip 防护
     */
    private static File safeTarget(File destDir, String entryName) {
        try {
            File target = new File(destDir, entryName);
            String destPath = destDir.getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", and the trailing separator stops a sibling such as
            // "out2" from matching dest "out".
            if (target.getCanonicalPath().startsWith(destPath)) {
                return target;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String describe(Throwable e) {
        String msg = e.getMessage() == null ? "" : e.getMessage();
        String lower = msg.toLowerCase();
        // Keywords are matched against the lower-cased message. A null message is treated as empty
        // and falls back to the class name. commons-compress and xz say "Input is not in the .gz
        // format" / "... the XZ format".
        if (lower.contains("is not in the") || lower.contains("magic")
                || lower.contains("bad header") || lower.contains("stream is not")) {
            return "文件格式不对，或者不是有效的压缩包";
        }
        // Checked after the format keywords, so a message matching both groups gets the format
        // text.
        if (lower.contains("corrupt") || lower.contains("crc") || lower.contains("truncated")) {
            return "压缩包已损坏";
        }
        return msg.isEmpty() ? e.getClass().getSimpleName() : msg;
    }

    /**
     * Null is ignored and close errors are swallowed so finally blocks keep the original
     * exception.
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
