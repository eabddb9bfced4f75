/*
 * Fixed output locations under the external storage root, with pack and unpack folders nested in
 * one app folder, plus a mutable app-wide permission flag.
 */
package com.rallalio.mycompress.util;

import android.os.Environment;

import java.io.File;

public class Constants {

    /**
     * 压缩打包固定目录
     */
    public static final String PACK_PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyCompress" + File.separator;

    /**
     * 压缩打包输出目录
     */
    public static final String PACK_PATH = PACK_PATH_ROOT + File.separator + "pack" + File.separator;

    /**
     * 解压输出目录
     */
    public static final String DECOMPRESS_PATH = PACK_PATH_ROOT + File.separator + "unpack";

    /**
     * Not final, so any code may change it; starts false.
     */
    public static boolean permissionIsShow = false;
}
