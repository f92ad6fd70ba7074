package com.info.mymessenger.utils;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import io.realm.Realm;

public class MyApp extends Application {
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        FirebaseApp.initializeApp(this);
    }

    /** The application context. */
    public static Context getContext() {
        return instance;
    }
}
