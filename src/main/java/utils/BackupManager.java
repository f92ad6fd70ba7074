/*
 * Saves the local Realm users and messages as one JSON file under the app's files directory, and
 * reads them back through ChatRepository. backup() copies both tables out of a short-lived Realm
 * instance, wraps them in a Backup with the signed-in uid, and lets Gson stream it to disk.
 * restore() parses the same shape and checks its version and owner. It then saves every user
 * before any message, so that each message can be paired with the user found under its chat id.
 * isEnabled() only reports whether the file exists.
 */
package utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.chat.ChatRepository;
import app.status.AuthSession;
import errors.ProfileSaveException;
import io.realm.Realm;

/**
 * The backup of the local chats: the file files/backup/chats.json, one JSON object
 * {"version": 1, "uid": owner's uid, "users": [User, ...], "messages": [Message, ...]}, each User
 * and Message being the model's fields as Gson writes them. {@link #backup()} writes it (the chat
 * backup setting); {@link #restore()} stores the users and messages again, which rebuilds the chats
 * (first-run setup).
 */
public class BackupManager {
    static final int VERSION = 1;

    private final Context context;

    public BackupManager(Context context) {
        // Keeping the application context means the manager never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static File getBackupFile(Context context) {
        return new File(context.getFilesDir(), "backup/chats.json");
    }

    /** Whether there is a backup to restore. */
    public static boolean isEnabled() {
        return getBackupFile(MyApp.getContext()).isFile();
    }

    /** Writes every local user and message to the backup file, replacing an earlier backup. */
    public void backup() throws IOException {
        Backup backup = new Backup();
        backup.uid = AuthSession.getUid();
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyFromRealm detaches the objects, so Gson can still read them after the Realm
            // closes at the end of this block.
            backup.users = realm.copyFromRealm(realm.where(User.class).findAll());
            backup.messages = realm.copyFromRealm(realm.where(Message.class).findAll());
        }
        File file = getBackupFile(context);
        // Creates the backup directory on the first run; FileOutputStream then truncates any
        // earlier chats.json before Gson writes.
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(backup, out);
        }
    }

    /**
     * Stores the backed-up users and the messages not stored yet, with their chats. Nothing
     * happens without a backup; a backup of another account throws ProfileSaveException.
     */
    public void restore() throws IOException, ProfileSaveException {
        File file = getBackupFile(context);
        if (!file.isFile()) return;
        Backup backup;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, and the version check below turns that into an
            // IOException.
            backup = new Gson().fromJson(in, Backup.class);
        } catch (JsonParseException e) {
            throw new IOException("Not a chat backup: " + file, e);
        }
        // Backup's field initializer sets version to VERSION, so a file with no version field
        // passes this check.
        if (backup == null || backup.version != VERSION) {
            throw new IOException("Not a chat backup of version " + VERSION + ": " + file);
        }
        // A backup with no uid is accepted for any account; one that has a uid must match the
        // signed-in uid.
        if (backup.uid != null && !backup.uid.equals(AuthSession.getUid())) {
            throw new ProfileSaveException("The chat backup belongs to another account");
        }
        ChatRepository repository = ChatRepository.getInstance();
        if (backup.users != null) {
            for (User user : backup.users) repository.saveObject(user);
        }
        if (backup.messages != null) {
            for (Message message : backup.messages) {
                // Messages already stored are skipped, so a second restore adds no messages; users
                // are saved again every time.
                if (repository.findMessage(message.getMessageIdValue()) != null) continue;
                repository.insertMessageAndChat(message, repository.findUser(message.getChatIdValue()));
            }
        }
    }

    /**
     * The JSON root that Gson maps field by field, with the field names as the JSON keys.
     */
    static final class Backup {
        int version = VERSION;
        String uid;
        List<User> users;
        List<Message> messages;
    }
}
