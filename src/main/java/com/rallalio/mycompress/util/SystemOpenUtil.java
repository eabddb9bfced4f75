/*
 * openFile takes the MIME type that mimeOf derives from the name and routes on it. Video types go
 * to VideoPreviewActivity with the raw path. Every other type becomes a content URI under
 * AUTHORITY, the authority ShareIntentUtil also uses, and is viewed through ACTION_VIEW.
 */
package com.rallalio.mycompress.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.rallalio.mycompress.VideoPreviewActivity;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file: videos in the app's own player, anything else with the app the system picks
 * (ACTION_VIEW on a FileProvider URI).
 */
public class SystemOpenUtil {
    public static final String AUTHORITY = "com.rallalio.mycompress.fileprovider";

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String mime = mimeOf(file.getName());
        // mimeOf never returns null, so startsWith needs no null check.
        if (mime.startsWith("video/")) {
            VideoPreviewActivity.startVideoViewActivity(context, path);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // NEW_TASK is required when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以打开此文件的应用");
        }
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
