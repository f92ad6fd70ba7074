/*
 * Holds the database and storage references that the chat code builds its paths from, each a child
 * of one root. They are fixed when the class first loads. Because they are static finals,
 * FirebaseDatabase and FirebaseStorage are reached as soon as any member is touched, so Firebase
 * must be set up before that. Most nodes are keyed first by a uid and then by a message, call,
 * group or status id, as each field's comment gives. Callers append those ids with child().
 */
package app.chat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.status.AuthSession;

/** The server's top-level nodes. */
public final class DatabasePaths {
    /** The root: {uid}/ver holds the version each user runs. */
    public static final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** users/{uid}: each user's profile. */
    public static final DatabaseReference usersRef = root.child("users");
    /** uidByPhone/{number}: the uid registered with a phone number. */
    public static final DatabaseReference uidByPhone = root.child("uidByPhone");
    /** hasDeletedOldMessages/{uid}: true once the user's queues were emptied on a first start. */
    public static final DatabaseReference hasDeletedOldMessages = root.child("hasDeletedOldMessages");
    /** presence/{uid}: "Online", or the time the user was last seen. */
    public static final DatabaseReference presenceRef = root.child("presence");
    /** userMessages/{uid}/{messageId}: messages waiting for the user. */
    public static final DatabaseReference userMessages = root.child("userMessages");
    /** deletedMessages/{uid}/{messageId}: messages their senders deleted. */
    public static final DatabaseReference deletedMessages = root.child("deletedMessages");
    /** newGroups/{uid}/{groupId}: groups the user was added to. */
    public static final DatabaseReference newGroups = root.child("newGroups");
    /** userCalls/{uid}/{callId}: calls to the user. */
    public static final DatabaseReference userCalls = root.child("userCalls");
    /** messageStates/{messageId}/{uid}: delivered (2) or read (3), per recipient. */
    public static final DatabaseReference messageStates = root.child("messageStates");
    /** voiceMessageStates/{messageId}/{uid}: true once the recipient heard the voice message. */
    public static final DatabaseReference voiceMessageStates = root.child("voiceMessageStates");
    /** groups/{groupId}: info (name, thumbImg, onlyAdminsCanPost), members ({uid: isAdmin}) and banned ({uid: true}). */
    public static final DatabaseReference groupsRef = root.child("groups");
    /** blockedUsers/{uid}/{other uid}: true while the user blocks the other. */
    public static final DatabaseReference blockedUsers = root.child("blockedUsers");
    /** endedCalls/{uid}/{callId}: calls the other side ended, with the time. */
    public static final DatabaseReference endedCalls = root.child("endedCalls");
    /** answeredCalls/{uid}/{callId}: calls of the user that the other side answered, with the time. */
    public static final DatabaseReference answeredCalls = root.child("answeredCalls");
    /** declinedGroupCalls/{groupId}/{callId}/{uid}: members who declined a group call. */
    public static final DatabaseReference declinedGroupCalls = root.child("declinedGroupCalls");
    /** tokens/{uid}: the push token of the user's device. */
    public static final DatabaseReference tokensRef = root.child("tokens");
    /** inviteLinks/{code}: the group an invite code opens. */
    public static final DatabaseReference inviteLinks = root.child("inviteLinks");
    /** groupInviteLinks/{groupId}: the group's current invite code. */
    public static final DatabaseReference groupInviteLinks = root.child("groupInviteLinks");
    /** groupUserStates/{groupId}/{uid}: each member's state in a group call (0 = left). */
    public static final DatabaseReference groupUserStates = root.child("groupUserStates");
    /** statuses/{uid}/{statusId}: each user's image and video statuses. */
    public static final DatabaseReference statusRef = root.child("statuses");
    /** textStatuses/{uid}/{statusId}: each user's text statuses. */
    public static final DatabaseReference textStatusRef = root.child("textStatuses");
    /** statusSeenUids/{owner uid}/{statusId}/{viewer uid}: who saw a status, and when. */
    public static final DatabaseReference statusSeenUidsRef = root.child("statusSeenUids");
    /** statusSeenCount/{owner uid}/{statusId}: how many have seen a status. */
    public static final DatabaseReference statusSeenCountRef = root.child("statusSeenCount");
    /** typingStat/{other user's or group's uid}/{uid}: what a user is doing in their chat (0, 1 typing, 2 recording). */
    public static final DatabaseReference typingStat = root.child("typingStat");

    /** The longest text message, in bytes. */
    public static final int MAX_MESSAGE_BYTES = 32 * 1024;

    /** The root of the file storage. */
    public static final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private DatabasePaths() {
    }

    /** The signed-in user's statuses of a type: text (3) or image and video (1, 2). */
    public static DatabaseReference getMyStatusRef(int type) {
        // Type 3 picks textStatuses and any other type picks statuses, so image (1) and video (2)
        // share one node. For example, getMyStatusRef(2) is statuses/{uid}. The uid is read from
        // AuthSession on each call, so the reference follows whoever is signed in at that moment.
        return (type == 3 ? textStatusRef : statusRef).child(AuthSession.getUid());
    }
}
