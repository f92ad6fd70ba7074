/*
 * Follows the integer state of each user of a group under groupUserStates/{chatId} and picks which
 * participant to report. Each non-zero state puts the user in orders with a rank one above the
 * current highest, and a zero state removes them. After each change the listener gets onEmpty when
 * nobody is left, or onUserChanged with the highest-ranked user found in users and a state. The
 * child listener is attached in the constructor and stays until stopTracking.
 */
package app.chat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.info.mymessenger.model.realms.User;

import java.util.HashMap;
import java.util.List;

import app.status.AuthSession;

public class ParticipantTracker {
    private List<User> users;
    private String chatId;
    /**
     * Maps uid to its last non-zero state and rank; the current user is never added.
     */
    private HashMap<String, UserEntry> orders;
    ChildEventListener childListener;
    ParticipantListener listener;

    public ParticipantTracker(List<User> users, String chatId, ParticipantListener listener) {
        this.users = users;
        this.chatId = chatId;
        this.listener = listener;
        this.orders = new HashMap<>();
        this.childListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                handleChildChange(dataSnapshot, listener, chatId);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                handleChildChange(dataSnapshot, listener, chatId);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }
        };
        DatabasePaths.groupUserStates.child(chatId).addChildEventListener(this.childListener);
    }

    /**
     * Ranks: with entries at 0 and 1 the next is 2, and an empty map gives 0.
     */
    private int nextOrder() {
        if (this.orders.isEmpty()) {
            return 0;
        }
        int maxOrder = 0;
        for (String uid : this.orders.keySet()) {
            int order = this.orders.get(uid).order;
            if (order > maxOrder) {
                maxOrder = order;
            }
        }
        return maxOrder + 1;
    }

    private User findNextUser() {
        int maxOrder = 0;
        User latestUser = null;
        for (String uid : this.orders.keySet()) {
            final UserEntry entry = this.orders.get(uid);
            // orders.size() == 1 lets a lone entry of rank 0 be picked. A uid missing from users
            // still raises maxOrder but leaves latestUser as the earlier candidate, possibly null.
            if (entry.order > maxOrder || orders.size() == 1) {
                maxOrder = entry.order;
                final int index = UserListUtils.indexOfUid(uid, this.users);
                if (index != -1) {
                    latestUser = this.users.get(index);
                }
            }
        }
        return latestUser;
    }

    private void handleChildChange(DataSnapshot dataSnapshot, ParticipantListener listener, String chatId) {
        if (dataSnapshot.getValue() == null){
            return;
        }
        if (dataSnapshot.getKey().equals(AuthSession.getUid())) {
            return;
        }
        int state = dataSnapshot.getValue(Integer.class);
        String uid = dataSnapshot.getKey();
        if (uid.equals(AuthSession.getUid())) {
            return;
        }
        User nextSpeaker;
        // On state 0 the reported user is the new top-ranked one, reported with that user's stored
        // state rather than 0; if they are not found in users, nothing is reported.
        if (state == 0) {
            this.orders.remove(uid);
            if (this.orders.isEmpty()) {
                listener.onEmpty(chatId);
                return;
            }
            nextSpeaker = findNextUser();
            if (nextSpeaker == null) {
                return;
            }
            UserEntry userEntry = this.orders.get(nextSpeaker.getUid());
            if (userEntry == null) {
                return;
            }
            state = userEntry.state;
        } else {
            // A changed non-zero state re-ranks an existing user to the top: with A at 0 and B at
            // 1, a change for A stores A at 2 and reports A.
            this.orders.put(uid, new UserEntry(state, nextOrder()));
            nextSpeaker = findNextUser();
        }
        listener.onUserChanged(state, chatId, nextSpeaker);
    }

    public void stopTracking() {
        DatabasePaths.groupUserStates.child(this.chatId).removeEventListener(this.childListener);
    }

    private class UserEntry {
        public int order;
        public int state;

        public UserEntry(int state, int order) {
            this.state = state;
            this.order = order;
        }
    }

    public interface ParticipantListener {
        void onEmpty(String chatId);

        void onUserChanged(int state, String chatId, User user);
    }

}
