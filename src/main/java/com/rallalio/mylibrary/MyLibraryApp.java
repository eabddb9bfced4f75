package com.rallalio.mylibrary;

import android.app.Application;

/**
 * Entry of the shared library module. The app calls init from Application.onCreate; the library's
 * helpers that need a context (toasts) use the application kept here.
 */
public class MyLibraryApp {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
