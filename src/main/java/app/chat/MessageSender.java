/*
 * Pushes outgoing messages into each recipient's server queue and moves their files through server
 * storage; it also downloads the files of received messages. sendMessage hands a message that has
 * a local file but no media path to upload. When the upload succeeds, upload stores the storage
 * path as the media and calls sendMessage again, and this second pass writes the queues. Both
 * transfers publish a 0 percent entry in transferProgress when they start and remove it when they
 * finish, and they record the transfer state through ChatRepository. The static stopped flag is
 * cleared by every send and set by shutdown; while it is set, pending completion handlers return
 * without changing local state or calling back.
 */
package app.chat;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.constants.DBConstants;
import app.status.AuthSession;
import io.realm.Realm;

/**
 * Sends stored outgoing messages to their recipients' queues on the server, their files through
 * the server's storage; downloads the files of received ones. A message's file transfer state
 * (downloadUploadStat) is 1 while it moves, 2 once done, 3 when it failed or (received) waits.
 */
public final class MessageSender {
    /** Whether sending is stopped (by shutdown) until the next send request. */
    private static boolean stopped;

    /** The percent done of each file transfer under way, by message id, which the chat rows show. */
    public static final MutableLiveData<Map<String, Integer>> transferProgress = new MutableLiveData<>(new HashMap<>());

    private MessageSender() {
    }

    /**
     * Called once per send with whether the queue write, or a failed upload before it, succeeded;
     * it is not called for a send that completes while stopped is set.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    public static void sendReply(Message message, ResultCallback callback) {
        sendMessage(message, callback, null);
    }

    /**
     * Writes the message to userMessages/{uid}/{messageId} of each recipient: the other user, a
     * broadcast list's recipients, or every other member of a group. On success the local message
     * is marked sent (stat 1), and one whose file is on the server (uploaded, or forwarded from
     * there) ends its transfer (state 2).
     */
    public static void sendMessage(Message message, ResultCallback callback, Context context) {
        // The flag is shared, so clearing it here lets every pending completion report again, not
        // only this send's.
        stopped = false;
        String messageId = message.getMessageIdValue();
        // A local file that is not yet on the server must be uploaded first. A message that
        // already has media, such as a forwarded one, goes straight to the queues even if it also
        // has a local path.
        if (message.getLocalPath() != null && message.getMediaValue() == null) {
            upload(message, callback, context);
            return;
        }
        String chatId = message.getChatIdValue();
        String myUid = AuthSession.getUid();
        Map<String, Object> payload = message.toMap();
        payload.put(DBConstants.MESSAGE_ID, messageId);
        payload.put(DBConstants.PHONE, AppPrefs.getPhoneNumber());
        // The receiver files a one-to-one message under the sender's chat, a group one under the group.
        payload.put(DBConstants.CHAT_ID, message.isGroupChat() ? chatId : myUid);

        // Every recipient's path goes into one multi-path updateChildren, so the writes succeed or
        // fail together and the listener fires once; e.g. a group of A, B and me gives the keys
        // userMessages/A/{id} and userMessages/B/{id}.
        Map<String, Object> writes = new HashMap<>();
        for (String uid : recipients(message, myUid)) {
            writes.put(DatabasePaths.userMessages.getKey() + "/" + uid + "/" + messageId, payload);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(writes).addOnCompleteListener(task -> {
            // After shutdown, neither local state nor the callback is touched.
            if (stopped) return;
            if (task.isSuccessful()) {
                // The message is marked sent (1) only after the server has accepted the write for
                // every recipient.
                ChatRepository.getInstance().setMessageStat(messageId, 1);
                // Media being set at this point means the file is already in storage, either
                // uploaded just now or forwarded, so its transfer is finished.
                if (message.getMediaValue() != null) ChatRepository.getInstance().setMessagesTransferState(messageId, 2);
            }
            // The callback also hears failures; on failure the local message keeps its earlier
            // stat.
            if (callback != null) callback.onResult(task.isSuccessful());
        });
    }

    /**
     * Uploads the message's file to media/{uid}/{messageId}_{name}; then it is marked sent (state
     * 2), keeps that path as its media and goes to the queues. A failed upload leaves state 3.
     */
    private static void upload(Message message, ResultCallback callback, Context context) {
        String messageId = message.getMessageIdValue();
        File file = new File(message.getLocalPath());
        // State 1 and a 0 percent entry are set before the upload starts, so the row shows a
        // transfer at once.
        ChatRepository.getInstance().setMessagesTransferState(messageId, 1);
        setProgress(messageId, 0);
        // The message id is prefixed to the storage name, so two messages that send files with the
        // same name do not collide; e.g. id m1 with photo.jpg becomes m1_photo.jpg.
        AuthSession.getRef(message.getType(), messageId + "_" + file.getName()).putFile(Uri.fromFile(file)).addOnCompleteListener(task -> {
            // The progress entry is removed first, even after shutdown, so no row keeps showing a
            // finished transfer.
            setProgress(messageId, null);
            if (stopped) return;
            if (!task.isSuccessful()) {
                ChatRepository.getInstance().setMessagesTransferState(messageId, 3);
                if (callback != null) callback.onResult(false);
                return;
            }
            // The media path must be stored before re-entering sendMessage, because that method
            // uploads again whenever media is still null.
            Realm.getDefaultInstance().executeTransaction(realm -> message.setMedia(task.getResult().getStorage().getPath()));
            ChatRepository.getInstance().setMessagesTransferState(messageId, 2);
            // Re-entering resets stopped and, with media now set, writes the queues and sets state
            // 2 again on success.
            sendMessage(message, callback, context);
        });
    }

    /**
     * Downloads a received message's file into the app's files (media/) and stores it there
     * (state 2); a failed download leaves state 3.
     */
    public static void download(Message message) {
        String messageId = message.getMessageIdValue();
        // The stored media value is the storage path, so it is resolved against the root storage
        // reference.
        StorageReference file = DatabasePaths.storageRef.child(message.getMediaValue());
        // The local file takes the last segment of the storage path, so a received m1_photo.jpg is
        // saved as media/m1_photo.jpg under the app's files directory.
        File destination = new File(new File(MyApp.getContext().getFilesDir(), "media"), file.getName());
        ChatRepository.getInstance().setMessagesTransferState(messageId, 1);
        setProgress(messageId, 0);
        file.getFile(destination).addOnCompleteListener(task -> {
            setProgress(messageId, null);
            // On success the local path and state 2 are stored together; on failure only state 3
            // is stored.
            if (task.isSuccessful()) ChatRepository.getInstance().setMessagesPath(messageId, 2, destination.getPath());
            else ChatRepository.getInstance().setMessagesTransferState(messageId, 3);
        });
    }

    /** Sets (or, with null, ends) the transfer's percent done. */
    private static void setProgress(String messageId, Integer percent) {
        // A fresh map is posted each time instead of the current one being changed, so observers
        // see a new value on every change; setValue must run on the main thread, where Task
        // completion listeners run by default.
        Map<String, Integer> progress = new HashMap<>(transferProgress.getValue());
        if (percent == null) progress.remove(messageId);
        else progress.put(messageId, percent);
        transferProgress.setValue(progress);
    }

    /**
     * Deletes the current user's message for its recipients too: deletedMessages/{uid}/{messageId}
     * of each, which their app consumes.
     */
    public static void deleteForEveryone(Message message) {
        String messageId = message.getMessageIdValue();
        Map<String, Object> writes = new HashMap<>();
        for (String uid : recipients(message, AuthSession.getUid())) {
            // Each recipient gets a map holding only the message id, which is the one field
            // handleDeletedMessage reads on the receiving side.
            writes.put(DatabasePaths.deletedMessages.getKey() + "/" + uid + "/" + messageId,
                    Collections.singletonMap(DBConstants.MESSAGE_ID, messageId));
        }
        // No completion is observed, and the local message is not changed here.
        FirebaseDatabase.getInstance().getReference().updateChildren(writes);
    }

    /**
     * The sender is never a recipient. For a group, every member except myUid is included, and an
     * unknown group or a group without a member list gives an empty list. Otherwise, the target id
     * is looked up as a broadcast list.
     */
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
            // E.g. a toId of u7 that is not a broadcast list gives [u7], while a list b1 holding
            // u2 and u3 gives [u2, u3].
            if (list == null) uids.add(message.getToIdValue());
            else for (User recipient : list.getUsers()) uids.add(recipient.getUid());
        }
        return uids;
    }

    /** Drops the results of sends still in flight. */
    public static void shutdown() {
        // Only the flag is set; uploads and writes that have already started still complete on the
        // server.
        stopped = true;
    }
}
