/*
 * Reads and writes the app's local Realm database: users, groups, broadcasts, messages, chats,
 * call logs, statuses, and the pending-update and job records. Each instance opens one Realm in
 * its constructor and every method works through it, so objects and results it returns stay live
 * only until closeRealm is called on that same instance. Almost every write opens and commits its
 * own transaction, directly or through executeTransaction, so a writer must not be called while
 * another transaction on this Realm is still open. Incoming messages are stored first and then
 * linked to their chat as its last message. Unread state is kept on each Chat as a message list
 * plus a counter, which addUnreadMessage, markMessageDeleted and clearUnreadMessages adjust
 * together.
 */
package app.chat;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.Config;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.GroupEventMessage;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.Setting;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.Tag;
import com.info.mymessenger.model.realms.Token;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.model.realms.UserPresence;
import com.info.mymessenger.model.realms.UserStatuses;
import com.my_messenger.R;

import app.constants.DBConstants;
import app.constants.MessageTypes;
import app.events.GroupActiveEvent;
import app.status.AuthSession;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Callers obtain instances only through getInstance, because the constructor is private.
 */
public class ChatRepository {

    /**
     * Set to the repository most recently created by getInstance.
     */
    private static ChatRepository instance;
    /**
     * The single Realm behind every query and transaction of this instance, opened on the
     * constructing thread; Realm objects are tied to that thread, so the repository should be used
     * there.
     */
    private Realm realm;

    //every call creates a fresh repository with its own realm instance
    public static ChatRepository getInstance() {
        // The repository is not reused, so each call opens one more Realm reference that only
        // closeRealm on the returned object releases.
        return instance = new ChatRepository();
    }

    private ChatRepository() {
        // Realm.getDefaultInstance opens a reference-counted instance for the current thread,
        // which must be balanced by a close.
        realm = Realm.getDefaultInstance();
    }

    /*
     * USER FUNCTIONS
     */

    public List<String> syncGroupFromSnapshot(String groupUid, DataSnapshot groupSnapshot, DataSnapshot membersSnap) {

        // Brings the stored group of groupUid in line with the server snapshots: name, thumbnail,
        // the only-admins flag, admin uids and membership. Returns null when no local record
        // exists for the group; otherwise returns the uids of new members who have no local User,
        // for the caller to fetch.
        User userGroup = findUser(groupUid);
        if (userGroup == null)
            return null;

        Group group = userGroup.getGroup();
        // The only-admins-can-post value is kept in the group's muted flag.
        Boolean onlyAdmins = groupSnapshot.child("onlyAdminsCanPost").getValue(Boolean.class);
        String groupName = groupSnapshot.child("name").getValue(String.class);
        String groupThumb = groupSnapshot.child("thumbImg").getValue(String.class);

        RealmList<User> localUsers = group.getUsers();
        // Admin uids are stored as the group's tags list.
        RealmList<String> localAdmins = group.getTags();

        //list of users still in group
        List<String> usersStillInGroup = new ArrayList<>();
        //users to be updated or added
        List<String> usersToBeUpdated = new ArrayList<>();
        //list of active users
        List<String> activeUsers = new ArrayList<>();

        //fill with existing users
        for (User user : group.getUsers()) {
            // Member uids as they were before any change, compared later with the snapshot's
            // member list.
            activeUsers.add(user.getUid());
        }

        // One transaction covers every change below; the GroupActiveEvent posts happen while it is
        // still open.
        realm.beginTransaction();

        if (group.isMuted() != onlyAdmins) {
            //update the group to only be written to by admins
            group.setMuted(onlyAdmins);
        }

        //update group name
        if (!userGroup.getUserName().equals(groupName)) {
            userGroup.setUserName(groupName);
        }

        //update group thumb
        if (!userGroup.getThumbImg().equals(groupThumb)) {
            userGroup.setThumbImg(groupThumb);
        }

        //loop through members of the group and add to users list
        for (DataSnapshot snap : membersSnap.getChildren()) {

            String memberUid = snap.getKey();
            // Each member child is keyed by uid, and its Boolean value tells whether that member
            // is an admin.
            Boolean isAdmin = snap.getValue(Boolean.class);

            // Every uid listed in the snapshot is collected, whether or not it is already a local
            // member.
            usersStillInGroup.add(memberUid);

            // Example: snapshot {a: true, b: false} with stored tags [b]; a is added because it is
            // absent, b is removed because it is present, leaving tags [a].
            if (isAdmin) {
                //check if local admins has the user
                if (!localAdmins.contains(memberUid)) {
                    localAdmins.add(memberUid);
                }
            }

            //remove from admins if needed
            else {
                //check if local admins has the user
                if (localAdmins.contains(memberUid)) {
                    localAdmins.remove(memberUid);
                }
            }
        }

        // Each returned uid is classified below by whether the snapshot lists it: listed uids are
        // treated as joining members, unlisted ones as departed members.
        List<String> usersToBeRemoved = UserListUtils.getDifference(activeUsers, usersStillInGroup);

        for (String uid : usersToBeRemoved) {

            //user is in the group snapshot but not in the local list
            if (usersStillInGroup.contains(uid)) {

                //check if the user is stored locally
                User userToAdd = findUser(uid);

                //user is stored locally, add
                if (userToAdd != null) {

                    //add to the local list
                    localUsers.add(userToAdd);

                    //check if user from uid is in admins then add them to
                    //local admins list
                    Boolean isAdmin = membersSnap.child(uid).getValue(Boolean.class);
                    // The admin pass above may have added the uid already.
                    if (isAdmin && !localAdmins.contains(uid))
                        //add to local admins
                        localAdmins.add(uid);

                }

                //add to list to retrieved from the server
                else
                    usersToBeUpdated.add(uid);

                //current user has joined the group
                if (uid.equals(AuthSession.getUid())) {
                    // The current user appearing as a new member reactivates the group so that
                    // posting is allowed again.
                    group.setActive(true);

                    //tell the current user that he has been
                    //admitted to join the group
                    EventBus.getDefault()
                            .post(new GroupActiveEvent(groupUid, true));
                }

            } else {

                // A departed uid with no matching local member needs no change.
                User user = UserListUtils.findUserByUid(uid, localUsers);

                if (user == null)
                    continue;

                //remove the local user from the list
                localUsers.remove(user);

                //current user has left the group
                if (uid.equals(AuthSession.getUid())) {
                    //if current user is no more inside the group then ensure they can no more post
                    group.setActive(false);

                    //tell the current user that he has been removed them from the group
                    EventBus.getDefault()
                            .post(new GroupActiveEvent(groupUid, false));
                }

            }
        }

        realm.commitTransaction();

        // An empty list means every new member was already stored locally.
        return usersToBeUpdated;
    }

    public User findUserByPhone(String phone) {
        // Exact match on phone; returns the first match or null.
        return realm.where(User.class).equalTo("phone", phone)
                .findFirst();
    }

    public User findUser(String uid) {
        // Returns null for an unknown uid; most methods here use this as their existence check
        // before writing.
        return realm.where(User.class).equalTo("uid", uid)
                .findFirst();
    }

    public void setUserBlocked(User user, boolean blocked) {

        // A null user is ignored.
        if (user == null)
            return;

        realm.beginTransaction();
        user.setBlocked(blocked);
        // The setter writes straight through on a managed user; copyToRealmOrUpdate also stores
        // the object when an unmanaged user is passed.
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    public void setUserLock(String userId, boolean lock) {
        // An unknown userId changes nothing.
        User user = this.findUser(userId);

        if (user != null) {

            realm.beginTransaction();
            user.setLock(lock);
            realm.commitTransaction();
        }
    }

    public void setUserLastFetch(String userId, long lastFetch) {
        User user = this.findUser(userId);

        if (user != null) {
            // executeTransaction commits when the lambda returns and cancels the transaction if it
            // throws.
            realm.executeTransaction((r) -> {
                ChatRepository.setUserLastFetchedImage(user, lastFetch, r);
            });
        }
    }

    private static void setUserLastFetchedImage(User user, long lastFetch, Realm realm) {
        // Writes a managed field, so it must run inside an open transaction, as the call from
        // setUserLastFetch provides.
        user.setLastTimeFetchedImage(lastFetch);
    }

    public RealmResults<User> queryActiveGroupsAndUsers() {

        //active groups stored in contacts, or individual users
        //other than the current user

        return realm.where(User.class)
                .equalTo("isStoredInContacts", true)
                .equalTo("isGroupBool", true)
                .equalTo("group.isActive", true)
                .or()
                .equalTo("isGroupBool", false)
                .not()
                .in("phone", new String[]{AppPrefs.getPhoneNumber()})
                .findAll()
                .sort("userName", Sort.DESCENDING);
    }

    public RealmResults<User> nonBlockedContacts() {
        // All conditions are ANDed: individual, non-blocked contacts other than the device's own
        // number, sorted by userName in ascending order.
        return realm.where(User.class)
                .not()
                .in("phone", new String[]{AppPrefs.getPhoneNumber()})
                .equalTo("isGroupBool", false)
                .equalTo("isBlocked", false)
                .equalTo("isStoredInContacts", true)
                .findAll()
                .sort("userName");
    }

    public RealmResults<User> queryUsersByName(String filter, boolean isGroup) {

        RealmQuery<User> query;

        if (isGroup) {
            // Four OR alternatives: active groups by name, individual users by name, active groups
            // by phone, and individual users by phone; only the last excludes the device's own
            // number. Even with isGroup true, individual users match too.
            query = realm.where(User.class)
                    .contains("userName", filter, Case.INSENSITIVE)
                    .equalTo("group.isActive", true)
                    .equalTo("isGroupBool", true)
                    .or()
                    .contains("userName", filter, Case.INSENSITIVE)
                    .equalTo("isGroupBool", false)
                    .or()
                    .contains("phone", filter)
                    .equalTo("isGroupBool", true)
                    .equalTo("group.isActive", true)
                    .or()
                    .contains("phone", filter)
                    .equalTo("isGroupBool", false)
                    .not()
                    .in("phone", new String[]{AppPrefs.getPhoneNumber()});

        } else {
            // Both branches repeat the contacts, non-blocked and non-group conditions because each
            // or() alternative is evaluated on its own. The own-phone exclusion applies only to the
            // phone branch.
            query = realm.where(User.class)
                    .equalTo("isStoredInContacts", true)
                    .equalTo("isBlocked", false)
                    .equalTo("isGroupBool", false)
                    .contains("userName", filter, Case.INSENSITIVE)
                    .or()
                    .equalTo("isStoredInContacts", true)
                    .equalTo("isBlocked", false)
                    .equalTo("isGroupBool", false)
                    .contains("phone", filter)
                    .not()
                    .in("phone", new String[]{AppPrefs.getPhoneNumber()});
        }

        // The result is unsorted.
        return query.findAll();
    }

    public void addUserChat(User user) {

        // For one-to-one chats the chat id is the other user's uid.
        String chatId = user.getUid();

        // A chat already stored for the uid is left as it is, so repeated calls create nothing
        // new.
        if (!chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            // The last-message time is stored as a string of epoch milliseconds.
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            chat.setNotificationId(nextNotificationId());
            // saveObject uses copyToRealmOrUpdate for a Chat, which also writes the linked user.
            saveObject(chat);
        }
    }

    public void deleteBroadcast(String broadcastId) {

        // The same id serves as the broadcast's User uid, its Chat id and its ReadReceipt
        // broadcastId.
        User user = realm.where(User.class)
                .equalTo("uid", broadcastId)
                .findFirst();

        Chat chat = realm.where(Chat.class)
                .equalTo(DBConstants.CHAT_ID, broadcastId)
                .findFirst();

        ReadReceipt readReceipt = findBroadcast(broadcastId);

        // The lookups run before the transaction; the returned results stay live and are deleted
        // inside it.
        RealmResults<Message> messages = queryMessagesByChat(broadcastId);

        // Chat, broadcast record and user are dereferenced without null checks, so all three must
        // exist for broadcastId. They are removed together with the chat's messages in one
        // transaction.
        realm.beginTransaction();

        chat.deleteFromRealm();

        readReceipt.deleteFromRealm();

        //delete messages
        messages.deleteAllFromRealm();

        user.deleteFromRealm();

        realm.commitTransaction();
    }

    public void copyUserFields(User senderUser, User dbUser, String uName, boolean storedUser) {

        // dbUser must be a managed object, since it is changed inside this transaction.
        realm.beginTransaction();

        //user status
        if (dbUser.getStatus() == null) {
            // Each null-or-different pair below ends with dbUser holding the source value, so
            // after the commit the status, thumbnail and app version match senderUser, the name
            // matches uName and the contacts flag matches storedUser.
            dbUser.setStatus(senderUser.getStatus());
        } else if (!dbUser.getStatus().equals(senderUser.getStatus())) {
            dbUser.setStatus(senderUser.getStatus());
        }

        if (dbUser.getUserName() == null) {
            dbUser.setUserName(uName);
        } else if (!dbUser.getUserName().equals(uName)) {
            dbUser.setUserName(uName);
        }

        if (dbUser.getThumbImg() == null) {
            dbUser.setThumbImg(senderUser.getThumbImg());
        } else if (!dbUser.getThumbImg().equals(senderUser.getThumbImg())) {
            dbUser.setThumbImg(senderUser.getThumbImg());
        }

        if (dbUser.isStoredInContacts() != storedUser) {
            dbUser.setStoredInContacts(storedUser);
        }

        // When both app versions are null nothing is written, and the field stays null.
        if (dbUser.getAppVer() == null && senderUser.getAppVer() != null) {
            dbUser.setAppVer(senderUser.getAppVer());
        } else if (dbUser.getAppVer() != null && !dbUser.getAppVer().equals(senderUser.getAppVer())) {
            dbUser.setAppVer(senderUser.getAppVer());
        }

        realm.commitTransaction();
    }

    public boolean chatExists(String chatId) {

        // Any number of matches counts as existing, so duplicate chat ids still return true.
        RealmResults<Chat> chats = realm.where(Chat.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findAll();

        return !chats.isEmpty();
    }

    public Chat findChat(String chatId) {
        // Returns the first chat with this id, or null.
        return realm.where(Chat.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findFirst();
    }

    public void renameUser(String userId, String uName) {
        // An unknown userId changes nothing.
        User user = this.findUser(userId);

        if (user == null)
            return;

        realm.beginTransaction();
        user.setUserName(uName);
        realm.commitTransaction();
    }

    public void renameGroupUser(String userId, String uName) {
        User user = this.findUser(userId);

        // Only records that carry a group can be renamed here.
        if (user == null || user.getGroup() == null)
            return;

        realm.beginTransaction();

        //only rename when the current name is not the raw id

        if (!user.getUserName().equals(userId)) {
            user.setUserName(uName);
        }

        realm.commitTransaction();
    }

    private static void setUserStatus(User user, String status, Realm realm) {
        // Must run inside an open transaction; setUserStatusText supplies one through
        // executeTransaction.
        user.setStatus(status);
    }

    public void setUserStatusText(String userId, String status) {
        User user = this.findUser(userId);

        if (user == null)
            return;

        // The status is written through executeTransaction, which cancels the transaction if the
        // write throws.
        realm.executeTransaction((r) -> {
            ChatRepository.setUserStatus(user, status, r);
        });
    }

    public void setUserThumb(String userId, String thumbImg) {
        User user = realm.where(User.class)
                .equalTo("uid", userId)
                .findFirst();

        if (user == null)
            return;

        realm.beginTransaction();
        user.setThumbImg(thumbImg);
        // Same pattern as setUserBlocked: a direct write, then copyToRealmOrUpdate on the same
        // object.
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    public void setUserPhoto(String userId, String photo, String localPhoto, String oldPath) {

        User user = realm.where(User.class)
                .equalTo("uid", userId)
                .findFirst();

        if (user == null)
            return;

        realm.beginTransaction();

        // Either branch leaves photo stored as the new value; the local path is written
        // unconditionally.
        if (user.getPhoto() == null) {
            user.setPhoto(photo);
        } else if (!user.getPhoto().equals(photo)) {
            user.setPhoto(photo);
        }

        user.setUserLocalPhoto(localPhoto);

        // The old image file is removed only after the commit, so a throwing commit or an unknown
        // user leaves it on disk.
        realm.commitTransaction();

        //delete old path image
        FileCopier.deleteFile(oldPath);
    }

    public void addUserToBroadcast(String broadcastId, User user) {

        // Recipients are kept as the User list of the broadcast's ReadReceipt.
        ReadReceipt readReceipt = this.findBroadcast(broadcastId);

        if (readReceipt == null)
            return;

        RealmList<User> users = readReceipt.getUsers();

        if (users == null)
            return;

        // There is no duplicate check, so adding the same user twice stores two entries.
        realm.beginTransaction();
        users.add(user);
        realm.commitTransaction();
    }

    public void removeBroadcastRecipient(String broadcastId, String uid) {

        ReadReceipt readReceipt = this.findBroadcast(broadcastId);

        if (readReceipt == null)
            return;

        RealmList<User> users = readReceipt.getUsers();

        // Only the recipient link is removed; the User object itself stays stored.
        User userToDelete = UserListUtils.findUserByUid(uid, users);

        realm.beginTransaction();
        users.remove(userToDelete);
        realm.commitTransaction();
    }

    /*
     * GROUP FUNCTIONS
     */

    public GroupEventMessage findPendingChatUpdate(String chatId) {
        // Pending group event records are keyed by groupId; this returns the first one or null.
        return realm.where(GroupEventMessage.class)
                .equalTo("groupId", chatId)
                .findFirst();
    }

    public RealmResults<GroupEventMessage> queryPendingChatUpdates() {
        // Returns every pending group event record, unordered.
        return realm.where(GroupEventMessage.class)
                .findAll();
    }

    public void deletePendingChatUpdate(String chatId) {
        RealmResults<GroupEventMessage> eventMessages = realm.where(GroupEventMessage.class)
                .equalTo("groupId", chatId)
                .findAll();

        // No transaction is opened when there is nothing to delete.
        if (!eventMessages.isEmpty()) {
            realm.beginTransaction();
            eventMessages.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    public void addGroupMember(String groupId, User user) {

        User groupUser = getInstance().findUser(groupId);

        if (groupUser == null || groupUser.getGroup() == null)
            return;

        if (groupUser.getGroup().getUsers() == null)
            return;

        // The group's member list; adding to it links the user without copying it.
        RealmList<User> users = groupUser.getGroup().getUsers();

        //return if user exists not to do any duplicate changes
        if (users.contains(user))
            return;

        realm.beginTransaction();
        users.add(user);
        realm.commitTransaction();
    }

    public void addAllGroupMembers(String groupId, ArrayList<User> users) {

        User groupUser = getInstance().findUser(groupId);

        if (groupUser == null || groupUser.getGroup() == null)
            return;

        if (groupUser.getGroup().getUsers() == null)
            return;

        RealmList<User> groupMembers = groupUser.getGroup().getUsers();

        realm.beginTransaction();
        // Unlike addGroupMember, there is no duplicate check here; the given users are appended as
        // they are.
        groupMembers.addAll(users);
        realm.commitTransaction();
    }

    public void setGroupAdmin(String groupId, String uid, boolean isAdmin) {

        User user = this.findUser(groupId);

        if (user == null || user.getGroup() == null)
            return;

        realm.beginTransaction();

        // Admin uids live in the group's tags list.
        RealmList<String> admins = user.getGroup().getTags();
        if (!isAdmin) {
            // Removing an absent uid is a no-op, and the contains check below keeps the list free
            // of duplicates.
            admins.remove(uid);
        } else {
            //add to admins if its not already there

            if (!admins.contains(uid))
                admins.add(uid);
        }

        realm.commitTransaction();
    }

    public void setGroupDescription(String groupId, String description) {

        // Looked up directly as a Group by groupId, not through the group's User record.
        Group group = realm.where(Group.class)
                .equalTo("groupId", groupId)
                .findFirst();

        if (group == null)
            return;

        realm.beginTransaction();
        group.setDescription(description);
        realm.commitTransaction();
    }

    public void setGroupActive(String groupId, boolean active) {

        User user = this.findUser(groupId);

        if (user == null)
            return;

        //nothing to do if the value is unchanged
        if (user.getGroup().isActive() == active)
            return;

        realm.beginTransaction();
        user.getGroup().setActive(active);
        realm.commitTransaction();
    }

    public void leaveGroup(String groupId) {

        User user = getInstance().findUser(groupId);

        if (user == null || user.getGroup() == null)
            return;

        Group group = user.getGroup();

        realm.beginTransaction();

        // Leaving deactivates the group and drops every admin entry, not only the current user's.
        group.setActive(false);
        group.getTags().clear();

        //remove the current user from the list of current participants
        RealmList<User> participants = group.getUsers();

        // The current user comes from AppPrefs; the removal below happens only if the list
        // contains that object.
        User me = AppPrefs.getCurrentUser();
        if (participants.contains(me)) {
            participants.remove(me);
        }

        realm.commitTransaction();
    }

    public void removeGroupMember(String groupId, String userId) {

        User user = this.findUser(groupId);
        User remUser = this.findUser(userId);

        // Both the group record and the removed user must exist locally; otherwise nothing
        // changes.
        if (user == null || user.getGroup() == null || remUser == null)
            return;

        RealmList<User> users = user.getGroup().getUsers();
        RealmList<String> admins = user.getGroup().getTags();

        realm.beginTransaction();

        // Only the links are removed; the User record stays stored for other chats.
        users.remove(remUser);

        if (admins.contains(userId)) {
            admins.remove(userId);
        }

        realm.commitTransaction();
    }

    /*
     * MESSAGE FUNCTIONS
     */

    public void insertMessageAndChat(Context context, Message message, String senderPhone) {
        // The message is stored first because syncChatWithMessage links the chat to the stored
        // copy found by id; without it, the chat's last message would be set to null.
        saveObject(message);
        saveChatOfMessage(context, message, senderPhone);
    }

    public void saveChatOfMessage(Context context, Message message, String senderPhone) {

        // The message's chat id doubles as the uid of the User created for a new chat.
        String chatId = message.getChatIdValue();

        if (!this.chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);

            // The display name and the in-contacts flag come from the device contacts for
            // senderPhone.
            String contactName = ContactSyncHelper.lookupContactName(senderPhone);

            User user = new User();
            user.setPhone(senderPhone);
            user.setUserName(contactName);
            boolean inContacts = ContactSyncHelper.hasContact(context, user.getPhone());
            user.setStoredInContacts(inContacts);
            user.setUid(chatId);
            chat.setUser(user);

            chat.setNotificationId(nextNotificationId());

            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));

            //save the user and chat to the database
            saveObject(user);
            // User and chat are saved in separate transactions.
            saveObject(chat);
        }

        // Runs even when the chat already existed, so every incoming message moves the chat's last
        // message and timestamp.
        syncChatWithMessage(chatId, message);
    }

    public void saveChatOfMessage(Message message, User user) {

        String userId = message.getChatIdValue();

        if (!this.chatExists(userId)) {
            Chat chat = new Chat();
            chat.setChatId(userId);
            // The caller supplies the chat's user here instead of one built from a phone number.
            chat.setUser(user);

            chat.setNotificationId(nextNotificationId());

            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));

            //save the chat to the database
            saveObject(chat);
        }

        syncChatWithMessage(userId, message);
    }

    public void insertMessageAndChat(Message message, User user) {
        // Same order as the overload above: the message is stored before the chat is synced.
        saveObject(message);
        saveChatOfMessage(message, user);
    }

    public void markVoiceMessageSeen(String messageId) {

        // Matches the id in any chat, taking the first row found.
        Message message = this.findMessage(messageId);

        // Already-seen messages return without opening a transaction.
        if (message == null || message.isVoiceMessageSeen())
            return;

        realm.beginTransaction();
        message.setVoiceMessageSeen(true);
        realm.commitTransaction();
    }

    public void markVoiceMessageSeen(String messageId, String chatId) {

        // A null chatId falls back to the id-only lookup inside findMessageByChat.
        Message message = this.findMessageByChat(messageId, chatId);

        if (message == null || message.isVoiceMessageSeen())
            return;

        realm.beginTransaction();
        message.setVoiceMessageSeen(true);
        realm.commitTransaction();
    }

    public void deleteMessage(String chatId, String messageId, boolean deleteFile) {
        Message message = this.findMessageByChat(messageId, chatId);

        if (message == null)
            return;

        // Files of forwarded messages are kept even when deleteFile is true: the original
        // message still uses them.
        if (deleteFile && !message.isForwarded()) {
            FileCopier.deleteFile(message.getLocalPath());
        }

        //update the last message time accordingly
        Chat chat = this.findChat(chatId);
        if (chat != null) {
            this.refreshChatLastMessage(chatId, message, chat);
        }

        realm.beginTransaction();
        message.deleteFromRealm();
        realm.commitTransaction();
    }

    private void refreshChatLastMessage(String chatId, Message message, Chat chat) {

        if (chat == null)
            return;

        // Only a deletion of the chat's current last message changes anything here.
        Message lastMessage = chat.getLastMessage();

        if (lastMessage == null || !lastMessage.getMessageIdValue().equals(message.getMessageIdValue()))
            return;

        //find the message shown before the one being processed

        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findAll();

        int size = messages.size();
        // Example: with 5 matches, the message at index 3 becomes the last message; with a single
        // match, the chat's timestamp is set from that message's own timestamp.
        if (size > 1) {
            size -= 2;
            Message lastShownMsg = messages.get(size);
            updateChatFromMessage(lastShownMsg);
        } else {
            Message lastShownMsg = messages.last();
            updateChatTimestamp(chat, lastShownMsg.getTimestamp());
        }
    }

    public void updateChatFromMessage(Message lastShownMsg) {

        String chatId = lastShownMsg.getChatIdValue();

        // An unknown chat id makes this a no-op.
        Chat chat = this.findChat(chatId);

        if (chat == null)
            return;

        realm.beginTransaction();
        // The message is looked up again by id and chat, so the chat links the stored row even
        // when lastShownMsg is an unmanaged object.
        chat.setLastMessage(this.findMessageByChat(lastShownMsg.getMessageIdValue(), chatId));
        chat.setLastMessageTimestamp(lastShownMsg.getTimestamp());
        realm.copyToRealmOrUpdate(chat);
        realm.commitTransaction();
    }

    private void updateChatTimestamp(Chat chat, String newTime) {

        realm.beginTransaction();
        // Only the timestamp changes; the last-message link is left as it was.
        chat.setLastMessageTimestamp(newTime);
        realm.commitTransaction();
    }

    public void deleteMessagesByChat(String chatId, boolean deleteFile) {

        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findAll();

        // An empty chat returns without opening a transaction.
        if (messages.isEmpty())
            return;

        realm.beginTransaction();

        if (deleteFile) {
            // Paths are read before deleteAllFromRealm, because the deleted objects can no longer
            // be read; files are removed before the commit.
            for (Message message : messages)
                FileCopier.deleteFile(message.getLocalPath());
        }

        messages.deleteAllFromRealm();

        realm.commitTransaction();
    }

    public void deletePrivacyMessages(String roomId, boolean deleteFiles) {

        try {
            // Only rows flagged isPrivacyMode in this chat are removed; any exception ends the
            // method silently.
            RealmResults<Message> messages = realm.where(Message.class)
                    .equalTo("isPrivacyMode", true)
                    .equalTo(DBConstants.CHAT_ID, roomId)
                    .findAll();

            if (messages.isEmpty())
                return;

            realm.beginTransaction();

            if (deleteFiles) {
                for (Message msg : messages)
                    FileCopier.deleteFile(msg.getLocalPath());
            }

            messages.deleteAllFromRealm();

            realm.commitTransaction();

        } catch (Exception e) {
        }
    }

    public RealmResults<Message> queryUnreadSentMessages(String chatId, String fromId) {

        // Matches messages in chatId from fromId whose stat is 1 or 2. Chat and sender are repeated
        // in each branch because AND binds tighter than or().
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.FROM_ID, fromId)
                .equalTo(DBConstants.MESSAGE_STAT, 1)
                .or()
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.FROM_ID, fromId)
                .equalTo(DBConstants.MESSAGE_STAT, 2)
                .findAll();
    }

    public RealmResults<Message> queryUnreadMessages(String chatId) {
        // Every message in the chat whose stat is not 3, from any sender.
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .notEqualTo(DBConstants.MESSAGE_STAT, 3)
                .findAll();
    }

    public RealmResults<Message> queryPendingMessages() {
        // Spans all chats: type other than 9999, stat 0, and a transfer stat other than 4.
        return realm.where(Message.class)
                .notEqualTo(DBConstants.TYPE, 9999)
                .equalTo(DBConstants.MESSAGE_STAT, 0)
                .notEqualTo(DBConstants.DOWNLOAD_UPLOAD_STAT, 4)
                .findAll();
    }

    public RealmResults<Message> queryTransferringMessages() {
        // Spans all chats: messages whose transfer stat is 1.
        return realm.where(Message.class)
                .equalTo(DBConstants.DOWNLOAD_UPLOAD_STAT, 1)
                .findAll();
    }

    public void setMessageVideoThumb(String messageId, String chatId, String videoThumb) {

        Message message = this.findMessageByChat(messageId, chatId);

        if (message == null)
            return;

        realm.beginTransaction();
        message.setVideoThumb(videoThumb);
        realm.commitTransaction();
    }

    public String findJobItemId(int jobId, boolean isVoiceUpdate) {
        // Config records map a job id to an item id, kept separately for voice and other updates.
        Config config = realm.where(Config.class)
                .equalTo("jobId", jobId)
                .equalTo("isVoiceMessage", isVoiceUpdate)
                .findFirst();

        if (config != null) {
            return config.getId();
        }
        // No match yields an empty string rather than null.
        return "";
    }

    public int findJobId(String itemId, boolean isVoiceUpdate) {
        Config config = realm.where(Config.class)
                .equalTo("id", itemId)
                .equalTo("isVoiceMessage", isVoiceUpdate)
                .findFirst();

        // nextJobId starts at 1, so the -1 for no match never equals an id it hands out.
        return config != null ? config.getJobId() : -1;
    }

    public boolean messageExists(String messageId) {

        // True if any chat holds a message with this id.
        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findAll();

        return !messages.isEmpty();
    }

    public RealmResults<Message> queryMessagesById(String messageId) {
        // Can hold several rows, since one messageId may be stored in more than one chat, which
        // findMessageByChat tells apart; the setters below update them all.
        return realm.where(Message.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findAll();
    }

    public List<Message> queryMediaMessages(String chatId) {

        // Types 2 and 5 match at any transfer stat, types 4 and 6 only with transfer stat 2; the
        // chat condition is repeated in each OR branch. Sorted by timestamp in ascending order.
        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.TYPE, 2)
                .or()
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.TYPE, 4)
                .equalTo(DBConstants.DOWNLOAD_UPLOAD_STAT, 2)
                .or()
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.TYPE, 5)
                .or()
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.TYPE, 6)
                .equalTo(DBConstants.DOWNLOAD_UPLOAD_STAT, 2)
                .findAll()
                .sort(DBConstants.TIMESTAMP);

        return messages;
    }

    public RealmResults<Message> searchTextMessages(String chatId,
                                                    String query) {
        // Matches types 1 and 3 whose content contains query, ignoring case.
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .contains(DBConstants.CONTENT, query, Case.INSENSITIVE)
                .equalTo(DBConstants.TYPE, 1)
                .or()
                .equalTo(DBConstants.CHAT_ID, chatId)
                .contains(DBConstants.CONTENT, query, Case.INSENSITIVE)
                .equalTo(DBConstants.TYPE, 3)
                .findAll();
    }

    public RealmResults<Message> queryUnheardVoiceMessages(String chatId) {
        // Type 11 messages in the chat whose state flag is false.
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .equalTo(DBConstants.TYPE, 11)
                .equalTo(DBConstants.STATE_FLAG, false)
                .findAll();
    }

    public RealmResults<Message> queryUnreadIncomingMessages(String chatId) {
        // Like queryUnreadMessages, but without the current user's own messages.
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .notEqualTo(DBConstants.FROM_ID, AuthSession.getUid())
                .notEqualTo(DBConstants.MESSAGE_STAT, 3)
                .findAll();
    }

    public RealmResults<Message> queryMessagesByChat(String chatId) {
        // Ascending timestamp order; deleteChat and deleteBroadcast delete through this query as
        // well.
        return realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findAll()
                .sort(DBConstants.TIMESTAMP);
    }

    public void markMessagesRead(String chatId) {

        // The chat must exist, although only its messages are updated.
        Chat chat = this.findChat(chatId);

        if (chat == null)
            return;

        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .notEqualTo(DBConstants.FROM_ID, AuthSession.getUid())
                .notEqualTo(DBConstants.TYPE, 9999)
                .notEqualTo(DBConstants.MESSAGE_STAT, 3)
                .findAll();

        // Each message gets its own transaction, so an exception partway leaves the earlier ones
        // committed.
        for (Message message : messages) {
            realm.beginTransaction();
            message.setMessageStat(3);
            realm.commitTransaction();
        }
    }

    public void setMessagesDownloadUploadStat(String messageId, int stat) {

        RealmResults<Message> messages = queryMessagesById(messageId);

        // One transaction per row, as in markMessagesRead.
        for (Message mM : messages) {
            realm.beginTransaction();
            mM.setDownloadUploadStat(stat);
            realm.commitTransaction();
        }
    }

    public void setMessagesTransferState(String messageId, int status) {

        RealmResults<Message> messages = queryMessagesById(messageId);

        realm.beginTransaction();

        for (Message mM : messages) {

            // Example: status 2 sets stat 1 and transfer stat 2; status 3 sets only the transfer
            // stat.
            if (status == 2)
                mM.setMessageStat(1);

            mM.setDownloadUploadStat(status);
        }

        realm.commitTransaction();
    }

    public void setMessagesPath(String messageId, int status, String path) {

        realm.beginTransaction();

        for (Message mM : queryMessagesById(messageId)) {

            // Same rule as setMessagesTransferState, plus the local path is written.
            if (status == 2)
                mM.setMessageStat(1);

            mM.setDownloadUploadStat(status);
            mM.setLocalPath(path);
        }

        realm.commitTransaction();
    }

    public void setContentForMessages(String messageId, String content) {

        RealmResults<Message> messages = queryMessagesById(messageId);

        // Every row sharing the id gets the new content in one transaction.
        realm.beginTransaction();

        for (Message mM : messages) {

            if (mM.isForwarded()) {
                String idMessage = mM.getMessageIdValue();

                if (idMessage != null) {
                    for (Message nMM : queryMessagesById(idMessage))
                        nMM.setContent(content);
                }
            }

            mM.setContent(content);
        }

        realm.commitTransaction();
    }

    public Message findMessage(String messageId) {
        // Any chat; returns the first match or null.
        return realm.where(Message.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findFirst();
    }

    public Message findMessageByChat(String messageId, String docChatId) {

        // Without a chat id the lookup cannot tell apart copies in different chats, so the first
        // row with the id is returned.
        if (docChatId == null) {
            return this.findMessage(messageId);
        }

        return realm.where(Message.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .equalTo(DBConstants.CHAT_ID, docChatId)
                .findFirst();
    }

    public void markMessageDeleted(String messageId) {

        RealmResults<Message> messages = queryMessagesById(messageId);

        // When no row exists yet, a Token records the id so the deletion can be applied once the
        // message arrives.
        if (messages.isEmpty()) {
            insertPendingDeletion(messageId);
            return;
        }

        realm.beginTransaction();
        for (Message message : messages) {

            int type = message.getType();
            // Rows already of a deleted type are skipped, so repeated calls change nothing.
            if (MessageTypes.isDeletedType(type)) {
                continue;
            }

            if (message.isAttachmentType()) {
                FileCopier.deleteFile(message.getLocalPath());
                // The attachment file goes and the path is cleared, so the row no longer points at
                // a missing file.
                message.setLocalPath(null);
            }

            // Sent rows become SENT_DELETED and all other rows RECEIVED_DELETED.
            message.setType(MessageTypes.isSentType(type) ? MessageTypes.SENT_DELETED : MessageTypes.RECEIVED_DELETED);

            //remove the message from the chat's unread list and reduce the unread count
            Chat chat = this.findChat(message.getChatIdValue());
            if (chat != null) {

                RealmList<Message> chatMessages = chat.getMessages();

                chatMessages.remove(message);

                int unread = chat.getUnreadCount();

                // The count never goes below zero: an unread count of 2 becomes 1, while 0 stays
                // 0.
                if (unread > 0) {
                    unread = unread - 1;
                    chat.setUnreadCount(unread);
                }
            }

        }
        realm.commitTransaction();

        // Outside the loop's transaction: deletePendingDeletion opens its own.
        deletePendingDeletion(messageId);
    }

    public void addUnreadMessage(String messageId, String chatId) {

        // Only a message already stored in this chat can be counted.
        Message message = this.findMessageByChat(messageId, chatId);

        if (message == null) {
            return;
        }

        Chat chat = this.findChat(chatId);

        if (chat != null) {

            int unreadCount = chat.getUnreadCount();

            RealmList<Message> chatMessages = chat.getMessages();

            realm.beginTransaction();

            // There is no duplicate check: adding the same message twice appends it twice and
            // raises the count by 2.
            chatMessages.add(message);

            unreadCount = unreadCount + 1;

            chat.setUnreadCount(unreadCount);

            if (chat.getFirstUnreadMessageId().equals("")) {
                chat.setFirstUnreadMessageId(message.getMessageIdValue());
            }

            realm.commitTransaction();
        }
    }

    public void syncChatWithMessage(String chatId, Message message) {

        // An unknown chat is ignored, so the message stays stored but the chat list does not show
        // it.
        Chat chat = this.findChat(chatId);

        if (chat == null) {
            return;
        }

        realm.beginTransaction();

        // Links the stored copy, which is null when the message has not been saved, and copies the
        // timestamp from the given object.
        chat.setLastMessage(this.findMessageByChat(message.getMessageIdValue(), chatId));

        chat.setLastMessageTimestamp(message.getTimestamp());

        realm.copyToRealmOrUpdate(chat);

        realm.commitTransaction();
    }

    public void setMessageStat(String messageId, int stat) {

        // Updates only the first row with this id; the chat-scoped overload below targets one
        // chat.
        Message message = this.findMessage(messageId);

        if (message == null)
            return;

        realm.beginTransaction();
        message.setMessageStat(stat);
        realm.commitTransaction();
    }

    public void setMessageStat(String messageId, String chatId, int stat) {

        // A null chatId behaves like the id-only overload.
        Message message = this.findMessageByChat(messageId, chatId);

        if (message == null)
            return;

        realm.beginTransaction();
        message.setMessageStat(stat);
        realm.commitTransaction();
    }

    /*
     * CHAT FUNCTIONS
     */

    public RealmResults<Chat> individualChats() {
        // One-to-one chats, newest last message first.
        return realm.where(Chat.class)
                .equalTo("user.isGroupBool", false)
                .findAll()
                .sort(DBConstants.LAST_MESSAGE_TIMESTAMP,
                        Sort.DESCENDING);
    }

    public RealmResults<Chat> groupChats() {
        // Group chats, newest last message first.
        return realm.where(Chat.class)
                .equalTo("user.isGroupBool", true)
                .findAll()
                .sort(DBConstants.LAST_MESSAGE_TIMESTAMP,
                        Sort.DESCENDING);
    }

    public RealmResults<Chat> queryChatsByUserName(String name) {
        // Matches chats whose linked user's name contains name, ignoring case; unsorted.
        return realm.where(Chat.class)
                .contains("user.userName", name, Case.INSENSITIVE)
                .findAll();
    }

    public List<Chat> queryUnreadChats() {
        // Unmuted chats with unread messages, oldest first, the reverse of the chat lists above.
        return realm.where(Chat.class)
                .notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true)
                .findAll()
                .sort(DBConstants.LAST_MESSAGE_TIMESTAMP, Sort.ASCENDING);
    }

    public long countUnmutedUnread() {
        // Example: unmuted chats with counts 3, 0 and 2 give 5; a muted chat with 4 is left out.
        return realm.where(Chat.class)
                .notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true)
                .sum("unReadCount")
                .longValue();
    }

    public boolean hasUnmutedUnread() {
        // Uses the same filter as countUnmutedUnread, but only tests whether any chat matches.
        return realm.where(Chat.class)
                .notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true)
                .count() > 0;
    }

    public int unreadGroupCount() {

        int count = 0;
        // Muted chats count here, unlike countUnmutedUnread; the sort does not change the sum.
        RealmResults<Chat> chats = realm.where(Chat.class)
                .equalTo("user.isGroupBool", true)
                .greaterThanOrEqualTo("unReadCount", 1)
                .findAll()
                .sort(DBConstants.LAST_MESSAGE_TIMESTAMP, Sort.DESCENDING);

        for (Chat chat : chats) {
            int unread = chat.getUnreadCount();
            count = count + unread;
        }

        return count;
    }

    public int unreadIndividualCount() {

        int count = 0;
        // Same sum as unreadGroupCount, for one-to-one chats.
        RealmResults<Chat> chats = realm.where(Chat.class)
                .equalTo("user.isGroupBool", false)
                .greaterThanOrEqualTo("unReadCount", 1)
                .findAll()
                .sort(DBConstants.LAST_MESSAGE_TIMESTAMP, Sort.DESCENDING);

        for (Chat chat : chats) {
            int unread = chat.getUnreadCount();
            count = count + unread;
        }

        return count;
    }

    public void setChatMuted(String chatId, boolean muted) {

        // An unknown chat id changes nothing.
        Chat chat = this.findChat(chatId);

        if (chat != null) {
            realm.beginTransaction();
            chat.setMuted(muted);
            realm.commitTransaction();
        }
    }

    public void setChatPinned(String chatId, boolean pinned) {

        Chat chat = this.findChat(chatId);

        if (chat != null) {
            realm.beginTransaction();
            chat.setPinned(pinned);
            realm.commitTransaction();
        }
    }

    public void deleteChat(String chatId) {

        realm.beginTransaction();

        // Deletes only the first matching chat; its messages go in the same transaction, while the
        // User record stays.
        realm.where(Chat.class)
                .equalTo(DBConstants.CHAT_ID, chatId)
                .findAll()
                .deleteFirstFromRealm();

        queryMessagesByChat(chatId).deleteAllFromRealm();

        realm.commitTransaction();
    }

    /*
     * GENERAL PURPOSE FUNCTIONS
     */

    public void saveObject(RealmModel realmObject) {

        // Messages go through copyToRealm, which only inserts; other objects go through
        // copyToRealmOrUpdate, which merges into a stored object with the same primary key.
        realm.beginTransaction();

        if (realmObject instanceof Message)
            realm.copyToRealm(realmObject);
        else
            realm.copyToRealmOrUpdate(realmObject);

        realm.commitTransaction();
    }

    /*
     * CONTACT FUNCTIONS
     */

    public void deletePendingStateUpdate(String messageId) {

        // Pending state-update records are Tag objects keyed by message id; a transaction is
        // opened even when none match.
        RealmResults<Tag> invites = realm.where(Tag.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findAll();

        realm.beginTransaction();
        invites.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public RealmResults<Tag> queryPendingStateUpdates() {
        // Returns every pending state-update record, unordered.
        return realm.where(Tag.class)
                .findAll();
    }

    /*
     * CALL LOG FUNCTIONS
     */

    public RealmResults<FireCall> getCallLogs() {
        // Newest call first.
        return realm.where(FireCall.class)
                .findAll()
                .sort(DBConstants.TIMESTAMP, Sort.DESCENDING);
    }

    public RealmResults<FireCall> queryCallLogsByUserName(String userName) {
        // Matches on the linked user's name, ignoring case, newest first.
        return realm.where(FireCall.class)
                .contains("user.userName", userName, Case.INSENSITIVE)
                .findAll()
                .sort(DBConstants.TIMESTAMP, Sort.DESCENDING);
    }

    public FireCall findCallLog(String callId) {
        // Returns the first log with this callId, or null.
        return realm.where(FireCall.class)
                .equalTo("callId", callId)
                .findFirst();
    }

    /** The newest call of this user or group that this phone received (not one it made), or null. */
    public FireCall findLastReceivedCall(String uid) {
        return realm.where(FireCall.class)
                .equalTo("user.uid", uid)
                .notEqualTo("type", 1)
                .sort(DBConstants.TIMESTAMP, Sort.DESCENDING)
                .findFirst();
    }

    public void markCallAnswered(String callId) {
        // An unknown callId changes nothing.
        FireCall log = this.findCallLog(callId);

        if (log == null)
            return;

        realm.beginTransaction();
        log.setType(2);
        realm.commitTransaction();
    }

    public void setCallDuration(String callId, int duration) {
        // The duration is stored as given; a missing log is ignored.
        FireCall log = this.findCallLog(callId);

        if (log == null)
            return;

        realm.beginTransaction();
        log.setDuration(duration);
        realm.commitTransaction();
    }

    /**
     * Nothing changes unless both the user and the call log exist.
     */
    public void setCallUser(String userId, String callId) {

        User user = this.findUser(userId);

        FireCall log = this.findCallLog(callId);

        if (user == null || log == null) {
            return;
        }

        realm.beginTransaction();
        log.setUser(user);
        realm.commitTransaction();
    }

    public void deleteCallLog(FireCall call) {

        // call must be a stored object, such as one returned by findCallLog or getCallLogs, for
        // deleteFromRealm to apply.
        if (call == null) {
            return;
        }

        realm.beginTransaction();
        call.deleteFromRealm();
        realm.commitTransaction();
    }

    /*
     * STATUS AND USER STATUS
     */

    public void setStatusSeenCount(String statusId, int seenCount) {
        // An unknown status id is ignored, and an unchanged count opens no transaction.
        Status status = this.findStatus(statusId);

        if (status == null)
            return;

        if (seenCount == status.getSeenCount())
            return;

        realm.beginTransaction();
        status.setSeenCount(seenCount);
        realm.commitTransaction();
    }

    public void setStatusLocalPath(String statusId, String localPath) {

        // An unknown status id changes nothing.
        Status status = this.findStatus(statusId);

        if (status == null)
            return;

        realm.beginTransaction();
        status.setLocalPath(localPath);
        realm.commitTransaction();
    }

    public void markStatusSeen(String statusId) {
        // An unknown status id changes nothing.
        Status status = this.findStatus(statusId);

        if (status == null)
            return;

        realm.beginTransaction();
        status.setSeen(true);
        realm.commitTransaction();
    }

    public void markStatusSeenSent(String statusId) {
        // Records that the seen count has been sent; an unknown status id is ignored.
        Status status = this.findStatus(statusId);

        if (status == null)
            return;

        realm.beginTransaction();
        status.setSeenCountSent(true);
        realm.commitTransaction();
    }

    public void markStatusSeenBy(String statusId, List<UserPresence> users) {

        Status status = this.findStatus(statusId);

        if (status == null)
            return;

        // The viewers are appended within executeTransaction.
        realm.executeTransaction((r) -> {
            ChatRepository.addSeenBy(status, users, r);
        });
    }

    private static void addSeenBy(Status status, List<UserPresence> users, Realm realm) {

        RealmList<UserPresence> seenBy = status.getSeenBy();

        // Checking contains before each add also covers repeats within users: a viewer listed
        // twice is added once.
        for (UserPresence user : users) {
            if (!seenBy.contains(user))
                seenBy.add(user);
        }
    }

    public void markStatusAllSeen(String userId) {

        // findUserStatuses skips containers with no statuses, so such a container is never
        // flagged.
        UserStatuses userStatus = this.findUserStatuses(userId);

        if (userStatus == null)
            return;

        realm.beginTransaction();
        userStatus.setAreAllSeen(true);
        realm.commitTransaction();
    }

    public void saveStatus(String userId, Status status, Context context) {

        // findUserStatuses ignores an emptied container, so one is treated as absent and replaced
        // through copyToRealmOrUpdate; user may be null and is stored as it is.
        UserStatuses userStatuses = this.findUserStatuses(userId);
        User user = this.findUser(userId);

        Log.i("status_save", status.toString());

        realm.beginTransaction();

        // The first status for this user creates the container holding it. A later status is
        // appended only if not already present. The newest status's timestamp and the user are
        // then refreshed and areAllSeen is reset, so the group shows as unseen again. A status
        // already present changes nothing.
        if (userStatuses == null) {

            RealmList<Status> statuses = new RealmList<>();
            statuses.add(status);
            userStatuses = new UserStatuses(userId, status.getTimestamp(), user, statuses);
            realm.copyToRealmOrUpdate(userStatuses);
        } else {

            RealmList<Status> statuses = userStatuses.getStatuses();

            if (!statuses.contains(status)) {
                statuses.add(status);

                // Sorting by timestamp in ascending order makes last() the newest: statuses at 5,
                // 9 and 7 set 9.
                userStatuses.setLastStatusTimestamp(statuses.sort("timestamp").last().getTimestamp());
                userStatuses.setUser(user);
                userStatuses.setAreAllSeen(false);
            }
        }

        realm.commitTransaction();
    }

    public void deleteOldStatuses(List<String> statuses, Context context) {

        // statuses holds the ids to keep; the current user's statuses are never listed, and any
        // status whose userId equals the adminId string resource is kept.
        RealmResults<Status> realmStatuses = queryStatuses();

        for (Status status : realmStatuses) {
            String statusId = status.getStatusId();

            if (!statuses.contains(statusId) && !status.getUserId().equals(context.getString(R.string.adminId)))
                deleteStatus(status.getUserId(), status.getStatusId());
        }
    }

    public void deleteStatus(String userId, String statusId) {

        Status status = this.findStatus(statusId);

        UserStatuses statuses = this.findUserStatuses(userId);

        if (status == null || statuses == null) {
            return;
        }

        realm.beginTransaction();

        // Files of the current user's own statuses are kept; other users' files go when a local
        // path is set.
        if (!userId.equals(AuthSession.getUid()) && status.getLocalPath() != null)
            FileCopier.deleteFile(status.getLocalPath());

        RealmList<Status> userStatuses = statuses.getStatuses();

        // The link is removed from the container before the status row is deleted, both in one
        // transaction.
        userStatuses.remove(status);
        status.deleteFromRealm();
        realm.commitTransaction();
    }

    public RealmResults<Status> queryStatuses() {
        // All stored statuses except the current user's own.
        return realm.where(Status.class)
                .notEqualTo("userId", AuthSession.getUid())
                .findAll();
    }

    /** The user's statuses, oldest first; empty for a user who has none. */
    public RealmResults<Status> queryStatusesOf(String userId) {
        return realm.where(Status.class)
                .equalTo("userId", userId)
                .sort("timestamp")
                .findAll();
    }

    public RealmResults<UserStatuses> queryUserStatuses() {
        // Other users' non-empty containers whose newest status falls between the cutoff and
        // Long.MAX_VALUE; false sorts before true, so containers not all seen come first, then the
        // newest.
        return realm.where(UserStatuses.class)
                .not()
                .in("userId", new String[]{AuthSession.getUid()})
                .between("lastStatusTimestamp", TimeFormatter.getStatusCutoffTime(), Long.MAX_VALUE)
                .isNotEmpty("statuses")
                .findAll()
                .sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public Status findStatus(String statusId) {
        // Returns the first status with this id, or null.
        return realm.where(Status.class)
                .equalTo("statusId", statusId)
                .findFirst();
    }

    public UserStatuses findUserStatuses(String userId) {
        // A container with an empty status list is treated as missing.
        return realm.where(UserStatuses.class)
                .equalTo("userId", userId)
                .isNotEmpty("statuses")
                .findFirst();
    }

    public RealmResults<UserPresence> querySeenBy(RealmList<UserPresence> seenBy) {

        // seenBy must be a managed list, since sorting runs a query on stored data; the most
        // recent viewer comes first.
        return seenBy.sort("seenAt", Sort.DESCENDING);
    }

    public void deletePendingVoiceSeenUpdate(String messageId) {

        // Pending voice-seen updates are Setting records keyed by message id.
        RealmResults<Setting> reminders = realm.where(Setting.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findAll();

        //delete no longer needed realm object
        realm.beginTransaction();
        reminders.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public Token findPendingDeletion(String messageId) {
        // Pending deletions are Token records keyed by message id.
        return realm.where(Token.class)
                .equalTo(DBConstants.MESSAGE_ID, messageId)
                .findFirst();
    }

    public RealmResults<Setting> queryPendingVoiceSeenUpdates() {
        // Returns every pending voice-seen record, unordered.
        return realm.where(Setting.class)
                .findAll();
    }

    public void insertPendingVoiceSeenUpdate(String messageId, String chatId, boolean isIndividual) {

        Setting update = new Setting(messageId, chatId, isIndividual);

        realm.beginTransaction();

        // copyToRealmOrUpdate overwrites a stored record with the same primary key instead of
        // failing.
        realm.copyToRealmOrUpdate(update);

        realm.commitTransaction();
    }

    public void insertPendingDeletion(String messageId) {
        Token pending = new Token(messageId);
        // Token is not a Message, so saveObject takes the copyToRealmOrUpdate path.
        saveObject(pending);
    }

    private void deletePendingDeletion(String messageId) {

        // Runs after markMessageDeleted has applied the deletion; a missing token is ignored.
        Token token = this.findPendingDeletion(messageId);

        if (token == null) {
            return;
        }

        realm.beginTransaction();
        token.deleteFromRealm();
        realm.commitTransaction();
    }

    public List<Message> lastSixMessages(RealmList<Message> messages) {

        RealmResults<Message> realmResults = messages.sort(DBConstants.TIMESTAMP, Sort.DESCENDING);

        List<Message> dbMessages = messages;

        // Example: ten messages at t1 to t10 give the newest six, t10 down to t5, reversed to t5
        // through t10; six or fewer return the given list itself, in its stored order.
        if (dbMessages.size() > 6) {
            dbMessages = new ArrayList<>(realmResults.subList(0, 6));
            Collections.reverse(dbMessages);
        }
        return dbMessages;
    }

    public void closeRealm() {
        // After this, every object and result obtained through this instance is invalid, and the
        // repository cannot be used again.
        realm.close();
    }

    private ReadReceipt findBroadcast(String broadcastId) {

        // The ReadReceipt with this broadcastId holds the broadcast's recipient list.
        return realm.where(ReadReceipt.class)
                .equalTo("broadcastId", broadcastId)
                .findFirst();
    }

    public void clearUnreadMessages(String chatId) {

        Chat chat = this.findChat(chatId);

        if (chat == null)
            return;

        RealmList<Message> chatMessages = chat.getMessages();

        realm.beginTransaction();

        // The counter is reset and the unread list is cleared together, inside one transaction.
        chat.setUnreadCount(0);

        if (SettingsHelper.shouldMarkMessagesSeen()) {

            for (Message message : chatMessages) {
                message.setSeen(true);
            }
        }

        // Clearing removes only the list links; the messages stay stored.
        chatMessages.clear();
        realm.commitTransaction();
    }

    public void updateChatLastMessage(Chat chat) {
        // copyFromRealm needs a managed chat and returns a detached copy, which is edited and then
        // written back.
        chat = realm.copyFromRealm(chat);

        realm.beginTransaction();

        Message lastMess = chat.getLastMessage();

        if (lastMess != null) {
            // The last message is resolved again by id in this chat; if none is found, the chat's
            // last message becomes null.
            Message foundLastMess = this.findMessageByChat(lastMess.getMessageIdValue(),
                    chat.getChatId());
            chat.setLastMessage(foundLastMess);
        }

        RealmList<Message> chats = chat.getMessages();
        // The written-back chat carries an empty unread list, but its unread count is left as it
        // was.
        chats.clear();

        realm.copyToRealmOrUpdate(chat);

        realm.commitTransaction();
    }

    public void deleteAllData() {

        try {
            // Other repositories keep their Realm instances open, so the file can't be deleted;
            // every stored object is deleted instead.
            realm.beginTransaction();
            // Deletes every object of every model in this Realm; a failure is only logged.
            realm.deleteAll();
            realm.commitTransaction();
        } catch (Exception e) {
            Log.e("delete", "removeAllData:" + e.getMessage());
        }
    }

    public int nextNotificationId() {

        Number notificationId = realm.where(Chat.class).max("notificationId");

        // Example: a highest stored id of 7 gives 8, and no chats give 1; deleting the chat that
        // held the highest id lets that number be handed out again.
        return notificationId != null ? notificationId.intValue() + 1 : 1;
    }

    public int nextJobId() {

        Number jobId = realm.where(Config.class).max("jobId");

        // Same rule as nextNotificationId, taken from the Config records.
        return jobId != null ? jobId.intValue() + 1 : 1;
    }

    public void insertJob(Config job) {

        realm.beginTransaction();

        // copyToRealm only inserts, so the job is stored as a new record.
        realm.copyToRealm(job);

        realm.commitTransaction();
    }

    public void deleteJob(String itemId, boolean isVoiceUpdate) {

        // Only the first record matching both the item id and the voice flag is deleted.
        Config config = realm.where(Config.class)
                .equalTo("id", itemId)
                .equalTo("isVoiceMessage", isVoiceUpdate)
                .findFirst();

        if (config == null)
            return;

        realm.beginTransaction();
        config.deleteFromRealm();
        realm.commitTransaction();
    }
}
