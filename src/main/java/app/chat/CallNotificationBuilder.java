/*
 * Creates the app's three notification channels and builds the notifications for chat messages,
 * voice playback and calls. A message notification uses the chat's own id for both the
 * notification and its actions, so each chat has at most one notification. Call notifications take
 * their id from generateId. Building one records that id in a static field, so cancel on any
 * instance removes the latest call notification. The call actions use id, id+1 and id+2 as request
 * codes.
 */
package app.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.receivers.HandleReplyReceiver;
import com.info.mymessenger.receivers.MarkAsReadReceiver;
import com.my_messenger.R;

import helpers.CallActionType;

/** The app's notifications: new messages, voice message playback, and calls. */
public class CallNotificationBuilder {
    /** The settings open this channel's system page to change the message sound. */
    static final String MESSAGES_CHANNEL = "Messages_Notifications_ID";
    static final String PLAYBACK_CHANNEL = "playback";
    static final String CALLS_CHANNEL = "calls";
    private static final String CALLING_ACTIVITY = "com.info.mymessenger.activities.calling.CallingActivity";
    private static final String CALLING_SERVICE = "com.info.mymessenger.services.CallingService";
    /**
     * Static and pre-incremented, so ids start at 100001 and keep rising across instances for the
     * life of the process.
     */
    private static int lastCallId = 100000;
    /** The id of the call notification built last, which cancel() removes. */
    private static int callNotificationId;

    private final Context context;
    private final NotificationManager manager;

    public CallNotificationBuilder(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Recreating an existing channel keeps the importance
        // and sound the user chose, so running this on every construction leaves the user's
        // changes in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(MESSAGES_CHANNEL,
                    context.getString(R.string.messages), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(PLAYBACK_CHANNEL,
                    context.getString(R.string.voice_message), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CALLS_CHANNEL,
                    context.getString(R.string.calls), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The ongoing notification while a voice message plays. */
    public Notification build() {
        // Low importance keeps playback quiet, and ongoing stops the user from swiping the
        // notification away while the message plays.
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
        // Mutable because the system must add the typed reply to this intent, under
        // KEY_TEXT_REPLY.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                android.R.drawable.ic_menu_send, context.getString(R.string.reply),
                PendingIntent.getBroadcast(context, id, reply,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("KEY_TEXT_REPLY")
                        .setLabel(context.getString(R.string.reply)).build())
                .build();
        // Shares the chat's request code with the reply action but differs in action and receiver,
        // so Android keeps the two PendingIntents apart; it stays immutable because nothing is
        // added to it.
        NotificationCompat.Action readAction = new NotificationCompat.Action.Builder(
                android.R.drawable.ic_menu_view, context.getString(R.string.mark_as_read),
                PendingIntent.getBroadcast(context, id, markRead,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Because the chat's id is the notification id, a newer message replaces the older
        // notification of the same chat; auto-cancel removes it when tapped.
        manager.notify(id, new NotificationCompat.Builder(context, MESSAGES_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                // before Android 8 (no channels) the sound chosen in the settings
                .setSound(AppPrefs.getRingtone().isEmpty() ? null : Uri.parse(AppPrefs.getRingtone()))
                .addAction(replyAction)
                .addAction(readAction)
                .build());
    }

    /** Removes the notification of the chat with this id, when it has one and cancel is set. */
    public void dismiss(String chatId, boolean cancel) {
        // Looks up the chat to learn its notification id, the same one showMessage posted under.
        Chat chat = ChatRepository.getInstance().findChat(chatId);
        if (cancel && chat != null) {
            manager.cancel(chat.getNotificationId());
        }
    }

    /** A new id for a call's notification. */
    public static int generateId() {
        return ++lastCallId;
    }

    /** The call in progress: a tap returns to the call screen, Hang up ends the call. */
    public Notification buildOngoing(FireCall call, int id) {
        // Recorded before building, so a later cancel() removes this notification; it replaces any
        // earlier call's id.
        callNotificationId = id;
        // Hang up uses id+1 so its PendingIntent, which targets the same activity, does not
        // overwrite the content intent's extras under FLAG_UPDATE_CURRENT.
        return callNotification(call, R.string.ongoing_call)
                .setContentIntent(callScreen(call, CallActionType.RETURN_TO_CALL, id))
                .addAction(0, context.getString(R.string.hang_up), callScreen(call, CallActionType.HANG_UP, id + 1))
                .build();
    }

    /** The ringing call: it opens the call screen, with Answer and Reject. */
    public Notification buildIncoming(FireCall call, int id) {
        callNotificationId = id;
        // One PendingIntent serves as both the tap intent and the full-screen intent, so the
        // ringing call screen can open directly when the device is locked or idle.
        PendingIntent ringing = callScreen(call, CallActionType.START, id);
        // Reject goes to the calling service rather than the activity, so rejecting does not open
        // the call screen.
        Intent reject = callIntent(call, CallActionType.REJECT).setClassName(context, CALLING_SERVICE);
        return callNotification(call, R.string.incoming_call)
                .setContentIntent(ringing)
                .setFullScreenIntent(ringing, true)
                .addAction(0, context.getString(R.string.answer), callScreen(call, CallActionType.INCOMING, id + 1))
                .addAction(0, context.getString(R.string.reject), PendingIntent.getService(context, id + 2, reject,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public void show(int id, Notification notification) {
        // The id should be the one passed to the build method, so that cancel() finds this
        // notification.
        manager.notify(id, notification);
    }

    /** Removes the call notification. */
    public void cancel() {
        // Uses the static id, so it removes the latest call notification from any instance.
        manager.cancel(callNotificationId);
    }

    private NotificationCompat.Builder callNotification(FireCall call, int text) {
        // Ongoing keeps the call notification shown until it is cancelled; CATEGORY_CALL lets the
        // system treat it as a call.
        return new NotificationCompat.Builder(context, CALLS_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(call.getUser().getProperUserName())
                .setContentText(context.getString(text))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true);
    }

    private PendingIntent callScreen(FireCall call, int actionType, int requestCode) {
        // NEW_TASK lets the activity start from a notification, outside any activity; the class is
        // named by string, so it needs no import.
        Intent intent = callIntent(call, actionType).setClassName(context, CALLING_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The call's extras, as the calling screen and service read them. */
    public static Intent callIntent(FireCall call, int actionType) {
        // Sets no component; callers add the activity or service that reads these extras.
        return new Intent()
                .putExtra("call-direction", call.getType())
                .putExtra("call-type", call.getCallType())
                .putExtra("call-id", call.getCallId())
                .putExtra("uid", call.getUser().getUid())
                .putExtra("phone", call.getPhoneNumber())
                .putExtra("call-action-type", actionType);
    }
}
