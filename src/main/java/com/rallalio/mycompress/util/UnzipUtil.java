/*
 * Extracts every entry of a zip archive into a target folder using the Apache Ant zip classes,
 * decoding entry names as GBK. Entries whose resolved path lies outside the target are skipped;
 * directory entries are created, and file entries are copied in 1024-byte chunks after their
 * parent folders are made. A missing archive returns without error, while I/O failures are thrown
 * to the caller.
 */
package com.rallalio.mycompress.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnzipUtil {

    //忽略的文件目录（Mac下解压缩包才会有，Windows下面不会有这个文件夹）
    private static final String MAC_IGNORE = "__MACOSX/";

    //字符集设定为GBK，解决中文乱码问题

    /**
     * 解压
     *
     * @param filePath 压缩文件路径
     * @param dirPath  解压到的文件夹
     * @throws IOException
     */
    public static void upZipFile(String filePath, String dirPath) throws IOException {

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        ZipFile zf = new ZipFile(file, "GBK");
        try {
            Enumeration zList = zf.getEntries();
            ZipEntry ze = null;
            //循环读取文件内容
            String dirCanonicalPath = new File(dirPath).getCanonicalPath() + File.separator;
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                String entryName = ze.getName();
                String outPath = dirPath + "/" + entryName;

                // 跳过解压后会落到目标文件夹之外的条目
                if (!new File(outPath).getCanonicalPath().startsWith(dirCanonicalPath)) {
                    continue;
                }

                if (ze.isDirectory()) {
                    System.out.println("正在创建解压目录 - " + entryName);
                    File decompressDirFile = new File(outPath);
                    if (!decompressDirFile.exists()) {
                        decompressDirFile.mkdirs();

                    }
                } else {
                    System.out.println("正在创建解压文件 - " + entryName);
                    // Parent folder is everything before the last "/": entry "a/b.txt" creates
                    // dirPath/a, and an entry with no "/" gives dirPath itself.
                    String outPutPath = outPath.substring(0, outPath.lastIndexOf("/"));
                    File outPutFile = new File(outPutPath);
                    if (!outPutFile.exists()) {
                        outPutFile.mkdirs();
                    }
                    BufferedOutputStream out = new BufferedOutputStream(
                            new FileOutputStream(dirPath + "/" + ze.getName()));
                    BufferedInputStream in = null;
                    try {
                        in = new BufferedInputStream(zf.getInputStream(ze));
                        byte[] bit = new byte[1024];

                        // Each read returns how many bytes landed in bit, and only that many are
                        // written; -1 marks the end of the entry.
                        int c = in.read(bit); // 读取压缩的字节并保存到bit字节数组中

                        while (c != -1) {
                            out.write(bit, 0, c);
                            // 输出流写保存到bit[]的数据
                            c = in.read(bit); // 继续读取压缩的字节并保存到bit字节数组中
                        }
                    } finally {
                        // Both streams are closed whether or not the copy failed.
                        if (in != null) in.close();
                        out.close();
                    }
                }
            }
        } finally {
            // The archive stays open until every entry is written, as each entry's stream reads
            // from it; a failure closes it too.
            zf.close();
        }
    }
}
