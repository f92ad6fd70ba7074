/*
 * Gives each group one invite code, kept in the two database maps described at the class and
 * copied locally through ChatRepository. createInvite makes a new push key, reads the group's
 * current code and hands on to InviteJoinHandler, which deletes the old code's entry when there is
 * one. InviteWriteListener then calls createInviteEntry, which writes group to code, and
 * InviteCreateTask writes code to group. InviteCreatedListener stores the code locally and reports
 * it. resolveInvite reuses a stored code or starts createInvite, and loadInvite turns a code back
 * into its group id.
 */
package app.chat;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

// inviteLinks maps an invite code to its group id, groupInviteLinks maps a group id to its invite code
public class GroupInvites {

    public static void createInvite(String groupId, InviteCreateCallback callback) {
        String inviteCode = newInviteCode(groupId);
        fetchInviteCode(groupId, new InviteJoinHandler(groupId, inviteCode, callback));
    }

    /**
     * push().getKey() only generates a unique key on the client; nothing is written under
     * inviteLinks/{groupId}, and the key alone becomes the code.
     */
    private static String newInviteCode(String groupId) {
        return DatabasePaths.inviteLinks.child(groupId).push().getKey();
    }

    private static void fetchInviteCode(final String groupId, final InviteCallback callback) {
        DatabasePaths.groupInviteLinks.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node is reported as success with null, which callers read as no code
                // yet; only onCancelled reports failure. A null callback is allowed and just drops
                // the result.
                if (dataSnapshot.getValue() == null) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    String inviteCode = dataSnapshot.getValue(String.class);
                    if (callback != null) {
                        callback.onSuccess(inviteCode);
                    }
                }
            }
        });
    }

    public static String buildInviteLink(String inviteCode) {
        Context appContext = MyApp.getContext();
        String host = "http://" + appContext.getString(R.string.group_invite_host);
        return String.format("%s/%s", host, inviteCode);
    }

    public static void resolveInvite(final String groupId, final InviteCallback callback) {
        fetchInviteCode(groupId, new InviteCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                if (inviteCode == null) {
                    GroupInvites.createInvite(groupId, new InviteCreateCallback() {
                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onSuccess(String inviteCode) {
                            if (callback != null) {
                                callback.onSuccess(inviteCode);
                            }
                        }
                    });
                    return;
                }
                // An existing code is copied to the local store on every resolve before it is
                // returned.
                GroupInvites.storeInvite(groupId, inviteCode);
                if (callback != null) {
                    callback.onSuccess(inviteCode);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Unlike the other entry points, callback must not be null here. A missing node and a value
     * that is not a String both end in onFailure.
     */
    public static void loadInvite(String inviteCode, final InviteLoadCallback callback) {
        DatabasePaths.inviteLinks.child(inviteCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    callback.onFailure();
                    return;
                }
                String groupId = dataSnapshot.getValue() instanceof String ? (String) dataSnapshot.getValue() : null;
                if (groupId == null) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(groupId);
            }
        });
    }

    /**
     * Saves the code locally by passing it to setGroupDescription for the group.
     */
    static void storeInvite(String groupId, String inviteCode) {
        ChatRepository.getInstance().setGroupDescription(groupId, inviteCode);
    }

    static void createInviteEntry(String groupId, String inviteCode, InviteCreateCallback callback) {
        // InviteCreateTask runs when this write completes, whether it succeeded or not.
        DatabasePaths.groupInviteLinks.child(groupId).setValue(inviteCode).addOnCompleteListener(new InviteCreateTask(inviteCode, groupId, callback));
    }

    public interface InviteLoadCallback {
        void onFailure();

        void onSuccess(String groupId);
    }

    public interface InviteCreateCallback {
        void onFailure();

        void onSuccess(String inviteCode);
    }

    /**
     * onSuccess(null) here means the group has no code stored.
     */
    public interface InviteCallback {
        void onFailure();

        void onSuccess(String inviteCode);
    }
}
