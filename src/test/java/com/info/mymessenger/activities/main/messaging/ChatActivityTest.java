/*
 * Exercises the conversation screen ChatActivity under Robolectric. It covers rendering of each
 * message type, sending, the server queues the open screen drains, receipts, group membership and
 * calls, voice playback through AudioService, presence, wallpaper, the app lock and the forced
 * update screen. Tests seed users and messages through ChatRepository, open the screen with open,
 * which sets it up and idles, and push server changes with put, which writes to FirebaseDatabase
 * and idles so listeners have run before the checks. The list helpers force one very tall layout
 * so that every row has a view holder; position 0 is a day row, so the first message sits at
 * position 1. The voice tests pass the service-start intents the screen sends to one AudioService
 * instance through deliver.
 */
package com.info.mymessenger.activities.main.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.ContentCipher;
import app.chat.ImageUtils;

import com.giphy.sdk.ui.views.GifView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.info.mymessenger.activities.LockscreenActivity;
import com.info.mymessenger.activities.UserDetailsActivity;
import com.info.mymessenger.activities.UpdateActivity;
import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.TextValue;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.services.AudioService;
import com.my_messenger.R;

import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    final Application context = RuntimeEnvironment.getApplication();
    final ChatRepository repo = ChatRepository.getInstance();
    /**
     * The uid of the signed-in user, set anew in setUp for each test.
     */
    String me;
    /**
     * Starts an hour back; message adds a minute before stamping each message, so the messages
     * keep the order in which they were seeded.
     */
    long time = System.currentTimeMillis() - 3_600_000;
    /**
     * Created by deliver from the first AudioService intent and reused afterwards, so all play,
     * pause and seek commands reach one player.
     */
    AudioService service;

    @Before
    public void setUp() {
        // A time zone in which it is about midday, so that the messages of the last hour are all of today.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Example: at 09:00 UTC the offset is floorMod(15, 24) - 12 = +3, and at 20:00 UTC it is
        // floorMod(4, 24) - 12 = -8; either way the local hour becomes 12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(24 - hour, 24) - 12)));
        me = TestSession.signIn("+15550000001");
        // Every test can rely on alice being a stored user with a chat.
        user("alice", "Alice", null);
    }

    @After
    public void tearDown() {
        // Passing null restores the JVM's original default zone, so later tests are not run in the
        // shifted zone.
        TimeZone.setDefault(null);
    }

    User user(String uid, String name, Group group) {
        // The phone is "+1555000" followed by the uid's length, so alice and carol get +15550005
        // and bob +15550003; later assertions depend on this rule.
        User u = new User(); u.setUid(uid); u.setUserName(name); u.setPhone("+1555000" + uid.length()); u.setStoredInContacts(true);
        // A group takes the uid as its id and is made active, so a group chat's user and group
        // share one id.
        if (group != null) { group.setGroupId(uid); group.setActive(true); u.setGroupBool(true); u.setGroup(group); }
        // Besides saving the user, addUserChat is called, so each user made here also has a chat
        // to open.
        repo.saveObject(u); repo.addUserChat(repo.findUser(uid)); return repo.findUser(uid);
    }

    /** A stored message of the chat, a minute after the one before. */
    Message message(String id, String chat, String from, int type, String content, Consumer<Message> more) {
        Message m = new Message(); m.setMessageId(id); m.setChatId(chat); m.setFromId(from); m.setToId(me); m.setType(type);
        // The chat's user must already be stored, since isGroup is copied from it; every seeded
        // message gets download/upload stat 2.
        m.setContent(content); m.setDownloadUploadStat(2); m.setGroup(repo.findUser(chat).isGroupBool()); m.setTimestamp(String.valueOf(time += 60_000));
        if (more != null) more.accept(m);
        // Each message also counts as unread in its chat; seven fromAlice calls give alice's chat
        // an unread count of 7.
        repo.saveObject(m); repo.addUnreadMessage(id, chat); return m;
    }

    Message fromAlice(String id, int type, String content, Consumer<Message> more) {
        return message(id, "alice", "alice", type, content, more);
    }

    ActivityController<ChatActivity> open(String uid) {
        // The uid extra selects the conversation; setup drives the screen to resumed and visible.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("uid", uid)).setup();
        TestSession.idle();
        return c;
    }

    static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns the class name of the next started intent, or null when no intent is left.
        return next == null ? null : next.getComponent().getClassName();
    }

    static RecyclerView list(Activity a) {
        RecyclerView l = a.findViewById(R.id.messagesList);
        // A 100,000-pixel-tall layout binds every row of these short lists at once.
        l.measure(0, 0);
        l.layout(0, 0, 1080, 100_000);
        return l;
    }

    static View row(Activity a, int i) {
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Writes one server value and idles so the open screen's listeners have handled it before the
     * caller checks anything.
     */
    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSession.idle();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads alternating keys and values; an odd number of arguments runs past the array's end.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A text message as the sender's MessageSender queues it. */
    static Map<String, Object> sent(String id, String from, String body) throws Exception {
        // The body is encrypted with the message id, so ContentCipher.decrypt(id, …) recovers it.
        // chatId and fromId are both the sender, and the phone follows the same length rule as
        // user.
        return map("messageId", id, "chatId", from, "fromId", from, "type", 1, "content", ContentCipher.encrypt(id, body),
                "timestamp", System.currentTimeMillis(), "phone", "+1555000" + from.length(), "toId", "x");
    }

    void prefs(boolean lock, String minutes, boolean sync) {
        // commit() writes at once, so the next screen built reads the new lock and sync settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_lock", lock)
                .putString("lock_duration", minutes).putBoolean("sync_enabled", sync).commit();
    }

    @Test
    public void openingAChatShowsEachMessageTypeInItsRowAndMarksItRead() throws Exception {
        String photo = File.createTempFile("photo", ".jpg").getPath();
        // t1 goes three days further back, so it gets its own day row ahead of the rest.
        time -= 3 * 86_400_000L;
        fromAlice("t1", 3, ContentCipher.encrypt("t1", "Hello there"), null);
        // The other messages fall ten minutes back, inside today for the zone chosen in setUp.
        time = System.currentTimeMillis() - 600_000;
        fromAlice("i1", 4, null, m -> m.setLocalPath(photo));
        fromAlice("g1", 600, "gif42", null);
        fromAlice("v1", 6, null, m -> m.setMediaDuration("0:42"));
        fromAlice("n1", 12, null, m -> m.setMediaDuration("0:07"));
        fromAlice("c1", 17, "Bob", m -> m.setContact(new ChatGroup("Bob", new ArrayList<>(Arrays.asList(new TextValue("+15550000009"))))));
        fromAlice("l1", 19, null, m -> m.setLocation(new Place2(52.5, 13.4, "1 Main St", "Cafe")));
        assertEquals(7, repo.findChat("alice").getUnreadCount());

        ChatActivity a = open("alice").get();
        assertEquals("Alice", a.getSupportActionBar().getTitle());
        // 9 rows: 7 messages plus two day rows, one at position 0 for t1's day and the "Today" row
        // at position 2.
        assertEquals(9, list(a).getAdapter().getItemCount());
        assertEquals("Hello there", text(row(a, 1), R.id.tv_message_content));
        assertNotNull(row(a, 1).findViewById(R.id.userImage));
        assertEquals("Today", text(row(a, 2), R.id.tv_day));
        assertEquals("i1", ViewCompat.getTransitionName(row(a, 3).findViewById(R.id.img_msg)));
        assertEquals("gif42", ((GifView) row(a, 4).findViewById(R.id.gifView)).getMediaId());
        assertEquals("0:42", text(row(a, 5), R.id.tv_media_duration));
        assertEquals("0:07", text(row(a, 6), R.id.tv_duration));
        assertEquals("Bob", text(row(a, 7), R.id.tv_contact_name));
        assertEquals("Cafe", text(row(a, 8), R.id.place_name));
        // Opening the chat clears the unread count and sets t1's stat to 3 locally; the server
        // receipt is written only once the pending jobs run.
        assertEquals(0, repo.findChat("alice").getUnreadCount());
        assertEquals(3, repo.findMessage("t1").getMessageStatValue());
        TestSession.runPendingJobs();
        assertEquals(3L, TestSession.read("messageStates/t1/" + me).getValue());

        // A group chat: a group event, and a member's message under the member's name.
        Group group = new Group();
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser(), user("bob", "Bob", null)));
        user("team", "Team", group);
        // A type 9999 event whose content is "<own uid>,2,bob" is shown as "You added Bob".
        message("e1", "team", "bob", 9999, me + ",2,bob", null);
        message("t2", "team", "bob", 3, ContentCipher.encrypt("t2", "Hi all"), null);
        ChatActivity g = open("team").get();
        assertEquals("You added Bob", text(row(g, 1), R.id.tv_group_event));
        // In a group, a member's message carries the member's name above it.
        assertEquals("Bob", text(row(g, 2), R.id.tv_username_group));
        assertEquals(3, repo.findMessage("t2").getMessageStatValue());
        assertEquals(0, repo.findChat("team").getUnreadCount());
    }

    @Test
    public void aRecycledGroupRowShowsItsOwnSendersNameAndPhoto() throws Exception {
        User bob = user("bob", "Bob", null);
        bob.setThumbImg(ImageUtils.encodeThumb(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        repo.saveObject(bob);
        Group group = new Group();
        // carol is created with no name, so her rows have only her phone to show.
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser(), repo.findUser("bob"), user("carol", null, null)));
        user("team", "Team", group);
        message("t1", "team", "bob", 3, ContentCipher.encrypt("t1", "one"), null);
        message("v1", "team", "bob", 12, null, null);
        message("t2", "team", "carol", 3, ContentCipher.encrypt("t2", "two"), null);
        // dave is not a stored user; t3 carries only his fromPhone. Rows 1 to 5 are bob's text,
        // bob's voice note, carol's text, dave's text and dave's voice note.
        message("t3", "team", "dave", 3, ContentCipher.encrypt("t3", "three"), m -> m.setFromPhone("+15550004"));
        message("v2", "team", "dave", 12, null, null);
        RecyclerView l = list(open("team").get());
        RecyclerView.ViewHolder text = l.findViewHolderForAdapterPosition(1), voice = l.findViewHolderForAdapterPosition(2);
        ImageView photo = text.itemView.findViewById(R.id.userImage), voicePhoto = voice.itemView.findViewById(R.id.voice_circle_img);
        // Both photos load asynchronously. Waiting until they are set means a null drawable after
        // rebinding shows the photo was cleared, not that it was never loaded.
        TestSession.idleUntil(() -> photo.getDrawable() != null && voicePhoto.getDrawable() != null);

        // Rebinding the holder of bob's row to dave's message must show dave's fromPhone and drop
        // bob's photo.
        l.getAdapter().bindViewHolder(text, 4);
        assertEquals("+15550004", text(text.itemView, R.id.tv_username_group));
        assertNull(photo.getDrawable());
        l.getAdapter().bindViewHolder(text, 3);
        // carol has no name, so her phone is shown: +1555000 plus the length of "carol", 5.
        assertEquals("+15550005", text(text.itemView, R.id.tv_username_group));
        l.getAdapter().bindViewHolder(voice, 5);
        // The voice holder rebound to dave's voice note must lose bob's photo as well.
        assertNull(voicePhoto.getDrawable());
    }

    @Test
    public void aReceivedDocumentShowsItsNameAndOnceDownloadedOpensInTheViewer() throws Exception {
        File pdf = new File(context.getFilesDir(), "media/d1_notes.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), new byte[]{1});
        fromAlice("d1", 14, "notes.pdf", m -> m.setLocalPath(pdf.getPath()));
        Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's app folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ChatActivity a = open("alice").get();
        assertEquals("notes.pdf", text(row(a, 1), R.id.tv_message_content));
        assertNotNull(row(a, 1).findViewById(R.id.userImage));
        row(a, 1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type comes from the document's .pdf name.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aTypedMessageIsShownAndSentToTheRecipientsQueue() throws Exception {
        ChatActivity a = open("alice").get();
        TextView box = a.findViewById(R.id.messageBox);
        // Whitespace-only text is not sent: nothing is listed and nothing is stored.
        box.setText("   ");
        a.findViewById(R.id.sendButton).performClick();
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertTrue(repo.queryMessagesByChat("alice").isEmpty());

        box.setText("See you at 5");
        a.findViewById(R.id.sendButton).performClick();
        TestSession.idle();
        assertEquals("", box.getText().toString());
        assertEquals("See you at 5", text(row(a, 1), R.id.tv_message_content));
        String id = repo.queryMessagesByChat("alice").first().getMessageIdValue();
        // Stat 0 until the pending jobs have run; after they upload the message, the stat becomes
        // 1.
        assertEquals(0, repo.findMessage(id).getMessageStatValue());
        TestSession.runPendingJobs();
        // The recipient's queue holds the content encrypted with the message id.
        assertEquals("See you at 5", ContentCipher.decrypt(id, TestSession.read("userMessages/alice/" + id + "/content").getValue(String.class)));
        assertEquals(1, repo.findMessage(id).getMessageStatValue());
    }

    @Test
    public void queuedServerEntriesAreStoredAndRemovedWhileAChatIsOpen() throws Exception {
        fromAlice("old", 3, ContentCipher.encrypt("old", "earlier"), null);
        ActivityController<ChatActivity> c = open("alice");
        ChatActivity a = c.get();
        // Presence reads "Online" while the chat is open; after pause it becomes a number.
        assertEquals("Online", TestSession.read("presence/" + me).getValue());

        put("userMessages/" + me + "/m1", sent("m1", "alice", "new one"));
        // Each queue entry is removed from the server once it is stored.
        assertFalse(TestSession.read("userMessages/" + me).exists());
        // Three rows: the day row, "old", and the new message m1.
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("new one", text(row(a, 2), R.id.tv_message_content));
        assertNotNull(row(a, 2).findViewById(R.id.userImage));

        put("deletedMessages/" + me + "/old", map("messageId", "old"));
        // A deletion entry changes the stored message's type to 31 instead of removing it from the
        // list.
        assertEquals(31, repo.findMessage("old").getType());
        assertFalse(TestSession.read("deletedMessages/" + me).exists());

        put("groups/g2/info", map("name", "Trip", "thumbImg", "", "onlyAdminsCanPost", false));
        put("groups/g2/members", map(me, false, "alice", true));
        // A newGroups entry makes the screen read groups/g2, so its info and members are written
        // first.
        put("newGroups/" + me + "/g2", map("groupId", "g2"));
        assertEquals("Trip", repo.findUser("g2").getUserName());
        assertNotNull(repo.findChat("g2"));
        assertFalse(TestSession.read("newGroups/" + me).exists());

        put("userCalls/" + me + "/call1", map("callId", "call1", "callerId", "alice", "callType", 1, "phoneNumber", "+15550005",
                "toId", me, "channel", "ch", "timestamp", System.currentTimeMillis()));
        assertNotNull(repo.findCallLog("call1"));
        assertFalse(TestSession.read("userCalls/" + me).exists());

        c.pause();
        TestSession.idle();
        assertTrue(TestSession.read("presence/" + me).getValue() instanceof Long);
    }

    @Test
    public void queueRulesSyncOffBlockedSendersOtherChatsAndBadEntries() throws Exception {
        put("userMessages/" + me + "/s1", sent("s1", "alice", "while sync is off"));
        // With sync off, opening and closing the chat leaves s1 on the server and out of the
        // repository.
        prefs(false, "0", false);
        open("alice").pause().stop().destroy();
        assertNull(repo.findMessage("s1"));
        assertTrue(TestSession.read("userMessages/" + me + "/s1").exists());

        prefs(false, "0", true);
        // bob is blocked before any of his messages arrive.
        repo.setUserBlocked(user("bob", "Bob", null), true);
        // Malformed entries: a message with only a type and a call without caller or timestamp.
        put("userMessages/" + me + "/x1", map("type", 1));
        put("userCalls/" + me + "/call1", map("callId", "call1", "callType", 1));
        ChatActivity a = open("alice").get();
        assertEquals("while sync is off", ContentCipher.decrypt("s1", repo.findMessage("s1").getContent()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // s1 belongs to the chat now open, so no notification is posted for it.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        put("userMessages/" + me + "/b1", sent("b1", "bob", "blocked"));
        assertNull(repo.findMessage("b1"));
        put("userMessages/" + me + "/d1", sent("d1", "dave", "hi, it's Dave"));
        // dave is unknown, so a chat is created with the phone from the entry: +1555000 plus the
        // length of "dave", 4. The notification title uses that phone.
        assertEquals("+15550004", repo.findChat("dave").getUser().getPhone());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("+15550004", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Exactly one message entry stays queued, and the incomplete call entry stays as well.
        assertEquals(1, TestSession.read("userMessages/" + me).getChildrenCount());
        assertTrue(TestSession.read("userCalls/" + me + "/call1").exists());
        // Two rows: the day row and s1.
        assertEquals(2, list(a).getAdapter().getItemCount());
    }

    @Test
    public void aReceivedPhotoIsDownloadedOnArrivalWhenPhotosAreTickedForAutoDownloadAVideoWaits() throws Exception {
        // Only the media kind "0" is ticked for auto-download.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("auto_download_media", Set.of("0")).commit();
        FirebaseStorage.getInstance().getReference("media/alice/p1_a.jpg").putBytes(new byte[]{7});
        open("alice");
        for (String id : new String[]{"p1", "v1"}) {
            Map<String, Object> entry = sent(id, "alice", "");
            // p1 is given type 2 and v1 type 5, both pointing at a stored media path; only the
            // file for p1 is uploaded.
            entry.putAll(map("type", id.equals("p1") ? 2 : 5, "media", "/media/alice/" + id + "_a.jpg"));
            put("userMessages/" + me + "/" + id, entry);
        }
        // The photo ends with download status 2 and a local copy holding the uploaded byte, while
        // the video stays at status 3.
        assertEquals(2, repo.findMessage("p1").getDownloadStatus());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(repo.findMessage("p1").getLocalPath()).toPath()));
        assertEquals(3, repo.findMessage("v1").getDownloadStatus());
    }

    @Test
    public void thePartnersReceiptsReachTheSentMessages() throws Exception {
        ChatActivity a = open("alice").get();
        for (String text : new String[]{"one", "two"}) {
            ((TextView) a.findViewById(R.id.messageBox)).setText(text);
            a.findViewById(R.id.sendButton).performClick();
        }
        TestSession.runPendingJobs();
        // Both sends go to the same chat, so positions 0 and 1 hold the two sent messages in the
        // order sent.
        String m1 = repo.queryMessagesByChat("alice").get(0).getMessageIdValue(), m2 = repo.queryMessagesByChat("alice").get(1).getMessageIdValue();
        put("messageStates/" + m1 + "/alice", 2);
        // Each receipt the partner writes is copied into that one message's stored stat.
        put("messageStates/" + m2 + "/alice", 3);
        assertEquals(2, repo.findMessage(m1).getMessageStatValue());
        assertEquals(3, repo.findMessage(m2).getMessageStatValue());
    }

    @Test
    public void aMessageArrivingInTheOpenChatIsReportedRead() throws Exception {
        open("alice");
        put("userMessages/" + me + "/m4", sent("m4", "alice", "here now"));
        TestSession.runPendingJobs();
        // A message arriving while its chat is open is reported read at once: 3 on the server and
        // locally.
        assertEquals(3L, TestSession.read("messageStates/m4/" + me).getValue());
        assertEquals(3, repo.findMessage("m4").getMessageStatValue());
    }

    @Test
    public void aGroupEventNamesAMemberWhoIsGoneAsStoredAndOnlyAnUnknownOneByUid() {
        Group group = new Group();
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser()));
        user("team", "Team", group);
        // alice is not among the group's users but is a stored user, so she is named; the unknown
        // uid is shown as it stands.
        message("e1", "team", "alice", 9999, "alice,3,94fa77fb", null);
        assertEquals("Alice removed 94fa77fb", text(row(open("team").get(), 1), R.id.tv_group_event));
    }

    @Test
    public void aGroupChatOffersNoInputWhileTheUserIsOutOfTheGroup() throws Exception {
        Group group = new Group();
        group.setUsers(Arrays.asList(repo.findUser("alice")));
        User team = user("team", "Team", group);
        team.setThumbImg("");
        repo.saveObject(team);
        repo.leaveGroup("team");
        // The parent of the message box is the whole input row.
        View input = (View) open("team").get().findViewById(R.id.messageBox).getParent();
        assertEquals(View.GONE, input.getVisibility());
        put("groups/team/info", map("name", "Team", "thumbImg", "", "onlyAdminsCanPost", false));
        put("users/" + me, map("userName", "Me", "phone", "+15550000001"));
        put("groups/team/members", map(me, false, "alice", true));
        // The membership lists the own uid, and the event "alice,2,<own uid>" followed by the
        // pending jobs makes the input row visible again.
        put("userMessages/" + me + "/e1", map("messageId", "e1", "chatId", "team", "fromId", "alice", "fromPhone", "+15550005", "type", 9999, "content", "alice,2," + me, "timestamp", 1L));
        TestSession.runPendingJobs();
        assertEquals(View.VISIBLE, input.getVisibility());
        put("groups/team/members/" + me, null);
        // With the own membership removed and the event "alice,3,<own uid>", the input row is
        // hidden again.
        put("userMessages/" + me + "/e2", map("messageId", "e2", "chatId", "team", "fromId", "alice", "fromPhone", "+15550005", "type", 9999, "content", "alice,3," + me, "timestamp", 2L));
        TestSession.runPendingJobs();
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void markAsReadOnAMessagesNotificationClearsTheChatsBadge() throws Exception {
        user("bob", "Bob", null);
        // bob's chat is the one open, so alice's message is counted unread and notified.
        open("bob");
        put("userMessages/" + me + "/m1", sent("m1", "alice", "are you there?"));
        assertEquals(1, repo.findChat("alice").getUnreadCount());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Action 1 of the notification is the one the test name calls mark as read; firing it
        // clears the badge and sets the message's stat to 3.
        shadowOf(notifications).getAllNotifications().get(0).actions[1].actionIntent.send();
        TestSession.idle();
        assertEquals(0, repo.findChat("alice").getUnreadCount());
        assertEquals(3, repo.findMessage("m1").getMessageStatValue());
    }

    @Test
    public void aGroupChatShowsItsOngoingCallAndOffersNoJoinForACallThatNeverRangHere() {
        Group group = new Group();
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser(), repo.findUser("alice"), user("bob", "Bob", null)));
        user("team", "Team", group);
        ActivityController<ChatActivity> c = open("team");
        View bar = c.get().findViewById(R.id.groupCallBar);
        assertEquals(View.GONE, bar.getVisibility());
        put("groupUserStates/team/alice", 1);
        // With alice and bob both at 1, the bar names Bob; once bob returns to 0, it names Alice.
        put("groupUserStates/team/bob", 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Bob", text(bar, R.id.groupCallUser));
        put("groupUserStates/team/bob", 0);
        assertEquals("Alice", text(bar, R.id.groupCallUser));

        // No call of the group reached this phone: there is nothing to join.
        assertEquals(View.GONE, bar.findViewById(R.id.joinCallButton).getVisibility());

        put("groupUserStates/team/alice", 0);
        // The bar is hidden when no member is at 1, and after destroy the screen no longer follows
        // the states.
        assertEquals(View.GONE, bar.getVisibility());
        c.pause().stop().destroy();
        put("groupUserStates/team/alice", 1);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void messagesToAGroupOrABroadcastListReachEachMember() throws Exception {
        User alice = repo.findUser("alice"), bob = user("bob", "Bob", null);
        Group group = new Group();
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser(), alice, bob));
        user("team", "Team", group);
        User friends = user("friends", "Friends", null);
        friends.setBroadcastBool(true);
        repo.saveObject(friends);
        // The broadcast's recipients are stored as a ReadReceipt whose content is the broadcast
        // chat's uid and whose users are alice and bob.
        ReadReceipt recipients = new ReadReceipt();
        recipients.setContent("friends");
        recipients.setUsers(new RealmList<>(alice, bob));
        repo.saveObject(recipients);
        for (String chat : new String[]{"team", "friends"}) {
            ChatActivity a = open(chat).get();
            ((TextView) a.findViewById(R.id.messageBox)).setText("to " + chat);
            a.findViewById(R.id.sendButton).performClick();
        }
        TestSession.runPendingJobs();
        // Each member gets one entry from the group and one from the broadcast: 2 each.
        assertEquals(2, TestSession.read("userMessages/alice").getChildrenCount());
        assertEquals(2, TestSession.read("userMessages/bob").getChildrenCount());
    }

    String voice(String id, int durationMs, boolean exists) throws Exception {
        File file = new File(context.getFilesDir(), id + ".wav");
        // When exists is true the file must be newly created; when false no file is made, but the
        // message still points at its path.
        assertTrue(!exists || file.createNewFile());
        // Registers the duration with the shadow media player, so playback progress can be checked
        // against it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // "0:0" plus whole seconds gives "0:03" for 3000 ms and "0:09" for 9000 ms; the form holds
        // only below 10 seconds.
        fromAlice(id, 12, null, m -> { m.setLocalPath(file.getPath()); m.setMediaDuration("0:0" + durationMs / 1000); });
        return id;
    }

    /** Delivers the audio service commands the screen sent, to one service as the system would. */
    void deliver() {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            // Intents for other services are skipped. Each AudioService intent reaches the same
            // instance through onStartCommand with start id 1.
            if (!AudioService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(AudioService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
        TestSession.idle();
    }

    /** Taps the voice row's play button; its icon then. */
    int play(Activity a, int row) {
        // A negative row reads the icon of row |row| without tapping it; play(a, -1) reads row 1.
        if (row > 0) row(a, row).findViewById(R.id.voice_play_btn).performClick();
        deliver();
        return shadowOf(((ImageView) row(a, Math.abs(row)).findViewById(R.id.voice_play_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voiceMessagesPlaySeekCompleteAndStopEachOther() throws Exception {
        // Row 1 is n1 (3 s) and row 2 is n2 (5 s).
        voice("n1", 3000, true);
        voice("n2", 5000, true);
        ChatActivity a = open("alice").get();
        assertEquals(R.drawable.ic_play_arrow, play(a, -1));
        assertEquals(R.drawable.ic_pause, play(a, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar bar = row(a, 1).findViewById(R.id.voice_seekbar);
        assertEquals(3000, bar.getMax());
        // After 500 ms of playback the bar has moved at least 300 ms and is scaled to the 3000 ms
        // duration.
        assertTrue(bar.getProgress() >= 300);

        bar.setProgress(2500);
        // The change is reported as made by the user, so the screen sends a seek to 2500 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(bar.getProgress() >= 2500);
        // Another 400 ms passes the 3000 ms end, so the note completes: play icon, bar back to 0,
        // duration text back to "0:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(R.drawable.ic_play_arrow, play(a, -1));
        assertEquals(0, bar.getProgress());
        assertEquals("0:03", text(row(a, 1), R.id.tv_duration));

        play(a, 1);
        // Starting row 2 stops row 1, and tapping row 2 again pauses it, leaving the service idle.
        assertEquals(R.drawable.ic_pause, play(a, 2));
        assertEquals(R.drawable.ic_play_arrow, play(a, -1));
        assertEquals(R.drawable.ic_play_arrow, play(a, 2));
        assertFalse(service.isPlaying());
    }

    @Test
    public void aVoiceNoteHeardOnAWiredHeadsetLeavesTheProximitySensorOff() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), false);
        voice("n1", 3000, true);
        assertEquals(R.drawable.ic_pause, play(open("alice").get(), 1));
        // Playback has started, yet with a wired headset as output no proximity listener is
        // registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aMissingVoiceFileKeepsItsRowAtRest() throws Exception {
        voice("n1", 9000, false);
        ChatActivity a = open("alice").get();
        // With no file, a tap leaves the play icon and the stored duration text, and nothing
        // plays.
        assertEquals(R.drawable.ic_play_arrow, play(a, 1));
        assertEquals("0:09", text(row(a, 1), R.id.tv_duration));
        assertFalse(service.isPlaying());
    }

    @Test
    public void aPausedVoiceNoteResumesWhereItStopped() throws Exception {
        voice("n1", 5000, true);
        ChatActivity a = open("alice").get();
        play(a, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertEquals(R.drawable.ic_play_arrow, play(a, 1));
        assertEquals(R.drawable.ic_pause, play(a, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the pause at about 2200 ms, resuming continues from there instead of from 0.
        assertTrue(((SeekBar) row(a, 1).findViewById(R.id.voice_seekbar)).getProgress() >= 2200);
    }

    @Test
    public void aPlayedVoiceNoteIsShownHeardOnBothSides() throws Exception {
        voice("n1", 3000, true);
        // n2 is a type 11 message sent by the own user to alice, with stat 1.
        message("n2", "alice", me, 11, null, m -> { m.setToId("alice"); m.setMessageStat(1); });
        ChatActivity a = open("alice").get();
        play(a, 1);
        assertTrue(repo.findMessage("n1").isVoiceMessageSeen());
        TestSession.runPendingJobs();
        assertEquals(true, TestSession.read("voiceMessageStates/n1/" + me).getValue());
        // Playing n1 marks it heard locally; after the jobs run, true is written for the own uid
        // and no heard update is left pending.
        assertTrue(repo.queryPendingVoiceSeenUpdates().isEmpty());

        put("voiceMessageStates/n2/alice", true);
        // The partner's heard flag on n2 is copied locally and shown with the heard icon.
        assertTrue(repo.findMessage("n2").isVoiceMessageSeen());
        assertEquals(R.drawable.ic_voice_seen, shadowOf(((ImageView) row(a, 2).findViewById(R.id.voice_message_stat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBlockedNoticeUnblocksTheUser() {
        repo.setUserBlocked(repo.findUser("alice"), true);
        put("blockedUsers/" + me + "/alice", true);
        // A type 9999 message with content "isBlocked" is shown as the blocked notice row.
        message("b1", "alice", me, 9999, "isBlocked", m -> m.setToId("alice"));
        ChatActivity a = open("alice").get();
        TextView notice = row(a, 1).findViewById(R.id.tv_group_event);
        assertEquals("You blocked this contact. Tap to unblock.", notice.getText().toString());

        notice.performClick();
        TestSession.idle();
        assertFalse(repo.findUser("alice").isBlocked());
        // A tap on the notice lifts the block both locally and on the server, and adds an
        // "unblocked" row.
        assertFalse(TestSession.read("blockedUsers/" + me + "/alice").exists());
        assertEquals("You unblocked this contact.", text(row(a, 2), R.id.tv_group_event));
    }

    @Test
    public void theToolbarFollowsThePeersPresence() {
        put("presence/alice", "Online");
        ChatActivity a = open("alice").get();
        assertEquals("online", a.getSupportActionBar().getSubtitle().toString());
        // A number in presence is a last-seen time; five minutes before the shadow clock reads
        // "last seen 5 minutes ago".
        put("presence/alice", ShadowSystem.currentTimeMillis() - 5 * 60_000);
        assertEquals("last seen 5 minutes ago", a.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void theChatShowsTheChosenWallpaperOrTheDefault() throws Exception {
        // With no wallpaper set, the list background is the plain colour 0xFFECE5DD.
        assertEquals(0xFFECE5DD, ((ColorDrawable) list(open("alice").get()).getBackground()).getColor());
        File wallpaper = new File(context.getFilesDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppPrefs.setWallpaperPath(wallpaper.getPath());
        // Once a wallpaper path is set, a newly opened screen shows that file's 3x5 bitmap.
        Bitmap shown = ((BitmapDrawable) list(open("alice").get()).getBackground()).getBitmap();
        assertEquals("3x5", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void aSharedContactsNumbersAndASharedLocationOpen() {
        fromAlice("c1", 17, "Dan", m -> m.setContact(new ChatGroup("Dan", new ArrayList<>(Arrays.asList(new TextValue("+15550000021"), new TextValue("+15550000022"))))));
        fromAlice("l1", 19, null, m -> m.setLocation(new Place2(52.5, 13.4, "1 Main St", "Cafe")));
        ChatActivity a = open("alice").get();
        row(a, 1).findViewById(R.id.btn_message_contact).performClick();
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Dan", ((TextView) details.findViewById(R.id.detailsName)).getText().toString());
        RecyclerView numbers = details.findViewById(R.id.detailsList);
        numbers.layout(0, 0, 1080, 3000);
        // The details screen lists the shared contact's numbers, the second at position 1.
        assertEquals("+15550000022", text(numbers.findViewHolderForAdapterPosition(1).itemView, R.id.tv_number_details));

        row(a, 2).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // A location row opens a geo: URI built from its latitude and longitude.
        assertEquals("geo:52.5,13.4", map.getDataString());
    }

    @Test
    public void withTheLockOnComingBackAfterTheLockTimeOpensTheLockScreen() {
        prefs(true, "1", true);
        // Lock on with a 1-minute limit and the last lock time 2 minutes back, so opening asks for
        // the lock screen.
        AppPrefs.setLockTime(System.currentTimeMillis() - 120_000);
        ActivityController<ChatActivity> c = open("alice");
        assertEquals(LockscreenActivity.class.getName(), next(c.get()));
        ActivityController<LockscreenActivity> lock = Robolectric.buildActivity(LockscreenActivity.class).setup();
        lock.get().findViewById(R.id.unlockButton).performClick();
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        c.pause().stop().restart().resume();
        // Coming back right after unlocking does not lock again, until the lock time is set 2
        // minutes back once more.
        assertNull(next(c.get()));
        c.pause().stop();
        AppPrefs.setLockTime(System.currentTimeMillis() - 120_000);
        c.restart().resume();
        assertEquals(LockscreenActivity.class.getName(), next(c.get()));
    }

    @Test
    public void theLockIsOffByDefaultAndZeroMinutesLocksOnEveryReturn() {
        ActivityController<ChatActivity> c = open("alice");
        c.pause().stop().restart().resume();
        // The lock is off unless the preference sets it; with "0" minutes every return opens the
        // lock screen.
        assertNull(next(c.get()));
        prefs(true, "0", true);
        c.pause().stop().restart().resume();
        assertEquals(LockscreenActivity.class.getName(), next(c.get()));
    }

    @Test
    public void aTamperedDeviceGetsTheForcedUpdateScreen() {
        // Build tags of "test-keys" make the screen finish at once and open UpdateActivity.
        ShadowBuild.setTags("test-keys");
        ChatActivity a = open("alice").get();
        assertTrue(a.isFinishing());
        assertEquals(UpdateActivity.class.getName(), next(a));

        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        u.findViewById(R.id.updateButton).performClick();
        // The update button opens the store's details link for the app's package.
        assertEquals("market://details?id=com.my_messenger", shadowOf(u).getNextStartedActivity().getDataString());
    }
}
