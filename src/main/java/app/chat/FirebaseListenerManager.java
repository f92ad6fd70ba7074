/*
 * Keeps the Firebase Realtime Database listeners added here in maps keyed by each reference's URL
 * string, so addValueListener and addOnceValueListener attach at most one listener per reference
 * and map. removeAllListeners finds every reference again through getReferenceFromUrl.
 * followMessageStates links this to the local Realm store: the results of two ChatRepository
 * queries decide which database paths get value listeners, and those listeners write changes back
 * through ChatRepository. removeAllListeners tears down both the Realm change listeners and every
 * mapped database listener, after which the same references can be added again.
 */
package app.chat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;

import app.status.AuthSession;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class FirebaseListenerManager {
    /**
     * Separate maps let one reference hold both a value listener and a once-value listener at the
     * same time.
     */
    HashMap<String, ValueEventListener> valueListeners = new HashMap<>();
    HashMap<String, ChildEventListener> childListeners = new HashMap<>();
    HashMap<String, ValueEventListener> onceValueListeners = new HashMap<>();
    FirebaseDatabase database;
    /** The sent messages whose states followMessageStates follows, until removeAllListeners. */
    private final List<RealmResults<Message>> followed = new ArrayList<>();

    // Listener keys are the references' URLs
    private DatabaseReference getReference(String key) {
        return database.getReferenceFromUrl(key);
    }

    public FirebaseListenerManager() {
        this.database = FirebaseDatabase.getInstance();
    }

    /**
     * A second call for a reference already in the map is ignored, even with a different listener
     * object; the first one stays attached.
     */
    public void addValueListener(final DatabaseReference ref, final ValueEventListener listener) {
        final String key = ref.toString();
        if (this.valueListeners.containsKey(key)) {
            return;
        }
        ref.addValueEventListener(listener);
        this.valueListeners.put(key, listener);
    }

    /**
     * Attaches through addValueEventListener, so the listener keeps firing on every change until
     * removeAllListeners detaches it; only the map it is kept in differs from addValueListener.
     */
    public void addOnceValueListener(final DatabaseReference ref, final ValueEventListener listener) {
        final String key = ref.toString();
        if (this.onceValueListeners.containsKey(key)) {
            return;
        }
        ref.addValueEventListener(listener);
        this.onceValueListeners.put(key, listener);
    }

    /**
     * Follows, for the user's sent messages in the chat that wait for it (those there now and those
     * that join them), the partner's receipt (messageStates/{id}/{partner}: 2 delivered, 3 read)
     * and, for a voice note, whether it was heard (voiceMessageStates/{id}), into the local store.
     * A group or broadcast list has no receipts under its own id, so none is followed there.
     */
    public void followMessageStates(String chatId) {
        ChatRepository repository = ChatRepository.getInstance();
        for (RealmResults<Message> messages : Arrays.asList(repository.queryUnreadSentMessages(chatId, AuthSession.getUid()),
                repository.queryUnheardVoiceMessages(chatId))) {
            // The results are kept so removeAllListeners can detach the Realm change listener.
            // followEach runs once now for the messages already matching, and again on each change
            // of the results.
            followed.add(messages);
            messages.addChangeListener(results -> followEach(results));
            followEach(messages);
        }
    }

    private void followEach(List<Message> messages) {
        ChatRepository repository = ChatRepository.getInstance();
        for (Message message : messages) {
            String id = message.getMessageIdValue(), chatId = message.getChatIdValue();
            User chat = repository.findUser(chatId);
            // Running followEach on every Realm change adds no duplicate listeners, because
            // addValueListener skips references already mapped. The message's chat id is used as
            // the partner key, and only stats below 3 are followed.
            if (message.getMessageStatValue() < 3 && chat != null && !chat.isGroupBool() && !chat.isBroadcastBool())
                addValueListener(DatabasePaths.messageStates.child(id).child(chatId), listener(snapshot -> {
                    Integer state = snapshot.getValue(Integer.class);
                    // A missing node gives null and is skipped, so the stored stat changes only
                    // once the partner's state has been written.
                    if (state != null) ChatRepository.getInstance().setMessageStat(id, chatId, state);
                }));
            if (message.getType() == 11 && !message.isVoiceMessageSeen())
                addValueListener(DatabasePaths.voiceMessageStates.child(id), listener(snapshot -> {
                    // Any value at the path counts as heard; its content is not read.
                    if (snapshot.exists()) ChatRepository.getInstance().markVoiceMessageSeen(id);
                }));
        }
    }

    /** A value listener that hands each value to onValue. */
    public static ValueEventListener listener(Consumer<DataSnapshot> onValue) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onValue.accept(snapshot);
            }

            // Cancellations are ignored, so a failed listen produces nothing here.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }

    public void removeAllListeners() {
        for (RealmResults<Message> messages : followed) messages.removeAllChangeListeners();
        followed.clear();
        // Iterator.remove drops each entry while walking the map without a
        // ConcurrentModificationException, leaving all three maps empty.
        Iterator<Map.Entry<String, ValueEventListener>> valueIterator = this.valueListeners.entrySet().iterator();
        while (valueIterator.hasNext()) {
            final Map.Entry<String, ValueEventListener> row = valueIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            valueIterator.remove();
        }
        Iterator<Map.Entry<String, ValueEventListener>> valueOnceIterator = this.onceValueListeners.entrySet().iterator();
        while (valueOnceIterator.hasNext()) {
            final Map.Entry<String, ValueEventListener> row = valueOnceIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            valueOnceIterator.remove();
        }
        Iterator<Map.Entry<String, ChildEventListener>> childIterator = this.childListeners.entrySet().iterator();
        while (childIterator.hasNext()) {
            final Map.Entry<String, ChildEventListener> row = childIterator.next();
            this.getReference(row.getKey()).removeEventListener(row.getValue());
            childIterator.remove();
        }
    }

    /**
     * Drops the map entry by URL even if another listener object was stored for it, so
     * addValueListener accepts that reference again.
     */
    public void removeValueListener(final DatabaseReference reference, final ValueEventListener listener) {
        reference.removeEventListener(listener);
        this.valueListeners.remove(reference.toString());
    }
}
