/*
 * Robolectric tests for ChatRepository, with TestSession providing the signed-in uid and the
 * Firebase reads. Each test gets its own uid, me, from signing in. It builds users, messages,
 * groups, statuses and call logs with small helpers, writes them through the repository and checks
 * what the queries return. The test instance registers on EventBus and collects GroupActiveEvent
 * posts in events, so group syncs can be checked for the activity changes they announce.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.events.GroupActiveEvent;

import calls.CallType;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.Config;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.model.realms.UserPresence;
import com.info.mymessenger.model.realms.UserStatuses;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<GroupActiveEvent> events = new ArrayList<>();
    private ChatRepository repo;
    private String me;

    @Before
    public void setUp() {
        // TestSession.signIn returns the uid that the repository treats as the own account.
        me = TestSession.signIn("+15550000001");
        repo = ChatRepository.getInstance();
        // EventBus needs at least one @Subscribe method to register, and onGroupActive is that
        // method. tearDown unregisters, so a later test's instance receives no leftover events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGroupActive(GroupActiveEvent event) {
        events.add(event);
    }

    /**
     * Users start with an empty thumbnail and are marked as stored in contacts.
     */
    static User user(String uid, String name, String phone) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone(phone);
        user.setThumbImg("");
        user.setStoredInContacts(true);
        return user;
    }

    /**
     * The content is "text " plus the id, and the timestamp is the time as a decimal string, so
     * 1000 becomes "1000".
     */
    static Message message(String id, String from, String to, String chatId, int type, long time) {
        Message message = new Message();
        message.setMessageId(id);
        message.setFromId(from);
        message.setToId(to);
        message.setChatId(chatId);
        message.setType(type);
        message.setContent("text " + id);
        message.setTimestamp(String.valueOf(time));
        return message;
    }

    /**
     * Saves a group user whose uid and phone are both groupId, and opens its chat. It then returns
     * the repository's copy from findUser rather than the object built here.
     */
    private User group(String groupId, String name, User... members) {
        Group group = new Group();
        group.setGroupId(groupId);
        group.setActive(true);
        group.setUsers(Arrays.asList(members));
        User user = user(groupId, name, groupId);
        user.setGroupBool(true);
        user.setGroup(group);
        repo.saveObject(user);
        repo.addUserChat(repo.findUser(groupId));
        return repo.findUser(groupId);
    }

    @Test
    public void storingMessagesCreatesTheChatAndTracksUnread() {
        // No user u2 is stored, so the chat's user is created from the phone passed in: its name
        // is that number and it is not stored in contacts.
        repo.insertMessageAndChat(context, message("m1", me, "u2", "u2", 1, 1000), "+15550000002");
        Chat chat = repo.findChat("u2");
        assertEquals("m1", chat.getLastMessage().getMessageIdValue());
        assertEquals("1000", chat.getLastMessageTimestamp());
        assertEquals("+15550000002", chat.getUser().getUserName());
        assertFalse(chat.getUser().isStoredInContacts());

        // The incoming m2 from u2 replaces m1 as the last message. addUnreadMessage then counts it
        // and records it as the first unread message.
        repo.insertMessageAndChat(context, message("m2", "u2", me, "u2", 3, 2000), "+15550000002");
        repo.addUnreadMessage("m2", "u2");
        assertEquals("m2", repo.findChat("u2").getLastMessage().getMessageIdValue());
        assertEquals(1, repo.findChat("u2").getUnreadCount());
        assertEquals("m2", repo.findChat("u2").getFirstUnreadMessageId());
        assertEquals(1, repo.unreadIndividualCount());

        // Only m2, sent by u2, gets status 3; m1, sent by me, keeps 0, so marking read touches
        // only incoming messages.
        repo.markMessagesRead("u2");
        assertEquals(3, repo.findMessage("m2").getMessageStatValue());
        assertEquals(0, repo.findMessage("m1").getMessageStatValue());
        // Clearing the unread count deletes no messages; both are still in the chat.
        repo.clearUnreadMessages("u2");
        assertEquals(0, repo.findChat("u2").getUnreadCount());
        assertEquals(2, repo.queryMessagesByChat("u2").size());
    }

    @Test
    public void chatListsSplitSortCountSearchMuteAndDelete() {
        User alice = user("alice", "Alice", "+15550000010");
        User bob = user("bob", "Bob", "+15550000011");
        repo.saveObject(alice);
        repo.saveObject(bob);
        // The group chat g1 gets the latest message (5000), then bob (4000), then alice (3000).
        group("g1", "Friends", repo.findUser("alice"), repo.findUser("bob"));
        repo.insertMessageAndChat(message("a1", "alice", me, "alice", 3, 3000), repo.findUser("alice"));
        repo.insertMessageAndChat(message("b1", "bob", me, "bob", 3, 4000), repo.findUser("bob"));
        repo.insertMessageAndChat(message("g1m", "bob", "g1", "g1", 3, 5000), repo.findUser("g1"));
        repo.addUnreadMessage("a1", "alice");
        repo.addUnreadMessage("b1", "bob");
        repo.addUnreadMessage("g1m", "g1");

        // Individual chats are listed newest first and leave out the group. The search "ALI"
        // ignores case and matches only Alice.
        assertEquals(Arrays.asList("bob", "alice"), ids(repo.individualChats()));
        assertEquals(Arrays.asList("g1"), ids(repo.groupChats()));
        assertEquals(2, repo.unreadIndividualCount());
        assertEquals(1, repo.unreadGroupCount());
        assertEquals(Arrays.asList("alice"), ids(repo.queryChatsByUserName("ALI")));

        // Muting bob drops his chat from the unmuted unread count (3 unread chats become 2) and
        // from queryUnreadChats, where alice (3000) comes before g1 (5000).
        repo.setChatMuted("bob", true);
        assertEquals(2, repo.countUnmutedUnread());
        assertEquals(Arrays.asList("alice", "g1"), ids(repo.queryUnreadChats()));

        // Deleting a chat also deletes its messages.
        repo.deleteChat("bob");
        assertNull(repo.findChat("bob"));
        assertTrue(repo.queryMessagesByChat("bob").isEmpty());
        assertEquals(Arrays.asList("alice"), ids(repo.individualChats()));
    }

    private static List<String> ids(List<Chat> chats) {
        List<String> ids = new ArrayList<>();
        for (Chat chat : chats) ids.add(chat.getChatId());
        return ids;
    }

    @Test
    public void groupSnapshotUpdatesNameMembersAdminsAndActivity() {
        repo.saveObject(user("alice", "Alice", "+15550000010"));
        repo.saveObject(user("bob", "Bob", "+15550000011"));
        repo.saveObject(user(me, "Me", "+15550000001"));
        group("g1", "Old name", repo.findUser("alice"), repo.findUser("bob"));

        Map<String, Object> info = new HashMap<>();
        info.put("name", "New name");
        info.put("thumbImg", "thumb");
        info.put("onlyAdminsCanPost", true);
        // Each member maps to a boolean, and the members set to true become the group's tags
        // (alice here). carol has no stored user.
        Map<String, Object> members = new HashMap<>();
        members.put("alice", true);
        members.put(me, false);
        members.put("carol", false);
        FirebaseDatabase.getInstance().getReference("groups/g1/info").setValue(info);
        FirebaseDatabase.getInstance().getReference("groups/g1/members").setValue(members);
        TestSession.idle();

        // carol is returned as unknown and left out of the members. bob, absent from the snapshot,
        // is dropped, which leaves alice and me.
        List<String> unknown = repo.syncGroupFromSnapshot("g1", TestSession.read("groups/g1/info"), TestSession.read("groups/g1/members"));
        assertEquals(Arrays.asList("carol"), unknown);
        User group = repo.findUser("g1");
        assertEquals("New name", group.getUserName());
        assertEquals("thumb", group.getThumbImg());
        assertTrue(group.getGroup().isMuted());
        assertEquals(Arrays.asList("alice"), new ArrayList<>(group.getGroup().getTags()));
        List<String> uids = new ArrayList<>();
        for (User u : group.getGroup().getUsers()) uids.add(u.getUid());
        assertEquals(Arrays.asList("alice", me), uids);
        // With me among the members, the sync posts one event reporting the group active.
        assertEquals(1, events.size());
        assertTrue(events.get(0).isActive());

        // Removing me from the members makes the group inactive and posts a second event saying
        // so. bob, now set to true, joins alice in the tags.
        members.remove(me);
        members.put("bob", true);
        FirebaseDatabase.getInstance().getReference("groups/g1/members").setValue(members);
        TestSession.idle();
        repo.syncGroupFromSnapshot("g1", TestSession.read("groups/g1/info"), TestSession.read("groups/g1/members"));
        assertFalse(repo.findUser("g1").getGroup().isActive());
        assertFalse(events.get(1).isActive());
        assertEquals(Arrays.asList("alice", "bob"), new ArrayList<>(repo.findUser("g1").getGroup().getTags()));

        // setGroupAdmin with false removes bob from the tags. setGroupActive(true) then
        // reactivates the group without clearing its mute.
        repo.setGroupAdmin("g1", "bob", false);
        assertEquals(Arrays.asList("alice"), new ArrayList<>(repo.findUser("g1").getGroup().getTags()));
        repo.setGroupActive("g1", true);
        assertTrue(repo.findUser("g1").getGroup().isActive());
        assertTrue(repo.findUser("g1").getGroup().isMuted());
    }

    @Test
    public void usersBlockRenamePhotoAndContactLookups() throws Exception {
        repo.saveObject(user("alice", "Alice", "+15550000010"));
        repo.saveObject(user("bob", "Bob", "+15550000011"));
        repo.saveObject(user(me, "Me", "+15550000001"));
        // me is stored too, but nonBlockedContacts lists only Alice and Bob; blocking Bob then
        // removes him.
        assertEquals(Arrays.asList("Alice", "Bob"), names(repo.nonBlockedContacts()));

        repo.setUserBlocked(repo.findUser("bob"), true);
        assertEquals(Arrays.asList("Alice"), names(repo.nonBlockedContacts()));
        // Renaming keeps the phone lookup on the same uid. queryUsersByName matches part of the
        // name ("lic") or part of the phone ("0010").
        repo.renameUser("alice", "Alicia");
        assertEquals("alice", repo.findUserByPhone("+15550000010").getUid());
        assertEquals(Arrays.asList("Alicia"), names(repo.queryUsersByName("lic", false)));
        assertEquals(Arrays.asList("Alicia"), names(repo.queryUsersByName("0010", false)));

        File old = new File(context.getFilesDir(), "old.jpg");
        assertTrue(old.createNewFile());
        // The last argument is the previous local photo path, and setting a new photo deletes that
        // file.
        repo.setUserPhoto("alice", "http://photo/2", "/local/2.jpg", old.getPath());
        assertEquals("http://photo/2", repo.findUser("alice").getPhoto());
        assertFalse(old.exists());
    }

    private static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) names.add(user.getUserName());
        return names;
    }

    static Status status(String id, String userId, long time) {
        Status status = new Status();
        status.setStatusId(id);
        status.setUserId(userId);
        status.setTimestamp(time);
        return status;
    }

    @Test
    public void statusesSaveListSeenAndCleanUp() {
        // Timestamps are offsets from now: carol's "old" status is 25 hours back, and the rest are
        // within seconds.
        long now = System.currentTimeMillis();
        String admin = context.getString(com.my_messenger.R.string.adminId);
        repo.saveObject(user("alice", "Alice", "+15550000010"));
        repo.saveObject(user("carol", "Carol", "+15550000012"));
        repo.saveStatus("alice", status("s1", "alice", now - 2000), context);
        repo.saveStatus("alice", status("s2", "alice", now - 1000), context);
        repo.saveStatus("carol", status("old", "carol", now - 25 * 3600 * 1000L), context);
        repo.saveStatus(admin, status("a1", admin, now - 500), context);
        repo.saveStatus(me, status("mine", me, now), context);

        List<String> listed = new ArrayList<>();
        for (UserStatuses statuses : repo.queryUserStatuses()) listed.add(statuses.getStatuses().get(0).getUserId());
        // Only the admin and alice are listed; carol's 25-hour-old status and the own status are
        // left out. Both listed users have unseen statuses, and the admin's (now - 500) is newer
        // than alice's (now - 1000).
        assertEquals(Arrays.asList(admin, "alice"), listed);
        assertEquals(2, repo.findUserStatuses("alice").getStatuses().size());

        repo.markStatusSeen("s1");
        assertTrue(repo.findStatus("s1").isSeen());
        // With alice all seen and the admin's status still unseen, the admin stays first.
        repo.markStatusAllSeen("alice");
        listed.clear();
        for (UserStatuses statuses : repo.queryUserStatuses()) listed.add(statuses.getStatuses().get(0).getUserId());
        assertEquals(Arrays.asList(admin, "alice"), listed);
        // Once the admin's statuses are all seen and alice gets the unseen s3, alice moves ahead
        // of the admin.
        repo.markStatusAllSeen(admin);
        repo.saveStatus("alice", status("s3", "alice", now - 100), context);
        listed.clear();
        for (UserStatuses statuses : repo.queryUserStatuses()) listed.add(statuses.getStatuses().get(0).getUserId());
        assertEquals(Arrays.asList("alice", admin), listed);

        // alice appears twice (10 and 30) but is kept once, so seenBy holds two entries.
        repo.markStatusSeenBy("mine", Arrays.asList(new UserPresence(repo.findUser("alice"), 10),
                new UserPresence(repo.findUser("carol"), 20), new UserPresence(repo.findUser("alice"), 30)));
        RealmList<UserPresence> seenBy = repo.findStatus("mine").getSeenBy();
        assertEquals(2, seenBy.size());
        assertEquals("carol", repo.querySeenBy(seenBy).get(0).getUser().getUid());

        // s1, the one id passed, survives. alice's s2 and carol's old status are deleted, while
        // the admin's a1 and the own status mine stay.
        repo.deleteOldStatuses(Arrays.asList("s1"), context);
        assertNotNull(repo.findStatus("s1"));
        assertNull(repo.findStatus("s2"));
        assertNull(repo.findStatus("old"));
        assertNotNull(repo.findStatus("a1"));
        assertNotNull(repo.findStatus("mine"));
    }

    @Test
    public void callLogSaveSearchFailAndDuration() {
        User alice = user("alice", "Alice", "+15550000010");
        repo.saveObject(alice);
        // The timestamp 1000 passed to FireCall comes back as 1_000_000, a factor of 1000.
        repo.saveObject(new FireCall("c1", repo.findUser("alice"), 1, 1000, "+15550000010", false,
                CallType.VOICE.getValue(), "ch1"));
        repo.saveObject(new FireCall("c2", repo.findUser("alice"), 4, 2000, "+15550000010", true,
                CallType.VIDEO.getValue(), "ch2"));
        // Call logs are listed newest first: c2 (2000) before c1 (1000). The name search ignores
        // case and matches both calls with alice.
        assertEquals("c2", repo.getCallLogs().get(0).getCallId());
        assertEquals(1_000_000L, repo.findCallLog("c1").getTimestamp());
        assertEquals(2, repo.queryCallLogsByUserName("LIC").size());
        assertTrue(repo.queryCallLogsByUserName("bob").isEmpty());

        // Marking c2 answered changes its type from 4 to 2.
        repo.markCallAnswered("c2");
        assertEquals(2, repo.findCallLog("c2").getType());
        repo.setCallDuration("c1", 42);
        assertEquals(42, repo.findCallLog("c1").realmGet$duration());
    }

    @Test
    public void jobRecordsInsertNextIdFindAndDelete() {
        // On an empty table the next id is 1, and each insert takes the next one, so after two
        // inserts it is 3.
        assertEquals(1, repo.nextJobId());
        repo.insertJob(new Config("m1", false));
        repo.insertJob(new Config("voice.wav", true));
        assertEquals(3, repo.nextJobId());
        assertEquals("m1", repo.findJobItemId(1, false));
        // The boolean selects a separate kind of record. Id 1 belongs to the record inserted with
        // false, so asking with true gives "", and findJobId gives -1 once nothing matches.
        assertEquals("", repo.findJobItemId(1, true));
        assertEquals(2, repo.findJobId("voice.wav", true));
        repo.deleteJob("voice.wav", true);
        assertEquals(-1, repo.findJobId("voice.wav", true));
    }

    @Test
    public void deletingMessagesKeepsChatsAndPendingRecordsConsistent() throws Exception {
        repo.saveObject(user("alice", "Alice", "+15550000010"));
        // Marking a message that isn't stored yet records a pending deletion for it.
        repo.markMessageDeleted("m2");
        assertNotNull(repo.findPendingDeletion("m2"));

        File file = new File(context.getFilesDir(), "photo.jpg");
        assertTrue(file.createNewFile());
        Message photo = message("m2", "alice", me, "alice", 4, 2000);
        photo.setLocalPath(file.getPath());
        repo.insertMessageAndChat(message("m1", me, "alice", "alice", 1, 1000), repo.findUser("alice"));
        repo.insertMessageAndChat(photo, repo.findUser("alice"));
        repo.addUnreadMessage("m2", "alice");
        // Marking the stored m2 deleted changes its type, removes its local file and its pending
        // record, and clears the chat's unread count.
        repo.markMessageDeleted("m2");
        assertEquals(31, repo.findMessage("m2").getType());
        assertFalse(file.exists());
        assertNull(repo.findPendingDeletion("m2"));
        assertEquals(0, repo.findChat("alice").getUnreadCount());
        repo.markMessageDeleted("m1");
        // The deleted types differ by sender: alice's m2 became 31, and the own m1 became 30.
        assertEquals(30, repo.findMessage("m1").getType());

        // Removing the last message m2 makes m1, at 1000, the chat's last message again.
        repo.deleteMessage("alice", "m2", true);
        assertEquals("m1", repo.findChat("alice").getLastMessage().getMessageIdValue());
        assertEquals("1000", repo.findChat("alice").getLastMessageTimestamp());

        Message secret = message("m3", "alice", me, "alice", 3, 3000);
        secret.setPrivacyMode(true);
        repo.saveObject(secret);
        // Only messages flagged with privacy mode are removed, so m1 stays.
        repo.deletePrivacyMessages("alice", true);
        assertNull(repo.findMessage("m3"));
        assertNotNull(repo.findMessage("m1"));

        // Pending voice-seen updates are kept per message id and deleted by that id.
        repo.insertPendingVoiceSeenUpdate("m1", "seen", true);
        assertEquals(1, repo.queryPendingVoiceSeenUpdates().size());
        repo.deletePendingVoiceSeenUpdate("m1");
        assertTrue(repo.queryPendingVoiceSeenUpdates().isEmpty());

        // deleteAllData clears users and messages alike.
        repo.deleteAllData();
        assertNull(repo.findUser("alice"));
        assertNull(repo.findMessage("m1"));
    }

    @Test
    public void broadcastRecipientsAreAddedAndRemoved() {
        repo.saveObject(user("alice", "Alice", "+15550000010"));
        repo.saveObject(user("bob", "Bob", "+15550000011"));
        // This ReadReceipt holds a broadcast id and its recipient users.
        com.info.mymessenger.model.realms.ReadReceipt list = new com.info.mymessenger.model.realms.ReadReceipt();
        list.realmSet$broadcastId("b1");
        list.setUsers(new RealmList<>(repo.findUser("alice")));
        repo.saveObject(list);

        // Adding bob and removing alice leaves bob as the single recipient. The stored object is
        // read back from the default Realm.
        repo.addUserToBroadcast("b1", repo.findUser("bob"));
        repo.removeBroadcastRecipient("b1", "alice");
        com.info.mymessenger.model.realms.ReadReceipt stored =
                io.realm.Realm.getDefaultInstance().where(com.info.mymessenger.model.realms.ReadReceipt.class).findFirst();
        assertEquals(1, stored.getUsers().size());
        assertEquals("bob", stored.getUsers().get(0).getUid());
    }
}
