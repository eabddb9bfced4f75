/*
 * Finds files whose suffix is in a given set. It first queries MediaStore, then walks every
 * storage volume, and merges both sources into a map keyed by absolute path so each file appears
 * once. All of this runs on a new thread, and each source sits in its own try, so one failing
 * still delivers the other's results. The merged list is sorted newest-first by modification time
 * and handed to the callback on the main thread. The walk shares one directory queue among a fixed
 * pool and stops waiting after 90 seconds.
 */
package com.rallalio.mycompress.archive;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 统一扫描器：在工作线程里分两路查找支持后缀的文件并合并去重。
 *
 *  1. {@link MediaStore.Files} 查询。
 *  2. 多存储卷并行遍历文件系统，弥补 MediaStore 没收录到的文件。
 *
 * 结果按修改时间倒序，在主线程回调。
 */
public final class ArchiveScanner {

    private static final String TAG = "ArchiveScanner";
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private ArchiveScanner() {
    }

    public interface Callback {
        void onDone(List<ScanFileInfo> files);
    }

    /** @param suffixes 不带点的小写后缀全集，如 {"zip","rar","7z","gz"} */
    public static void scan(final Context context, final Set<String> suffixes, final Callback callback) {
        // The application context is captured so the background thread does not keep a short-lived
        // context such as an Activity alive.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            // Keyed by absolute path. Whichever source adds a path first keeps its entry, and
            // MediaStore always runs first.
            Map<String, ScanFileInfo> acc = new LinkedHashMap<>();
            try {
                queryMediaStore(app, suffixes, acc);
            } catch (Throwable e) {
                Log.e(TAG, "MediaStore 查询失败，仍会走文件遍历", e);
            }
            try {
                walkFileSystem(app, suffixes, acc);
            } catch (Throwable e) {
                Log.e(TAG, "文件遍历失败", e);
            }
            List<ScanFileInfo> list = new ArrayList<>(acc.values());
            // 按文件修改时间倒序
            Collections.sort(list, new Comparator<ScanFileInfo>() {
                @Override
                public int compare(ScanFileInfo a, ScanFileInfo b) {
                    // Comparing b before a gives descending order. Files that are gone report 0
                    // and sort last.
                    return Long.compare(lastModified(b.getFilePath()), lastModified(a.getFilePath()));
                }
            });
            // The callback always runs on the main thread, even when both sources failed and the
            // list is empty.
            UI.post(() -> callback.onDone(list));
        }).start();
    }

    private static long lastModified(String path) {
        try {
            return new File(path).lastModified();
        } catch (Exception e) {
            return 0L;
        }
    }

    private static void queryMediaStore(Context app, Set<String> suffixes, Map<String, ScanFileInfo> acc) {
        // With no suffixes there is nothing to match, so the query is skipped.
        if (suffixes == null || suffixes.isEmpty()) return;
        StringBuilder where = new StringBuilder();
        String[] args = new String[suffixes.size()];
        int i = 0;
        for (String s : suffixes) {
            // Builds one "_data LIKE ?" clause per suffix, joined by OR. For {"zip","rar"} the
            // arguments are "%.zip" and "%.rar". add() re-checks the lowercased suffix, so rows
            // the LIKE admits but the set lacks are dropped.
            if (i > 0) where.append(" OR ");
            where.append("_data LIKE ?");
            args[i] = "%." + s;
            i++;
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};

        Cursor c = null;
        try {
            c = app.getContentResolver().query(uri, projection, where.toString(), args, null);
            if (c == null) return;
            // If the DATA column is missing the index is -1, and every row is skipped as an empty
            // path.
            int dataCol = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            while (c.moveToNext()) {
                String path = dataCol >= 0 ? c.getString(dataCol) : null;
                if (TextUtils.isEmpty(path)) continue;
                // 只保留实际存在的普通文件
                File f = new File(path);
                // MediaStore rows can point at deleted files or at directories; only existing
                // regular files are kept.
                if (!f.isFile()) continue;
                add(acc, f, suffixes);
            }
        } finally {
            if (c != null) c.close();
        }
    }

    private static void walkFileSystem(Context app, Set<String> suffixes, Map<String, ScanFileInfo> acc) {
        // 取所有存储卷的挂载根，多线程共享同一个目录队列并行遍历。
        List<File> volumeRoots = storageRoots(app);
        if (volumeRoots.isEmpty()) return;

        ConcurrentLinkedQueue<File> queue = new ConcurrentLinkedQueue<>();
        for (File r : volumeRoots) queue.offer(r);

        List<List<File>> collector = Collections.synchronizedList(new ArrayList<>());
        // At least two workers, even on a single-core device.
        int nThreads = Math.max(2, Runtime.getRuntime().availableProcessors());
        ExecutorService pool = Executors.newFixedThreadPool(nThreads);
        for (int i = 0; i < nThreads; i++) {
            pool.submit(() -> {
                List<File> local = new ArrayList<>();
                // Each worker pops directories from the shared queue, pushes subdirectories back
                // onto it, and gathers matches in its own list, so matching needs no lock.
                for (File dir; (dir = queue.poll()) != null; ) {
                    File[] children = dir.listFiles();
                    // listFiles returns null for unreadable directories; those are skipped.
                    if (children == null) continue;
                    for (File f : children) {
                        if (f.isDirectory()) {
                            queue.offer(f);
                        } else if (suffixOf(f) != null && suffixes.contains(suffixOf(f))) {
                            local.add(f);
                        }
                    }
                }
                // A worker's matches become visible only when it finishes its loop. After a
                // timeout, files from workers still running are therefore left out.
                collector.add(local);
            });
        }
        // Stops new submissions but lets the queued workers run to completion.
        pool.shutdown();
        try {
            // 遍历最多等待 90 秒，超时则使用已扫到的结果
            if (!pool.awaitTermination(90, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                Log.w(TAG, "文件遍历超时，先用已经扫到的结果");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the scanning thread; the results gathered so far are
            // still merged below.
            Thread.currentThread().interrupt();
            pool.shutdownNow();
        }
        // add() checks the suffix again and skips paths MediaStore already supplied. The lock
        // holds off workers that finish late, after a timeout.
        synchronized (collector) {
            for (List<File> c : collector) {
                for (File f : c) add(acc, f, suffixes);
            }
        }
    }

    /**
     * 多存储卷根目录：
     *  - {@link ContextCompat#getExternalFilesDirs}(ctx, null) 返回应用在每个存储卷下的私有目录；
     *  - 截取路径中 "/Android/" 之前的部分即为该卷的挂载根，重复的自动去掉；
     *  - 都拿不到时退回 {@link Environment#getExternalStorageDirectory()}。
     */
    private static List<File> storageRoots(Context app) {
        List<File> roots = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(app, null);
        for (File d : dirs) {
            if (d == null) continue;
            String path = d.getAbsolutePath();
            // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0". An index
            // of 0 or -1 has no usable root before it.
            int idx = path.indexOf("/Android/");
            if (idx <= 0) continue;
            File root = new File(path.substring(0, idx));
            // Volumes whose private directories share a root are added once, compared by absolute
            // path.
            if (root.isDirectory() && !contains(roots, root)) roots.add(root);
        }
        // Used only when no volume root could be derived above.
        if (roots.isEmpty()) {
            File extRoot = Environment.getExternalStorageDirectory();
            if (extRoot != null && extRoot.isDirectory()) roots.add(extRoot);
        }
        return roots;
    }

    private static boolean contains(List<File> list, File f) {
        for (File x : list) if (x.getAbsolutePath().equals(f.getAbsolutePath())) return true;
        return false;
    }

    private static void add(Map<String, ScanFileInfo> acc, File f, Set<String> suffixes) {
        String suffix = suffixOf(f);
        if (suffix == null || !suffixes.contains(suffix)) return;
        String path = f.getAbsolutePath();
        // First writer wins, so a file found by both sources keeps the MediaStore-era entry.
        if (acc.containsKey(path)) return; // 去重
        acc.put(path,
                new ScanFileInfo(f.getName(), FileUtils.getFileSize(f), FileUtils.getFileDate(f), suffix, path));
    }

    private static String suffixOf(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return null;
        // Same rule as ArchiveFormat.of: the text after the last dot, lowercased; no dot or a
        // trailing dot gives null.
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
