/*
 * Counts files under a set of folders by category, matching each file's lowercase suffix against
 * per-category suffix sets, and records a ScanFileInfo for every matched file. scanCountFile lists
 * each root folder on the calling thread, collecting its files directly and pushing its subfolders
 * onto a queue shared by all workers. A fixed thread pool then runs tasks that drain that queue,
 * pushing deeper subfolders and collecting files as they go. When the pool ends, Chinese-named
 * results are appended after the rest and a copy goes to the Handler as SCAN_SUCCESS, or
 * SCAN_FAILED when no root could be listed. Instances come from Builder, which must be given the
 * category map.
 */
package com.rallalio.mycompress.util;

import android.os.Handler;
import android.os.Message;

import com.rallalio.mycompress.bean.ScanFileInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 扫描压缩包文件工具类
 */
public class ScanFileCountUtil {

    public static final int SCAN_SUCCESS = 1;
    public static final int SCAN_FAILED = 2;
    private List<ScanFileInfo> scanFileInfoList = Collections.synchronizedList(new ArrayList<ScanFileInfo>()); //文件附加信息
    private List<ScanFileInfo> scanChineseFileInfoList = Collections.synchronizedList(new ArrayList<ScanFileInfo>()); //文件附加信息(含中文名文件)
    /**
     * Directories still waiting to be listed; every worker task polls from and offers to this one
     * queue.
     */
    private ConcurrentLinkedQueue<File> mFileConcurrentLinkedQueue;//队列


    private String mFilePaths[];//待扫描的文件路径，必须是文件夹

    //文件扫描后的结果：每个分类对应统计到的文件数目
    private ConcurrentHashMap<String, Integer> mCountResult;

    //文件分类后，每个分类下的文件后缀名
    private Map<String, Set<String>> mCategorySuffix;

    /*文件扫描的结果*/
    private Handler mHandler = null;

    //过滤隐藏文件
    private final static FilenameFilter NOT_HIDDEN = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Names starting with a dot are rejected for folders too, so hidden folders are never
            // descended into.
            return !name.startsWith(".");
        }
    };

    /**
     * 获得文件后缀名
     */
    private static String suffixOf(File f) {
        String n = f.getName();
        // For "photo.JPG" this gives "jpg"; "README" and "archive." give null and are not counted,
        // so suffix sets must hold lowercase suffixes.
        int i = n.lastIndexOf('.');
        if (i < 0 || i == n.length() - 1)
            return null;
        return n.substring(i + 1).toLowerCase();
    }

    /**
     * 统计符合条件的文件数目
     */
    private void collect(File f) {
        String suffix = suffixOf(f);
        if (suffix == null) {
            return;
        }

        // The first category whose set holds the suffix wins and the loop breaks, so a file is
        // counted in at most one category even if several sets share a suffix.
        for (Map.Entry<String, Set<String>> entry : mCategorySuffix.entrySet()) {
            if (entry.getValue().contains(suffix)) {
                Integer count = mCountResult.get(entry.getKey());
                mCountResult.put(entry.getKey(), (count == null ? 0 : count) + 1);

                //添加文件附加信息
                ScanFileInfo scanFileInfo = new ScanFileInfo(f.getName(), FileUtils.getFileSize(f), FileUtils.getFileDate(f), suffix, f.getPath());
                // Chinese-named files are kept apart so they can be appended after the others once
                // scanning ends.
                if (FileUtils.isContainChinese(f.getName())) {
                    scanChineseFileInfoList.add(scanFileInfo);
                } else {
                    scanFileInfoList.add(scanFileInfo);
                }
                break;
            }
        }
    }

    /**
     * 统计指定文件夹下的所有文件,开启多线程扫描
     */
    public void scanCountFile() {
        // Without paths or a Handler the call returns silently and no message is sent.
        if (mFilePaths == null || mFilePaths.length == 0 || mHandler == null) {
            return;
        }

        //初始化取值为0
        for (String key : mCategorySuffix.keySet()) {
            // Every category starts at zero, so categories with no matching file still appear in
            // the counts.
            mCountResult.put(key, 0);
        }

        int dirCount = 0;//文件夹的数目
        //开启多线程来扫描文件
        List<Runnable> taskList = new ArrayList<>();
        for (String filePath : mFilePaths) {
            if (filePath != null) {
                File root = new File(filePath);
                if (root.exists() && !root.isFile()) {
                    // listFiles returns null when the path can't be listed, and such a root does
                    // not count toward dirCount.
                    File[] file = root.listFiles(NOT_HIDDEN);
                    if (file != null) {
                        for (File f : file) {
                            if (f.isDirectory()) {
                                //把新得到的目录入列
                                mFileConcurrentLinkedQueue.offer(f);
                                // Tasks are not tied to one folder: each drains the shared queue,
                                // so a task may find it empty and end at once, and the task count
                                // only caps the parallel work.
                                taskList.add(new Runnable() {
                                    @Override
                                    public void run() {
                                        countFile();
                                    }
                                });
                            } else {
                                // Files lying directly in a root are collected on the calling
                                // thread before any worker starts.
                                collect(f);
                            }
                        }
                        // A root that lists fine but is empty still counts, so it yields
                        // SCAN_SUCCESS with an empty list.
                        dirCount++;
                    }
                }
            }
        }

        //没有可扫描的文件夹，扫描失败
        if (dirCount == 0) {
            //发送消息
            Message message = Message.obtain();
            message.what = SCAN_FAILED;
            mHandler.sendMessage(message);
            return;
        }

        // Pool size equals the number of available processors.
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        for (Runnable task : taskList) {
            executorService.submit(task);
        }

        executorService.shutdown();
        try {
            // Blocks the calling thread, checking once per second, until every task ends; an
            // interrupt stops the wait and the success message is still sent with what was
            // gathered so far.
            while (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {

            }
        } catch (InterruptedException e) {
            // 恢复当前线程的中断状态
            Thread.currentThread().interrupt();
        }

        //合并名字为中文的Item到最后
        scanFileInfoList.addAll(scanChineseFileInfoList);

        //扫描成功，发送扫描结果
        Message message = Message.obtain();
        message.what = SCAN_SUCCESS;
        // The receiver gets its own list, so later changes to scanFileInfoList don't reach it.
        List<ScanFileInfo> copyScanFileInfoList = new ArrayList<>(scanFileInfoList);
        message.obj = copyScanFileInfoList;
        mHandler.sendMessage(message);
    }


    /**
     * 通过出队列中来统计文件数目
     */
    private void countFile() {
        File f;
        // A worker ends when it finds the queue empty; folders offered afterwards are still
        // handled, because the worker that offered them keeps looping.
        while ((f = mFileConcurrentLinkedQueue.poll()) != null) {
            File[] file = f.listFiles(NOT_HIDDEN);
            // Folders that can't be listed are skipped.
            if (file == null) continue;
            for (File o : file) {
                if (o.isDirectory())
                    mFileConcurrentLinkedQueue.offer(o);
                else
                    collect(o);
            }
        }
    }

    /**
     * Holds the settings; create copies them into a new instance together with a fresh count map
     * and queue.
     */
    public static class Builder {
        private String mFilePaths[];//待扫描的文件路径，必须是文件夹
        private Map<String, Set<String>> mCategorySuffix;
        private Handler mHandler;

        public Builder(Handler handler) {
            this.mHandler = handler;
        }

        public Builder setFilePath(String... filePaths) {
            this.mFilePaths = filePaths;
            return this;
        }

        public Builder setCategorySuffix(Map<String, Set<String>> categorySuffix) {
            this.mCategorySuffix = categorySuffix;
            return this;
        }

        private void applyConfig(ScanFileCountUtil scanFileUtil) {
            scanFileUtil.mFilePaths = mFilePaths;
            scanFileUtil.mCategorySuffix = mCategorySuffix;
            scanFileUtil.mHandler = mHandler;
            // setCategorySuffix must be called before create, as the map's size is read here.
            scanFileUtil.mCountResult = new ConcurrentHashMap<>(mCategorySuffix.size());
            scanFileUtil.mFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
        }

        public ScanFileCountUtil create() {
            ScanFileCountUtil scanFileCountUtil = new ScanFileCountUtil();
            applyConfig(scanFileCountUtil);
            return scanFileCountUtil;
        }
    }
}
