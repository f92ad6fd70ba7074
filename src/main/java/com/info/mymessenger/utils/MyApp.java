package com.info.mymessenger.utils;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import io.realm.Realm;

public class MyApp extends Application {
    private static MyApp instance;
    /** Screens of the app that are resumed now. */
    private static int visibleScreens;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        EmojiManager.install(new GoogleEmojiProvider());
    }

    public static void activityResumed() {
        visibleScreens++;
    }

    public static void activityPaused() {
        visibleScreens = Math.max(0, visibleScreens - 1);
    }

    /** Whether a screen of the app is in the foreground. */
    public static boolean isAppVisible() {
        return visibleScreens > 0;
    }

    /** The application context. */
    public static Context getContext() {
        return instance;
    }
}
