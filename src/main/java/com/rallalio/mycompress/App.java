/*
 * Application subclass that keeps a static reference returned by getInstance, follows the system
 * night mode and initializes the shared library with itself.
 */
package com.rallalio.mycompress;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.rallalio.mylibrary.MyLibraryApp;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MyLibraryApp.init(this);
    }
    public static App getInstance() {
        return instance;
    }

}
