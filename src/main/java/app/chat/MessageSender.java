package app.chat;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.constants.DBConstants;
import app.status.AuthSession;
import io.realm.Realm;

/** Sends stored outgoing messages to their recipients' queues on the server. */
public final class MessageSender {
    /** Whether sending is stopped (by shutdown) until the next send request. */
    private static boolean stopped;

    private MessageSender() {
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public static void sendReply(Message message, ResultCallback callback) {
        sendMessage(message, callback, null);
    }

    /**
     * Writes the message to userMessages/{uid}/{messageId} of each recipient: the other user, a
     * broadcast list's recipients, or every other member of a group. On success the local message
     * is marked sent (stat 1).
     */
    public static void sendMessage(Message message, ResultCallback callback, Context context) {
        stopped = false;
        String messageId = message.getMessageIdValue();
        String chatId = message.getChatIdValue();
        String myUid = AuthSession.getUid();
        Map<String, Object> payload = message.toMap();
        payload.put(DBConstants.MESSAGE_ID, messageId);
        payload.put(DBConstants.PHONE, AppPrefs.getPhoneNumber());
        // The receiver files a one-to-one message under the sender's chat, a group one under the group.
        payload.put(DBConstants.CHAT_ID, message.isGroupChat() ? chatId : myUid);

        Map<String, Object> writes = new HashMap<>();
        for (String uid : recipients(message, myUid)) {
            writes.put(DatabasePaths.userMessages.getKey() + "/" + uid + "/" + messageId, payload);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(writes).addOnCompleteListener(task -> {
            if (stopped) return;
            if (task.isSuccessful()) {
                ChatRepository.getInstance().setMessageJob(messageId, 1);
            }
            if (callback != null) callback.onResult(task.isSuccessful());
        });
    }

    /**
     * Deletes the current user's message for its recipients too: deletedMessages/{uid}/{messageId}
     * of each, which their app consumes.
     */
    public static void deleteForEveryone(Message message) {
        String messageId = message.getMessageIdValue();
        Map<String, Object> writes = new HashMap<>();
        for (String uid : recipients(message, AuthSession.getUid())) {
            writes.put(DatabasePaths.deletedMessages.getKey() + "/" + uid + "/" + messageId,
                    Collections.singletonMap(DBConstants.MESSAGE_ID, messageId));
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(writes);
    }

    private static List<String> recipients(Message message, String myUid) {
        List<String> uids = new ArrayList<>();
        if (message.isGroupChat()) {
            User group = ChatRepository.getInstance().findUser(message.getChatIdValue());
            if (group != null && group.getGroup() != null) {
                for (User member : group.getGroup().getUsers()) {
                    if (!member.getUid().equals(myUid)) uids.add(member.getUid());
                }
            }
        } else {
            // A broadcast list's message goes to each of its recipients.
            ReadReceipt list = Realm.getDefaultInstance().where(ReadReceipt.class).equalTo("broadcastId", message.getToIdValue()).findFirst();
            if (list == null) uids.add(message.getToIdValue());
            else for (User recipient : list.getUsers()) uids.add(recipient.getUid());
        }
        return uids;
    }

    /** Drops the results of sends still in flight. */
    public static void shutdown() {
        stopped = true;
    }
}
