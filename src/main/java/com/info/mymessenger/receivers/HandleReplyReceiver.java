/*
 * Handles the inline-reply action from a notification. It dismisses the notification for the
 * sender uid, then hands the typed text, the uid and the chat id to ServiceStarter.sendReply.
 */
package com.info.mymessenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import app.chat.CallNotificationBuilder;
import app.chat.ServiceStarter;

public class HandleReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("intent-action-handle-reply")) {
            final String uid = intent.getStringExtra("uid");
            final String chatId = intent.getStringExtra("extra-chat-id");
            CallNotificationBuilder builder = new CallNotificationBuilder(context);
            builder.dismiss(uid, true);
            ServiceStarter.sendReply(context, uid, chatId, extractReplyText(intent));
        }
    }

    /**
     * Reads the text stored under "KEY_TEXT_REPLY" in the RemoteInput results. Returns null when
     * the intent carries no remote-input results.
     */
    private String extractReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return (remoteInput.getCharSequence("KEY_TEXT_REPLY")).toString();
        }
        return null;
    }
}
