/*
 * Handles the mark-as-read notification action. The notification is dismissed, then the chat is
 * marked read by one of two routes, chosen by the isGroup extra.
 */
package com.info.mymessenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chat.CallNotificationBuilder;
import app.chat.ChatRepository;
import app.status.AuthSession;

public class MarkAsReadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("intent-action-mark-as-read")) {
            // The chat id extra serves both as the notification key for dismiss and as the id
            // passed to markAsRead.
            final String uid = intent.getStringExtra("extra-chat-id");
            // Defaults to false, so an intent without this extra takes the AuthSession route.
            boolean isGroup = intent.getBooleanExtra("isGroup", false);
            CallNotificationBuilder builder = new CallNotificationBuilder(context);
            builder.dismiss(uid, true);
            markAsRead(context, isGroup, uid);
        }
    }

    private void markAsRead(Context context, boolean isGroup, String uid){
        if (isGroup){
            ChatRepository.getInstance().markMessagesRead(uid);
            ChatRepository.getInstance().clearUnreadMessages(uid);
        } else {
            new AuthSession().markStatusRead(context, uid);
        }
    }
}
