/*
 * Robolectric tests of the status viewer. They check how image, video and text statuses play in
 * order and time, and how taps, holds and pulls steer them. Replies of every kind must quote the
 * status on screen and be queued to its owner. Other tests cover a photo reply's upload and the
 * other user's download, retrying a failed upload, expired and own statuses, and rejected short
 * voice notes and documents. Time passes by idling the main looper. Device serves fake media and
 * contact rows, and status(), next() and picked() are shared with StatusTabTest.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;

import com.fxn.pix.Pix;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.placespicker.Place;
import com.my_messenger.R;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ViewStatusActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        // Bob is a stored contact, the owner of most statuses viewed here.
        User bob = new User(); bob.setUid("bob"); bob.setUserName("Bob"); bob.setPhone("+15550000002"); bob.setStoredInContacts(true);
        repo.saveObject(bob);
    }

    /** A status kept here, posted age ms ago: an image (a file), a 12 s video (on the server's storage) or a text. */
    static Status status(String id, String owner, int type, long age) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The timestamp is now minus age, so ages 30000, 20000 and 10000 give three statuses from
        // oldest to newest.
        Status s = new Status(); s.setStatusId(id); s.setUserId(owner); s.setType(type); s.setTimestamp(System.currentTimeMillis() - age);
        // Type 1 writes a real 20 by 20 PNG and stores its file URI; type 2 puts three bytes in
        // storage and stores that path with a 12000 ms duration; any other type is a text.
        if (type == 1) {
            File png = new File(context.getFilesDir(), id + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            s.setContent(Uri.fromFile(png).toString());
        } else if (type == 2) {
            FirebaseStorage.getInstance().getReference("status/" + owner + "/" + id + ".mp4").putBytes(new byte[]{1, 2, 3});
            s.setContent("/status/" + owner + "/" + id + ".mp4");
            s.setDuration(12_000);
        } else s.setTextStatus(new TextStatus("Hello " + id, "#FF3949AB", null));
        ChatRepository.getInstance().saveStatus(owner, s, context);
        return s;
    }

    private ViewStatusActivity open(String uid) {
        // The uid extra picks whose statuses the viewer plays.
        ViewStatusActivity a = Robolectric.buildActivity(ViewStatusActivity.class, new Intent(context, ViewStatusActivity.class).putExtra("uid", uid)).setup().get();
        TestSession.idle();
        return a;
    }

    /**
     * Takes the next intent the activity started from Robolectric's queue, so calls must follow
     * the order of starts.
     */
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due.
     */
    private static void advance(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static void touch(View v, int action, float y) {
        // A single-pointer event at x = 50 with its times set to now.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    /** Which status shows: the image, the video or the text. */
    private static String showing(ViewStatusActivity a) {
        // Video when the video view is visible; otherwise the text when the text view is visible;
        // otherwise the image.
        TextView text = a.findViewById(R.id.tv_status);
        return a.findViewById(R.id.video_view).getVisibility() == View.VISIBLE ? "video"
                : text.getVisibility() == View.VISIBLE ? text.getText().toString() : "image";
    }

    @Test
    public void watchImageVideoAndTextInOrderWithTapsHoldAndPull() throws Exception {
        // Shown oldest first: image s1, video s2, then text s3.
        status("s1", "bob", 1, 30_000);
        status("s2", "bob", 2, 20_000);
        status("s3", "bob", 3, 10_000);
        ViewStatusActivity a = open("bob");
        // Waits until the progress bar is gone, meaning the first status is loaded.
        TestSession.idleUntil(() -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Bob", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("image", showing(a));
        a.findViewById(R.id.reverse).performClick(); // back on the first: it runs again from now
        advance(6900); // an image shows 7 s
        assertEquals("image", showing(a));
        // The image is still up after 6900 ms and gone after 7100 ms, so the switch happens at 7
        // s.
        advance(200);
        assertEquals("video", showing(a));
        VideoView video = a.findViewById(R.id.video_view);
        // The listener exists only once the video is downloaded; it is then called by hand, as no
        // real player prepares.
        TestSession.idleUntil(() -> shadowOf(video).getOnPreparedListener() != null); // downloaded
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        advance(11_900); // a video for its own length
        assertEquals("video", showing(a));
        // The switch falls between 11900 and 12100 ms, matching the 12000 ms duration status()
        // gives videos.
        advance(200);
        assertEquals("Hello s3", showing(a));
        // Reverse goes back to the video and skip returns to the text.
        a.findViewById(R.id.reverse).performClick();
        assertEquals("video", showing(a));
        a.findViewById(R.id.skip).performClick();
        assertEquals("Hello s3", showing(a));

        // Held, the text stays past its 6 s, and the release is no tap.
        View skip = a.findViewById(R.id.skip);
        touch(skip, MotionEvent.ACTION_DOWN, 5);
        // Advancing the looper moves its clock, while the real sleep also lets wall time pass, so
        // the press counts as long by either clock.
        advance(10_000);
        Thread.sleep(600);
        touch(skip, MotionEvent.ACTION_UP, 5);
        assertEquals("Hello s3", showing(a));
        assertFalse(a.isFinishing());
        // After the release, 6 s more ends the text, the last status, and the viewer finishes.
        advance(6000);
        assertTrue(a.isFinishing());

        // Pulled down a third of its height, the viewer closes.
        ViewStatusActivity b = open("bob");
        View pull = b.findViewById(R.id.pull);
        // Pulls from y = 10 to ten plus a third of the view's height, e.g. 310 for a 900 px view,
        // then releases.
        float y = 10 + pull.getHeight() / 3f;
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 40);
        touch(pull, MotionEvent.ACTION_MOVE, y);
        touch(pull, MotionEvent.ACTION_UP, y);
        advance(200);
        assertTrue(b.isFinishing());
    }

    /** The device's media and contacts: one row, its columns read from COLUMNS. */
    public static class Device extends ContentProvider {
        static final Map<String, Object> COLUMNS = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The single row holds COLUMNS' value for each projected column in projection order,
            // or null for a column not in the map.
            cursor.addRow(Arrays.stream(projection).map(COLUMNS::get).toArray());
            return cursor;
        }
    }

    private static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    static Intent picked(String path) {
        // The picker result format: a one-path list under Pix.IMAGE_RESULTS, used for camera,
        // gallery and status picks.
        return new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Arrays.asList(path)));
    }

    /** Opens the document picker and picks the file of that name. */
    private static void pickDocument(ViewStatusActivity a, String name) {
        // The document button opens a dialog listing file names, and the entry equal to name is
        // clicked.
        a.findViewById(R.id.attachment_document).performClick();
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < files.getListView().getCount(); i++)
            if (files.getListView().getItemAtPosition(i).equals(name)) shadowOf(files).clickOnItem(i);
    }

    @Test
    public void repliesOfEveryKindQuoteTheStatusShownAndAreQueued() throws Exception {
        // Two texts; the skip below moves to s2, so every reply must quote s2.
        status("s1", "bob", 3, 20_000);
        status("s2", "bob", 3, 10_000);
        File audio = file(context.getFilesDir(), "song.mp3");
        file(Environment.getExternalStorageDirectory(), "notes.pdf");
        // The audio row points at a real file with a 65000 ms duration; the contact row gives a
        // name and number.
        Device.COLUMNS.putAll(Map.of(MediaStore.MediaColumns.DATA, audio.getPath(), MediaStore.Audio.Media.DURATION, 65_000,
                Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "+15550000003"));
        Robolectric.setupContentProvider(Device.class, "media");
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
        ViewStatusActivity a = open("bob");
        a.findViewById(R.id.skip).performClick();
        a.findViewById(R.id.reply_arrow_up).performClick();
        TextView input = a.findViewById(R.id.et_message);

        // 33000 characters are refused with a toast; "Nice!" is then sent by the same button.
        input.setText("x".repeat(33_000));
        a.findViewById(R.id.record_button).performClick();
        assertEquals(context.getString(R.string.message_is_too_long), ShadowToast.getTextOfLatestToast());
        input.setText("Nice!");
        a.findViewById(R.id.record_button).performClick();
        // One reply each from camera, gallery, audio, location and document, in that order.
        a.findViewById(R.id.camera_btn).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(file(context.getFilesDir(), "photo.jpg").getPath()));
        a.findViewById(R.id.attachment_gallery).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(file(context.getFilesDir(), "clip.mp4").getPath()));
        a.findViewById(R.id.attachment_audio).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        a.findViewById(R.id.attachment_location).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("place", new Place("Cafe", "1 Main St", null, new LatLng(1.5, 2.5))));
        pickDocument(a, "notes.pdf");

        a.findViewById(R.id.attachment_contact).performClick();
        Intent pick = next(a);
        MultiContactPicker contacts = Robolectric.buildActivity(MultiContactPicker.class, pick).setup().get();
        // The picker's root holds the contact list at child 0 and its confirm button at child 1;
        // the first contact is checked before confirming.
        ViewGroup picker = (ViewGroup) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) picker.getChildAt(0)).setItemChecked(0, true);
        picker.getChildAt(1).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        // The picked contacts lead to a number chooser, whose send result goes back to the viewer.
        Intent choose = next(a);
        SelectContactNumbersActivity numbers = Robolectric.buildActivity(SelectContactNumbersActivity.class, choose).setup().get();
        numbers.findViewById(R.id.btn_send).performClick();
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());

        View record = a.findViewById(R.id.record_button); // let go at once: nothing records
        touch(record, MotionEvent.ACTION_DOWN, 5);
        advance(200);
        touch(record, MotionEvent.ACTION_UP, 5);
        advance(1000);
        // Both the looper clock and real time pass, then the voice folder must still be empty.
        Thread.sleep(300);
        assertEquals(0, new File(context.getFilesDir(), "voice").list().length);
        touch(record, MotionEvent.ACTION_DOWN, 5); // held 1.5 s: a voice note
        advance(1500);
        touch(record, MotionEvent.ACTION_UP, 5);
        TestSession.idle();

        List<Integer> types = new ArrayList<>();
        // Eight replies come back with one type each, in the order they were sent; every one
        // quotes s2.
        for (Message m : repo.queryMessagesByChat("bob")) {
            types.add(m.getType());
            assertEquals("s2", m.getQuotedMessageValue().getMessageIdValue());
        }
        assertEquals(Arrays.asList(1, 2, 5, 9, 18, 13, 16, 11), types);
        // The sixth reply, index 5, is the document, stored with its file name as content.
        assertEquals("notes.pdf", repo.queryMessagesByChat("bob").get(5).getContent());
        // Running the queued jobs delivers all eight to Bob's queue on the server, each tagged
        // with s2.
        TestSession.runPendingJobs();
        DataSnapshot sent = TestSession.read("userMessages/bob");
        assertEquals(8, sent.getChildrenCount());
        for (DataSnapshot m : sent.getChildren()) assertEquals("s2", m.child("statusId").getValue());

        status("n1", "admin", 3, 10_000); // the admin's statuses take no reply
        assertEquals(View.GONE, open("admin").findViewById(R.id.bottom_sheet_reply_status).getVisibility());
    }

    /** The chat screen with the user, and its row at the position. */
    private View chatRow(String uid, int position) {
        // Opens the chat with that user; a 100000 px high layout makes a view holder exist for the
        // wanted position.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("uid", uid)).setup().get();
        TestSession.idle();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100_000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Replies to the user's status with a camera photo; returns the stored reply. */
    private Message replyWithPhoto(String uid) throws Exception {
        // Posts a text status by uid, then replies to it from the camera.
        status("s1", uid, 3, 10_000);
        ViewStatusActivity a = open(uid);
        a.findViewById(R.id.camera_btn).performClick();
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(file(context.getFilesDir(), "photo.jpg").getPath()));
        return repo.queryMessagesByChat(uid).first();
    }

    @Test
    public void aPhotoReplyIsUploadedAndTheOtherUserDownloadsItWithItsRowsButton() throws Exception {
        // Signing in as Alice first gives her uid; signing back in returns to the number used in
        // setUp.
        String alice = TestSession.signIn("+15550000009");
        TestSession.signIn("+15550000001");
        User owner = new User(); owner.setUid(alice); owner.setUserName("Alice"); owner.setPhone("+15550000009");
        repo.saveObject(owner);
        Message sent = replyWithPhoto(alice);
        byte[] bytes = Files.readAllBytes(new File(sent.getLocalPath()).toPath());
        TestSession.runPendingJobs();
        String id = sent.getMessageIdValue();
        // After the jobs run, download status reads 2 and the server entry holds the same media
        // value as the message.
        assertEquals(2, sent.getDownloadStatus());
        assertEquals(sent.getMediaValue(), TestSession.read("userMessages/" + alice + "/" + id + "/media").getValue());
        // The sender's local copy is deleted, so the later file can only come from the download.
        new File(sent.getLocalPath()).delete();

        // On Alice's phone: the photo waits with its size, and her tap downloads it.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Wiping the local database and signing in as Alice stands for her own phone.
            realm.executeTransaction(r -> r.deleteAll());
        }
        TestSession.signIn("+15550000009");
        User bob = new User(); bob.setUid(me); bob.setUserName("Bob"); bob.setPhone("+15550000001");
        repo.saveObject(bob);
        View row = chatRow(me, 1);
        // The received photo shows its size and a download button before any file exists.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_size).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_button).getVisibility());
        row.findViewById(R.id.progress_button).performClick();
        TestSession.idle();
        Message received = repo.findMessage(id);
        assertEquals(2, received.getDownloadStatus());
        // The tap downloads the upload: status 2 and the same bytes as the file sent.
        assertArrayEquals(bytes, Files.readAllBytes(new File(received.getLocalPath()).toPath()));
        assertEquals(View.GONE, row.findViewById(R.id.progress_button).getVisibility());
        assertEquals(id, ViewCompat.getTransitionName(row.findViewById(R.id.img_msg)));
    }

    @Test
    public void aFailedUploadWaitsOnItsRowAndItsButtonSendsItAgain() throws Exception {
        Message sent = replyWithPhoto("bob");
        // The photo file is removed before the jobs run, so the upload cannot read it.
        File photo = new File(sent.getLocalPath());
        byte[] bytes = Files.readAllBytes(photo.toPath());
        photo.delete();
        TestSession.runPendingJobs();
        // The upload job ends with download status 3 and sends nothing to Bob's queue.
        assertEquals(3, sent.getDownloadStatus());
        assertFalse(TestSession.read("userMessages/bob").exists());

        Files.write(photo.toPath(), bytes);
        View button = chatRow("bob", 1).findViewById(R.id.progress_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // With the file restored, the row's button re-queues the upload, which then reaches the
        // server.
        button.performClick();
        TestSession.runPendingJobs();
        assertEquals(2, sent.getDownloadStatus());
        assertEquals(sent.getMediaValue(), TestSession.read("userMessages/bob/" + sent.getMessageIdValue() + "/media").getValue());
    }

    @Test
    public void expiredStatusesCloseTheViewerAndMineAreNotReportedSeen() throws Exception {
        // A status 25 h old makes the viewer finish on opening.
        status("old", "bob", 3, 25 * 3600_000L);
        assertTrue(open("bob").isFinishing());
        status("m1", me, 3, 10_000);
        // Viewing my own status keeps the viewer open and writes no seen records or count under my
        // uid.
        assertFalse(open(me).isFinishing());
        assertFalse(TestSession.read("statusSeenUids/" + me).exists());
        assertFalse(TestSession.read("statusSeenCount/" + me).exists());
    }

    @Test
    public void aVoiceNoteUnderASecondOrAnUnsupportedDocumentSendsNothing() throws Exception {
        status("s1", "bob", 3, 10_000);
        file(Environment.getExternalStorageDirectory(), "song.mp3");
        ViewStatusActivity a = open("bob");
        touch(a.findViewById(R.id.record_button), MotionEvent.ACTION_DOWN, 5);
        // A press released after 600 ms is refused with the short-voice toast.
        advance(600);
        touch(a.findViewById(R.id.record_button), MotionEvent.ACTION_UP, 5);
        assertEquals(context.getString(R.string.voice_message_is_short_toast), ShadowToast.getTextOfLatestToast());
        // An mp3 picked as a document is refused, so nothing at all is stored for Bob's chat.
        pickDocument(a, "song.mp3");
        assertEquals(context.getString(R.string.type_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(repo.queryMessagesByChat("bob").isEmpty());
    }
}
