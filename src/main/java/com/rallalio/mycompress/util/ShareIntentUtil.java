/*
 * Both public methods differ only in the MIME type they pass to share, which turns the path into a
 * content URI under SystemOpenUtil.AUTHORITY, attaches it as the send stream and opens the chooser
 * with the given title.
 */
package com.rallalio.mycompress.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares one file with other apps through the FileProvider, behind the system chooser.
 */
public class ShareIntentUtil {

    public static void shareOneFile(Activity activity, String path, String title) {
        share(activity, path, "*/*", title);
    }

    public static void shareOneImg(Activity activity, String path, String title) {
        share(activity, path, "image/*", title);
    }

    private static void share(Activity activity, String path, String type, String title) {
        Uri uri = FileProvider.getUriForFile(activity, SystemOpenUtil.AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the app picked in the chooser cannot read the content URI it is
        // handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
