package com.rallalio.mycompress.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MyZipUtils {

    /**
     * 压缩多个文件
     *
     * @param srcfile 文件路径
     * @param desPath 生成的压缩包路径
     * @throws IOException
     */
    public static void ZipMultipleFiles(List<String> srcfile, String desPath) throws IOException {
        // Entries are named by file name only. Two sources with the same name make putNextEntry
        // throw ZipException, and a directory path fails to open.
        ZipOutputStream out;
        FileOutputStream fos = new FileOutputStream(desPath);
        out = new ZipOutputStream(fos);
        try {
            for (String s : srcfile) {
                File srcPath = new File(s);
                FileInputStream fis = new FileInputStream(srcPath);
                try {
                    ZipEntry zipEntry = new ZipEntry(srcPath.getName());
                    out.putNextEntry(zipEntry);
                    byte[] buffer = new byte[1024];
                    int i;
                    // read returns -1 at end of file, which ends the loop.
                    while ((i = fis.read(buffer)) >= 0) {
                        out.write(buffer, 0, i);
                    }
                } finally {
                    fis.close();
                }
            }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // zip is unreadable. It is closed on a failure too, so no handle stays open.
            out.close();
            fos.close();
        }
    }
}
