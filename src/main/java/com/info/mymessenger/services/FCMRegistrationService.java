/*
 * A started service that stops at once when AppPrefs says the token is saved. Otherwise it passes
 * the token from the start intent to FcmTokenSaver and stops when the saver's callback fires,
 * whatever the outcome.
 */
package com.info.mymessenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.chat.AppPrefs;
import app.chat.FcmTokenSaver;

/** Saves the push token on the server (extra "fcm-token"), once, where jobs can't be scheduled. */
public class FCMRegistrationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppPrefs.isTokenSaved()) {
            stopSelf(startId);
        } else {
            String token = intent == null ? null : intent.getStringExtra("fcm-token");
            // stopSelf(startId) stops the service only if no later start request has arrived, so a
            // newer start is not cut short.
            new FcmTokenSaver(success -> stopSelf(startId)).saveToken(token);
        }
        return START_NOT_STICKY;
    }
}
