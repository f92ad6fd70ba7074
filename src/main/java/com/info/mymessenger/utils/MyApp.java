package com.info.mymessenger.utils;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The application context. */
    public static Context getContext() {
        return instance;
    }
}
