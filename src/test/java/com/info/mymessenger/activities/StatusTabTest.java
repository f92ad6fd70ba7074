/*
 * Robolectric tests of the status tab, the third page of the main pager. Each test seeds contacts
 * in the local repository and statuses on the Firebase database. It then starts MainActivity,
 * switches the pager to index 2 and reads what the list shows: row texts through rows() and ring
 * colours through ring(). post() builds server status maps addressed to phone numbers, and
 * laidOut() forces a layout so rows exist as child views. clip() registers a fake video length
 * with the metadata shadow. status, next and picked come from ViewStatusActivityTest, and laidOut
 * and clip are package-visible static helpers.
 */
package com.info.mymessenger.activities;

import static com.info.mymessenger.activities.ViewStatusActivityTest.next;
import static com.info.mymessenger.activities.ViewStatusActivityTest.picked;
import static com.info.mymessenger.activities.ViewStatusActivityTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatRepository;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.main.MainActivity;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stickers.StickerBuilder;
import testing.TestSession;

/**
 * Native graphics make drawing a view into a bitmap produce real pixels, which ring() depends on;
 * one test switches to legacy mode for itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusTabTest {
    /**
     * One hour in milliseconds; 25 * HOUR in a test is older than a day.
     */
    private static final long HOUR = 3600_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        // The posts below address this number in phoneNumbers, so those statuses are meant for the
        // signed-in user; +19999999999 is used for ones that are not.
        me = TestSession.signIn("+15550000001");
        put("users/" + me + "/userName", "Me");
        for (String name : new String[]{"Alice", "Bob", "Carol"}) {
            // The uid is the lower-cased name, so "alice" matches the statuses/alice path; the
            // phone only needs to differ per name, which the name's hash gives.
            User u = new User(); u.setUid(name.toLowerCase()); u.setUserName(name); u.setPhone("+1555" + name.hashCode()); u.setStoredInContacts(true);
            repo.saveObject(u);
        }
    }

    /**
     * Writes without waiting for completion; tests idle afterwards before they read results.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** A status on the server, posted age ms ago for the contacts with that number: an image, or a text. */
    private static void post(String path, long age, String text, String number) {
        // Type 1 when there is no text and 3 when there is, the same numbering status() uses for
        // image and text. The timestamp is now minus age. Map.of is immutable, so it is copied
        // into a HashMap to allow the putAll below.
        Map<String, Object> s = new HashMap<>(Map.of("type", text == null ? 1 : 3, "timestamp", System.currentTimeMillis() - age,
                "content", "u", "phoneNumbers", Arrays.asList(number)));
        if (text != null) s.putAll(Map.of("text", text, "backgroundColor", "#FF3949AB"));
        put(path, s);
    }

    private MainActivity start() {
        // setup() drives the activity through resume; idling then lets database listeners deliver
        // before the page switch.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSession.idle();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        TestSession.idle();
        return a;
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Under Robolectric a RecyclerView has no children until measured and laid out. A fixed
        // 480 by 1600 area fits every row, so getChildAt(i) follows display order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row's name, or its text status. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose text-status view is visible contributes that text, as the admin's "News"
            // row does; any other row contributes the user name.
            rows.add(text(row, row.findViewById(R.id.tv_text_status).getVisibility() == View.VISIBLE ? R.id.tv_text_status : R.id.tv_username));
        }
        return rows;
    }

    /** The colour of the ring's left side (its newest portion). */
    private static int ring(View row) {
        View ring = row.findViewById(R.id.circular_status_view);
        // Draws the ring into an ARGB bitmap and samples x = 3 at half the height, a pixel on its
        // left edge.
        Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        return bitmap.getPixel(3, ring.getHeight() / 2);
    }

    /** A video file of that length (ms). */
    static File clip(String name, String length) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two placeholder bytes are enough, because the length is never read from the file.
        File clip = Files.write(new File(context.getFilesDir(), name).toPath(), new byte[]{1, 2}).toFile();
        // Registers the length string for this file's URI, so a MediaMetadataRetriever opened on
        // the clip reports, say, "40000" as its duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, length);
        return clip;
    }

    /**
     * Expected order: the admin's row first, then Bob (newest shown status 1 h old), Carol (2 h)
     * and Alice (5 h). Bob's b0 is 25 h old and b3 is addressed to another number, so neither is
     * kept.
     */
    @Test
    public void contactsAndAdminRecentStatusesNewestFirstWithRings() throws Exception {
        // Alice's a1 is stored and marked seen before the server copy arrives, so her ring must
        // come out in the seen colour.
        status("a1", "alice", 1, 5 * HOUR); // seen on an earlier visit
        repo.markStatusSeen("a1");
        repo.markStatusAllSeen("alice");
        post("statuses/alice/a1", 5 * HOUR, null, "+15550000001");
        post("statuses/bob/b1", HOUR, null, "+15550000001");
        post("textStatuses/bob/b2", 3 * HOUR, "Hi from Bob", "+15550000001");
        post("statuses/bob/b0", 25 * HOUR, null, "+15550000001");
        post("statuses/bob/b3", 10_000, null, "+19999999999");
        post("statuses/carol/c1", 2 * HOUR, null, "+15550000001");
        // The admin status goes to another number yet is still listed; its userId is written as a
        // separate child.
        post("AdminStatus/AdminStatus/n1", 0, "News", "+19999999999");
        put("AdminStatus/AdminStatus/n1/userId", "admin");
        MainActivity a = start();
        // Waits for b2, the one status under textStatuses, before laying out.
        TestSession.idleUntil(() -> repo.findStatus("b2") != null);
        RecyclerView list = laidOut(a.findViewById(R.id.rv_statuses));
        // Bob's newest kept status, b1, is an image, so his row shows his name; the admin's newest
        // is a text, so its row shows "News".
        assertEquals(Arrays.asList("News", "Bob", "Carol", "Alice"), rows(list));
        assertNull(repo.findStatus("b0"));
        assertNull(repo.findStatus("b3"));
        // Child 1 is Bob, with unseen statuses; child 3 is Alice, whose only status was marked
        // seen.
        assertEquals(context.getColor(R.color.status_not_seen_color), ring(list.getChildAt(1)));
        assertEquals(context.getColor(R.color.status_seen_color), ring(list.getChildAt(3)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // reads image files
    public void postImageVideoAndTextStatusesFromTheTab() throws Exception {
        // A 2600 by 1000 landscape JPEG, plus a 20 s clip and a 40 s clip.
        File photo = new File(context.getFilesDir(), "photo.jpg"), clip = clip("clip.mp4", "20000"), longClip = clip("long.mp4", "40000");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity a = start();
        // With nothing posted, my row's time label prompts to add a status.
        assertEquals(context.getString(R.string.tap_to_add_status), text(a.findViewById(R.id.my_status_row), R.id.tv_last_status_time));

        // An image: picked, turned in the editor, compressed and posted.
        a.findViewById(R.id.open_new_chat_fab).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(photo.getPath()));
        TestSession.idle();
        Intent edit = next(a);
        StickerBuilder.EditorActivity editor = Robolectric.buildActivity(StickerBuilder.EditorActivity.class, edit).setup().get();
        // The editor's content root holds a row of buttons, addressed below by position.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick(); // turn
        buttons.getChildAt(2).performClick(); // done
        // The editor's result intent is handed back to the main activity as the answer to the edit
        // request.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestSession.idleUntil(() -> repo.queryStatusesOf(me).size() == 1);
        Status image = repo.queryStatusesOf(me).get(0);
        assertEquals(1L, TestSession.read("statuses/" + me + "/" + image.getStatusId() + "/type").getValue());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(image.getContent()).getPath(), size);
        // Turned, the 2600 by 1000 photo becomes 1000 wide and 2600 high; a height of at most
        // 1280, still above the width, shows it was turned and scaled down.
        assertTrue(size.outHeight <= 1280 && size.outHeight > size.outWidth);

        // A video: one too long is refused, a shorter one posted.
        for (File video : new File[]{longClip, clip}) {
            a.findViewById(R.id.open_new_chat_fab).performClick();
            shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(video.getPath()));
        }
        TestSession.idleUntil(() -> repo.queryStatusesOf(me).size() == 2);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.video_length_is_too_long)));
        assertEquals(20_000L, TestSession.read("statuses/" + me + "/" + repo.queryStatusesOf(me).get(1).getStatusId() + "/duration").getValue());
        // Exactly two entries on the server confirms the long clip was never uploaded.
        assertEquals(2, TestSession.read("statuses/" + me).getChildrenCount());

        // A text status, with its colour and font.
        a.findViewById(R.id.text_status_fab).performClick();
        Intent write = next(a);
        TextStatusActivity text = Robolectric.buildActivity(TextStatusActivity.class, write).setup().get();
        ((TextView) text.findViewById(R.id.et_text_status)).setText("Off to the beach");
        // One tap each on colour and font gives the background colour and font name checked on the
        // server below.
        text.findViewById(R.id.btn_color).performClick();
        text.findViewById(R.id.btn_font).performClick();
        text.findViewById(R.id.btn_send).performClick();
        shadowOf(a).receiveResult(write, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        TestSession.idleUntil(() -> repo.queryStatusesOf(me).size() == 3);
        // Text statuses are stored under textStatuses rather than statuses.
        DataSnapshot server = TestSession.read("textStatuses/" + me + "/" + repo.queryStatusesOf(me).get(2).getStatusId());
        assertEquals("Off to the beach", server.child("text").getValue());
        assertEquals("#FF3949AB", server.child("backgroundColor").getValue());
        assertEquals("DejaVuSansMono-Oblique.ttf", server.child("fontName").getValue());

        // Back on the tab later, nothing is posted again; my row shows the newest.
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Leaving the tab and returning re-runs its loading; a count still at 3 shows nothing was
        // posted twice.
        pager.setCurrentItem(0, false);
        TestSession.idle();
        pager.setCurrentItem(2, false);
        TestSession.idle();
        assertEquals(3, repo.queryStatusesOf(me).size());
        assertNotEquals(context.getString(R.string.tap_to_add_status), text(a.findViewById(R.id.my_status_row), R.id.tv_last_status_time));
    }

    @Test
    public void watchedStatusesAreSeenReportedAndTurnTheRingAndMineShowWhoSawThem() throws Exception {
        // Bob's two text statuses are 2 h and 1 h old, so b1 shows before b2.
        post("textStatuses/bob/b1", 2 * HOUR, "One", "+15550000001");
        post("textStatuses/bob/b2", HOUR, "Two", "+15550000001");
        // My own text status m1, with a server record that Bob has seen it.
        status("m1", me, 3, 0);
        put("statusSeenUids/" + me + "/m1/bob", Map.of("uid", "bob", "seenAt", System.currentTimeMillis()));
        put("users/bob/userName", "Bob");
        MainActivity a = start();
        TestSession.idleUntil(() -> repo.findStatus("b2") != null);
        // Bob is the only contact with statuses, so his row is child 0.
        View bobRow = laidOut(a.findViewById(R.id.rv_statuses)).getChildAt(0);
        assertEquals(context.getColor(R.color.status_not_seen_color), ring(bobRow));

        // Watch both of Bob's statuses: each is marked seen here and reported to Bob.
        bobRow.performClick();
        ViewStatusActivity viewer = Robolectric.buildActivity(ViewStatusActivity.class, next(a)).setup().get();
        TestSession.idle();
        // Opening the viewer on b1 marks it seen locally, records my uid under Bob's b1 and sets
        // its count to 1.
        assertTrue(repo.findStatus("b1").isSeen());
        assertEquals(me, TestSession.read("statusSeenUids/bob/b1/" + me + "/uid").getValue());
        assertEquals(1L, TestSession.read("statusSeenCount/bob/b1").getValue());
        // The first skip moves to b2 and reports it too; the second skip goes past the last status
        // and finishes the viewer.
        viewer.findViewById(R.id.skip).performClick();
        TestSession.idle();
        assertTrue(repo.findStatus("b2").isSeen());
        assertEquals(1L, TestSession.read("statusSeenCount/bob/b2").getValue());
        viewer.findViewById(R.id.skip).performClick();
        assertTrue(viewer.isFinishing());
        // After another layout, Bob's ring shows the seen colour.
        assertEquals(context.getColor(R.color.status_seen_color), ring(laidOut(a.findViewById(R.id.rv_statuses)).getChildAt(0)));

        // My status, opened from my statuses: who saw it.
        a.findViewById(R.id.my_status_row).performClick();
        // My row opens MyStatusActivity; tapping its first row opens the viewer on m1, which shows
        // the seen-by sheet.
        MyStatusActivity my = Robolectric.buildActivity(MyStatusActivity.class, next(a)).setup().get();
        laidOut(my.findViewById(R.id.rv_my_status)).getChildAt(0).performClick();
        viewer = Robolectric.buildActivity(ViewStatusActivity.class, next(my)).setup().get();
        TestSession.idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottom_sheet_seen_by).getVisibility());
        // The count comes from the single seen record written in the setup of this test.
        assertEquals("1", text(viewer.getWindow().getDecorView(), R.id.tv_seen_count));
        assertEquals("Bob", text(laidOut(viewer.findViewById(R.id.rv_seen_by)).getChildAt(0), R.id.tv_username));
        // Bob's contact flag stays set after the seen-by list is loaded.
        assertTrue(repo.findUser("bob").isStoredInContacts());
    }
}
