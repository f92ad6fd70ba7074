/*
 * Tests the media gallery, the full-screen viewer and the forward screen under Robolectric, with a
 * signed-in session whose local repository and server tree are both read back. Each test seeds
 * contacts and messages through helpers that write to the shared ChatRepository singleton. It then
 * builds an activity from intent extras and drives it by clicking list rows found by position or
 * by the name shown. After each action, queued work is drained through TestSession before local
 * records, files on disk and server paths are checked. Sign-in runs first because the helpers use
 * the returned uid as one side of every message.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatRepository;
import app.chat.ContentCipher;
import app.chat.ImageUtils;

import com.info.mymessenger.activities.ForwardActivity;
import com.info.mymessenger.activities.FullscreenActivity;
import com.info.mymessenger.activities.MediaGalleryActivity;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class MediaAndForwardTest {
    /**
     * The singleton the activities also use, so objects saved here are what the screens load.
     */
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        // The uid returned by sign-in; the message helpers put it as sender or recipient, so it
        // has to be set before any message is built.
        me = TestSession.signIn("+15550000001");
        // Every test relies on contact "alice", because both message helpers look her up and set
        // chat id "alice".
        user("alice", "Alice", "1.0", false);
    }

    /**
     * Saves a contact already stored in contacts; appVer and blocked are the two fields the
     * forward test varies to make some contacts unselectable.
     */
    private void user(String uid, String name, String appVer, boolean blocked) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setAppVer(appVer);
        user.setBlocked(blocked);
        user.setStoredInContacts(true);
        repo.saveObject(user);
    }

    /** A photo (2 mine, 4 received) or video (5) in the chat with Alice, its file downloaded. */
    private String media(String id, int type, long time) throws Exception {
        Message message = new Message();
        message.setMessageId(id);
        // Only type 4 is received, so sender and recipient swap for it; types 2 and 5 are sent
        // from me to alice.
        message.setFromId(type == 4 ? "alice" : me);
        message.setToId(type == 4 ? me : "alice");
        message.setChatId("alice");
        message.setType(type);
        message.setTimestamp(String.valueOf(time));
        // Marks the file as transferred with status 2, the same value the forward test later
        // expects on a forwarded copy.
        message.setDownloadUploadStat(2);
        // A real temp file backs each item so the delete checks can see whether it survives; type
        // 5 gets an .mp4 suffix, the others .jpg.
        message.setLocalPath(File.createTempFile("media" + id, type == 5 ? ".mp4" : ".jpg").getPath());
        // Inserting with the contact also creates or updates the chat with alice, which is what
        // the gallery opened on uid "alice" lists.
        repo.insertMessageAndChat(message, repo.findUser("alice"));
        return message.getLocalPath();
    }

    /** A message of this type that Alice sent me, not stored yet. */
    private Message fromAlice(String id, int type) {
        Message message = new Message();
        message.setMessageId(id);
        message.setFromId("alice");
        message.setToId(me);
        message.setChatId("alice");
        message.setType(type);
        message.setTimestamp("1000");
        return message;
    }

    /**
     * Requires the row to be bound; findViewHolderForAdapterPosition returns null for positions
     * not laid out, and the dereference then throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans every adapter position and compares its tv_name text exactly; the first match wins,
     * and no match fails the test with the name as the message.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString().equals(name)) return row(list, i);
        }
        throw new AssertionError(name);
    }

    /**
     * Opens the first menu item, checks that the newest dialog offers exactly `choices` entries,
     * clicks entry `which`, then idles so the deletion finishes before the caller asserts.
     */
    private static void delete(MediaGalleryActivity gallery, int choices, int which) {
        shadowOf(gallery).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(choices, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, which, which);
        TestSession.idle();
    }

    @Test
    public void galleryOpensFullScreenPlaysVideosAndDeletesForMeOrEveryone() throws Exception {
        // Timestamps 1000, 2000 and 3000 place m1, m2 and m3 at grid positions 0, 1 and 2, which
        // every later click by position relies on.
        String photo = media("m1", 2, 1000);
        media("m2", 4, 2000);
        String video = media("m3", 5, 3000);
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class,
                new Intent().putExtra("uid", "alice")).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Clicking position 1 must launch the viewer on m2, and the pager then opens at that same
        // index 1.
        row(grid, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals("m2", open.getStringExtra("messageId"));
        ActivityController<FullscreenActivity> screen = Robolectric.buildActivity(FullscreenActivity.class, open).setup();
        FullscreenActivity fullscreen = screen.get();
        ViewPager pager = fullscreen.findViewById(R.id.media_pager);
        assertEquals(1, pager.getCurrentItem());
        // Page 2 is the video m3; idling lets the pager build that page before its play button is
        // looked up.
        pager.setCurrentItem(2);
        TestSession.idle();
        pager.findViewById(R.id.btn_play_video).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.video_view).getVisibility());
        assertTrue(fullscreen.getSupportActionBar().isShowing());
        // Advancing the main looper by three seconds shows that the seek bar and the action bar
        // hide on their own after playback starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, pager.findViewById(R.id.seekbar_video).getVisibility());
        assertFalse(fullscreen.getSupportActionBar().isShowing());
        // Paused, then played on: the seek time follows the video again.
        screen.pause().resume();
        pager.findViewById(R.id.btn_play_video).performClick();
        ((VideoView) pager.findViewById(R.id.video_view)).seekTo(5000);
        // One second of looper time lets the current-time label update; a seek to 5000 ms reads
        // "0:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:05", ((TextView) pager.findViewById(R.id.tv_seekbar_current)).getText().toString());

        // two photos, one of them received: deleted for me only
        row(grid, 0).performLongClick();
        // The long click on position 0 starts selection and the click on position 1 adds to it, so
        // the title shows the count 2.
        row(grid, 1).performClick();
        assertEquals("2", gallery.getTitle().toString());
        // Because the selection holds a received photo, the dialog offers one choice; taking it
        // removes both items from the grid (3 to 1) but writes nothing under deletedMessages.
        delete(gallery, 1, 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Deleting only for me leaves the file on disk.
        assertTrue(new File(photo).exists());
        assertFalse(TestSession.read("deletedMessages/alice").exists());

        // my video: deleted for everyone
        row(grid, 0).performLongClick();
        // With both photos gone, position 0 is my video, so two choices appear; index 1 removes
        // the message and its file and records m3 under deletedMessages/alice.
        delete(gallery, 2, 1);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertNull(repo.findMessage("m3"));
        assertFalse(new File(video).exists());
        assertEquals("m3", TestSession.read("deletedMessages/alice/m3/messageId").getValue());
        // With the selection cleared, the title goes back to the contact's name.
        assertEquals("Alice", gallery.getTitle().toString());
    }

    @Test
    public void forwardsToPickedContactsButNotBlockedOrOldVersionOnes() throws Exception {
        // Besides alice, only bob stays selectable: carol is blocked and dave's version 0.9 earns
        // the old-version label checked below.
        user("bob", "Bob", "1.2", false);
        user("carol", "Carol", "1.0", true);
        user("dave", "Dave", "0.9", false);
        // A type 3 text whose content is encrypted under its own message id t1.
        Message text = fromAlice("t1", 3);
        text.setContent(ContentCipher.encrypt("t1", "hello"));
        repo.insertMessageAndChat(text, repo.findUser("alice"));

        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class,
                new Intent().putExtra("messageIds", new String[]{"t1"})).setup().get();
        RecyclerView list = forward.findViewById(R.id.rv_forward);
        // All four rows are clicked, yet the selection ends as Alice and Bob only, so clicks on
        // blocked and old-version contacts are not kept.
        for (String name : new String[]{"Alice", "Carol", "Dave", "Bob"}) row(list, name).performClick();
        assertEquals(forward.getString(R.string.this_user_has_old_version),
                ((TextView) row(list, "Dave").findViewById(R.id.tv_status)).getText().toString());
        // A new contact with no photo takes the first row, which showed Dave's.
        repo.setUserThumb("dave", ImageUtils.encodeThumb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Waits until dave's new thumb has been decoded into his row's image before the next
        // contact is added.
        TestSession.idleUntil(() -> ((ImageView) row(list, "Dave").findViewById(R.id.user_photo)).getDrawable() != null);
        user("eve", "Eve", "1.2", false);
        // Idling after saving eve lets the list rebind, and the null drawable below shows that the
        // reused row did not keep the old image.
        TestSession.idle();
        assertNull(((ImageView) row(list, "Eve").findViewById(R.id.user_photo)).getDrawable());
        // Selected names appear joined by ", ".
        assertEquals("Alice, Bob", ((TextView) forward.findViewById(R.id.tv_selected_names)).getText().toString());

        // The screen finishes as soon as forward is pressed; the sends are still queued and only
        // run at runPendingJobs.
        forward.findViewById(R.id.btn_forward).performClick();
        assertTrue(forward.isFinishing());
        TestSession.runPendingJobs();
        // Each picked contact gets exactly one queued message under a new id. Its content decrypts
        // with that new id to "hello", so the copy is re-encrypted rather than reused. Locally it
        // is flagged forwarded and stored as type 1, not the original 3.
        for (String uid : new String[]{"alice", "bob"}) {
            Map<?, ?> queue = (Map<?, ?>) TestSession.read("userMessages/" + uid).getValue();
            assertEquals(1, queue.size());
            String id = (String) queue.keySet().iterator().next();
            assertEquals("hello", ContentCipher.decrypt(id, (String) ((Map<?, ?>) queue.get(id)).get("content")));
            assertTrue(repo.findMessage(id).isForwarded());
            assertEquals(1, repo.findMessage(id).getType());
        }
        // Blocked and old-version contacts get no queue at all, even though they were clicked.
        assertFalse(TestSession.read("userMessages/carol").exists());
        assertFalse(TestSession.read("userMessages/dave").exists());
    }

    @Test
    public void aForwardOfAFileStillOnTheServerEndsAsSentWithoutItsButton() throws Exception {
        user("carol", "Carol", "1.2", false);
        // A type 14 file that exists only as a server path, with status 3, and has no local file.
        Message pdf = fromAlice("d1", 14);
        pdf.setMedia("/media/alice/d1_notes.pdf");
        pdf.setDownloadUploadStat(3);
        repo.insertMessageAndChat(pdf, repo.findUser("alice"));

        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class,
                new Intent().putExtra("messageIds", new String[]{"d1"})).setup().get();
        row(forward.findViewById(R.id.rv_forward), "Carol").performClick();
        forward.findViewById(R.id.btn_forward).performClick();
        TestSession.runPendingJobs();
        // The copy is the only message in the chat with carol. It points at the original server
        // path, so no upload happens, and it ends with status 2.
        Message copy = repo.queryMessagesByChat("carol").first();
        assertEquals("/media/alice/d1_notes.pdf", TestSession.read("userMessages/carol/" + copy.getMessageIdValue() + "/media").getValue());
        assertEquals(2, copy.getDownloadStatus());
        RecyclerView chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "carol")).setup().get().findViewById(R.id.messagesList);
        // Measuring and laying out on a 1080 by 10000 area binds the rows, so row(chat, 1) finds a
        // holder.
        chat.measure(0, 0);
        chat.layout(0, 0, 1080, 10_000);
        // Once the copy counts as sent, its row hides both the progress button and the size label.
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.progress_button).getVisibility());
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.tv_size).getVisibility());
    }
}
