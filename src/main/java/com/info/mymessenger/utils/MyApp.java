package com.info.mymessenger.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.chat.AppPrefs;

import com.google.firebase.FirebaseApp;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import io.realm.Realm;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static MyApp instance;
    /** Screens of the app that are resumed now. */
    private static int visibleScreens;
    /** Started activities; none means the app is in the background. */
    private int startedActivities;
    private boolean backgrounded;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        EmojiManager.install(new GoogleEmojiProvider());
        registerActivityLifecycleCallbacks(this);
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

    /** Whether the app came back from the background since the last call. */
    public boolean wasBackgrounded() {
        boolean was = backgrounded;
        backgrounded = false;
        return was;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            backgrounded = true;
            AppPrefs.setLockTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** The application context. */
    public static Context getContext() {
        return instance;
    }
}
