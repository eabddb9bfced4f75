/*
 * Sends each message to Toast on the main looper. A call from another thread is posted back and
 * re-enters show, so its checks run a second time on the main thread.
 */
package com.rallalio.mylibrary.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallalio.mylibrary.MyLibraryApp;

/**
 * Short toasts on the application context, from any thread; empty messages show nothing.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        // With no application object there is nothing to build the toast on yet, so the call is
        // dropped.
        if (TextUtils.isEmpty(message) || MyLibraryApp.getApplication() == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyLibraryApp.getApplication(), message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> show(message));
        }
    }
}
