package com.rallalio.mycompress.util;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

public class FileUtils {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** The path getNowStackPathString built last. */
    private static String nowPath = "";

    /** A file's size for people, e.g. "512 B", "1.5 KB", "12.3 MB". */
    public static String getFileSize(File file) {
        long size = file.length();
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    /** The last change of a file as yyyy-MM-dd HH:mm:ss, the form TimeUtil.stringToDate reads. */
    public static String getFileDate(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(file.lastModified()));
    }

    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean DeleteFolder(String path) {
        File file = new File(path);
        if (!file.exists()) return false;
        return file.isFile() ? file.delete() : deleteDirectory(path);
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) return false;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                boolean deleted = child.isDirectory() ? deleteDirectory(child.getPath()) : child.delete();
                if (!deleted) return false;
            }
        }
        return dir.delete();
    }

    /**
     * Renames the file at filePath to newName in the same folder. A file keeps its suffix: it is
     * added when newName lacks it ("a" for "x.zip" gives "a.zip"). Returns the new path, or "" when
     * that name is taken or the rename fails.
     */
    public static String fixFileName(String filePath, String newName) {
        File file = new File(filePath);
        if (!file.exists() || TextUtils.isEmpty(newName)) return "";
        String suffix = file.isFile() ? getFilSuffix(file.getName()) : "";
        if (!suffix.isEmpty() && !newName.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
            newName += suffix;
        }
        File target = new File(file.getParentFile(), newName);
        if (target.exists() || !file.renameTo(target)) return "";
        return target.getPath();
    }

    /**
     * The entries of a folder without hidden ones, folders before files, each group by name
     * (ascending, or descending when ascending is false). An unreadable folder gives none.
     */
    public static File[] filterSortFileByName(String dirPath, boolean ascending) {
        File[] files = new File(dirPath).listFiles(file -> !file.getName().startsWith("."));
        if (files == null) return new File[0];
        Arrays.sort(files, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            int byName = a.getName().compareToIgnoreCase(b.getName());
            return ascending ? byName : -byName;
        });
        return files;
    }

    /** The path of a browse stack: its root followed by each "/name" entered. */
    public static String getNowStackPathString(Stack<String> stack) {
        StringBuilder path = new StringBuilder();
        for (String part : stack) path.append(part);
        nowPath = path.toString();
        return nowPath;
    }

    public static String getNowPath() {
        return nowPath;
    }

    /** The suffix with its dot as written (".Zip" stays ".Zip"), or "" when there is none. */
    public static String getFilSuffix(String name) {
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot <= slash ? "" : name.substring(dot);
    }

    public static String getFileNameWithSuffix(String path) {
        return new File(path).getName();
    }
}
