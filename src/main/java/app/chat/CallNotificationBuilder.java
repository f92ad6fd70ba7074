package app.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.receivers.HandleReplyReceiver;
import com.info.mymessenger.receivers.MarkAsReadReceiver;
import com.my_messenger.R;

/** The app's notifications: new messages, and voice message playback. */
public class CallNotificationBuilder {
    static final String MESSAGES_CHANNEL = "messages";
    static final String PLAYBACK_CHANNEL = "playback";

    private final Context context;
    private final NotificationManager manager;

    public CallNotificationBuilder(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(MESSAGES_CHANNEL,
                    context.getString(R.string.messages), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(PLAYBACK_CHANNEL,
                    context.getString(R.string.voice_message), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** The ongoing notification while a voice message plays. */
    public Notification build() {
        return new NotificationCompat.Builder(context, PLAYBACK_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getString(R.string.voice_message))
                .setOngoing(true)
                .build();
    }

    /**
     * Shows the chat's new message, with a reply action (to the user with this uid) and a
     * mark-as-read action.
     */
    public void showMessage(Chat chat, String uid, String title, String text, boolean isGroup) {
        Intent reply = new Intent(context, HandleReplyReceiver.class)
                .setAction("intent-action-handle-reply")
                .putExtra("uid", uid)
                .putExtra("extra-chat-id", chat.getChatId());
        Intent markRead = new Intent(context, MarkAsReadReceiver.class)
                .setAction("intent-action-mark-as-read")
                .putExtra("extra-chat-id", chat.getChatId())
                .putExtra("isGroup", isGroup);
        int id = chat.getNotificationId();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                android.R.drawable.ic_menu_send, context.getString(R.string.reply),
                PendingIntent.getBroadcast(context, id, reply,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("KEY_TEXT_REPLY")
                        .setLabel(context.getString(R.string.reply)).build())
                .build();
        NotificationCompat.Action readAction = new NotificationCompat.Action.Builder(
                android.R.drawable.ic_menu_view, context.getString(R.string.mark_as_read),
                PendingIntent.getBroadcast(context, id, markRead,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, new NotificationCompat.Builder(context, MESSAGES_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .addAction(replyAction)
                .addAction(readAction)
                .build());
    }

    /** Removes the notification of the chat with this id, when it has one and cancel is set. */
    public void dismiss(String chatId, boolean cancel) {
        Chat chat = ChatRepository.getInstance().findChat(chatId);
        if (cancel && chat != null) {
            manager.cancel(chat.getNotificationId());
        }
    }
}
