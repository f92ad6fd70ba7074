/*
 * Process-wide setup and state. onCreate initialises the locale, Realm, Firebase and emoji, then
 * listens to activity lifecycles. Screens report resume and pause through static counters, while
 * started activities are counted by the callbacks to detect a return from the background. The
 * class also owns one lazily created RTC engine and forwards its events to the most recently
 * registered calling service. Static helpers reach it through the instance saved in onCreate.
 */
package com.info.mymessenger.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.chat.AppPrefs;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.google.firebase.FirebaseApp;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.my_messenger.R;

import calls.AppConfig;
import calls.CallEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import io.realm.Realm;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so getContext and the static call helpers depend on onCreate having run.
     */
    private static MyApp instance;
    /** Screens of the app that are resumed now. */
    private static int visibleScreens;
    /** Started activities; none means the app is in the background. */
    private int startedActivities;
    /** Set when the last started activity stops; a new process counts as a return too. */
    private boolean backgrounded = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // the language chosen in chat settings, on the configuration the host has given the resources by now
        new LocalizationApplicationDelegate().onConfigurationChanged(this);
        instance = this;
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        EmojiManager.install(new GoogleEmojiProvider());
        // Registered last, which still catches every activity, because none starts before
        // Application.onCreate returns.
        registerActivityLifecycleCallbacks(this);
    }

    public static void activityResumed() {
        visibleScreens++;
    }

    public static void activityPaused() {
        // Clamped at zero, so an unmatched pause cannot drive the count negative. For example, 0
        // plus a pause stays 0, and the next resume makes the app visible again.
        visibleScreens = Math.max(0, visibleScreens - 1);
    }

    /** Whether a screen of the app is in the foreground. */
    public static boolean isAppVisible() {
        return visibleScreens > 0;
    }

    /** Whether the app came back from the background since the last call. */
    public boolean wasBackgrounded() {
        // Read-and-clear: only the first caller after a return sees true. Later callers see false
        // until the last started activity stops again.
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
        // Pre-decrement: with one started activity the count goes from 1 to 0, which marks the
        // background and stores the lock time. Moving between activities keeps the count above
        // zero, because the next activity starts before the previous one stops.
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

    /**
     * Static so call code can check it without the instance; only setInCall changes it.
     */
    private static boolean inCall;
    private final AppConfig config = new AppConfig();
    private RtcEngine rtcEngine;
    /** The calling service of the current call, which gets the RTC engine's events. */
    private CallEventListener callListener;

    /** Whether a call is going on (ringing or in progress). */
    public static boolean isInCall() {
        return inCall;
    }

    public static void setInCall(boolean inCall) {
        MyApp.inCall = inCall;
    }

    /** The calling screen is visible again: remote video is received again. */
    public static void onRemoteVideoEnabled() {
        // Goes through rtcEngine(), so this creates the engine if none exists yet.
        instance.rtcEngine().muteAllRemoteVideoStreams(false);
    }

    /** The calling screen is hidden: remote video is not received meanwhile. */
    public static void onRemoteVideoDisabled() {
        instance.rtcEngine().muteAllRemoteVideoStreams(true);
    }

    public AppConfig config() {
        return config;
    }

    /** The RTC engine, created on first use; its events go to the registered calling service. */
    public RtcEngine rtcEngine() {
        // The first call builds the engine with the app id from resources and keeps it; every
        // later call returns that same engine.
        if (rtcEngine == null) {
            try {
                // The handler reads callListener when each event arrives, so a service registered
                // after creation still gets events. Events that arrive with no listener registered
                // are dropped.
                rtcEngine = RtcEngine.create(this, getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        if (callListener != null) callListener.onRemoteJoinedChannel(uid);
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        if (callListener != null) callListener.onUserOffline(uid, reason);
                    }

                    @Override
                    public void onUserMuteVideo(int uid, boolean muted) {
                        if (callListener == null) return;
                        // The same mute flag goes out twice: as 1 or 0 here, and as a boolean in
                        // the generic event.
                        callListener.onUserVideoMuted(uid, muted ? 1 : 0);
                        callListener.onRtcEvent(6, new Object[]{uid, muted});
                    }

                    @Override
                    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                        String channel = config.getChannel();
                        if (callListener != null) callListener.onRemoteVideoChanged(channel == null ? "" : channel, uid, state);
                    }

                    @Override
                    public void onConnectionStateChanged(int state, int reason) {
                        if (callListener != null) callListener.onRtcEvent(19, new Object[]{state, reason});
                    }
                });
            } catch (Exception e) {
                // The failure is rethrown unchecked with its cause. rtcEngine stays null, so the
                // next call tries to create the engine again.
                throw new IllegalStateException("The RTC engine could not start", e);
            }
        }
        return rtcEngine;
    }

    public void registerCallService(CallEventListener listener) {
        callListener = listener;
    }

    public void unregisterCallService(CallEventListener listener) {
        // Only the registered listener can clear itself, so an old service shutting down cannot
        // remove a newer service's registration.
        if (callListener == listener) callListener = null;
    }
}
