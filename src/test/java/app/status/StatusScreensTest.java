/*
 * Checks the status screens under Robolectric: the home status list's rows and the ring drawn
 * around each avatar, reply messages built to quote a status, the text-status composer and the
 * contact-number picker. The status helper saves statuses straight into the local ChatRepository,
 * and then an adapter or activity is built over them and its views or result intent are inspected.
 * Native graphics mode makes views really draw, so pixel can read the ring's colours from a
 * bitmap.
 */
package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.MessageFactory.MessageBuilder;
import app.contacts.ContactEntry;
import app.home.StatusListAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.info.mymessenger.activities.SelectContactNumbersActivity;
import com.info.mymessenger.activities.TextStatusActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.PhoneNumber;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.placespicker.Place;
import com.my_messenger.R;

import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatRepository repo = ChatRepository.getInstance();
    /**
     * Bob is saved as a stored contact so that his row shows the name "Bob".
     */
    private final User bob = new User();

    @Before
    public void setUp() {
        TestSession.signIn("+15550000001");
        bob.setUid("bob");
        bob.setUserName("Bob");
        bob.setStoredInContacts(true);
        repo.saveObject(bob);
    }

    /**
     * Saves a status to the local store only: type 1 when there is no text and 3 with text,
     * timestamped age milliseconds in the past, so an age of 60_000 gives a status one minute old.
     */
    private Status status(String id, String owner, long age, TextStatus text) {
        Status status = new Status();
        status.setStatusId(id);
        status.setUserId(owner);
        status.setType(text == null ? 1 : 3);
        status.setTimestamp(System.currentTimeMillis() - age);
        status.setTextStatus(text);
        repo.saveStatus(owner, status, context);
        return status;
    }

    /**
     * The view must already be laid out, since a bitmap with zero width or height cannot be
     * created; drawing the view into the bitmap gives the ARGB colour at the point.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void statusRowsComeUnseenFirstWithARingPortionPerRecentStatus() {
        // At 25 hours this status is past the 24-hour window, so it gets no ring portion; b1 and
        // b2, one minute and 30 seconds old, get one each.
        status("old", "bob", 25 * 3600_000L, null);
        status("b1", "bob", 60_000, null);
        status("b2", "bob", 30_000, null);
        repo.markStatusSeen("b1");
        // Carol has one old status and one recent text status, and all of hers are marked seen.
        status("c0", "carol", 25 * 3600_000L, null);
        status("c1", "carol", 10_000, new TextStatus("Hello", "#FF0000FF", null));
        repo.markStatusAllSeen("carol");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new StatusListAdapter(repo.queryUserStatuses(), true, activity, null));
        activity.setContentView(list);
        // Measuring at 480 by 800 and laying out makes the RecyclerView create and bind its rows;
        // without it getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Bob's row comes first because b2 is unseen, and Carol's, all seen, comes second.
        View bobRow = list.getChildAt(0), carolRow = list.getChildAt(1), ring = bobRow.findViewById(R.id.circular_status_view);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tv_username)).getText().toString());
        int seen = context.getColor(R.color.status_seen_color);
        // Two portions (not the 25-hour-old status): the right half is b1 (seen), the left b2 (not seen).
        assertEquals(seen, pixel(ring, ring.getWidth() - 3, ring.getHeight() / 2));
        // Three pixels in from the left edge at mid height lies in b2's half, which is drawn in
        // the not-seen colour.
        assertEquals(context.getColor(R.color.status_not_seen_color), pixel(ring, 3, ring.getHeight() / 2));
        // Carol's recent status is a text status, so her row shows its text.
        assertEquals("Hello", ((TextView) carolRow.findViewById(R.id.tv_text_status)).getText().toString());
        ring = carolRow.findViewById(R.id.circular_status_view);
        // Carol has a single recent portion and it is seen, so even the left edge is in the seen
        // colour.
        assertEquals(seen, pixel(ring, 3, ring.getHeight() / 2));

        // Carol deletes her text status: her row shows her picture again, with no time.
        repo.deleteStatus("carol", "c1");
        // Idling lets the deletion reach the query's results, and the second layout rebinds the
        // row.
        TestSession.idle();
        list.layout(0, 0, 480, 800);
        carolRow = list.getChildAt(1);
        assertEquals(View.VISIBLE, carolRow.findViewById(R.id.profile_image).getVisibility());
        assertEquals(View.GONE, carolRow.findViewById(R.id.tv_text_status).getVisibility());
        // Only the 25-hour-old status remains, so there is no recent status time to show.
        assertEquals("", ((TextView) carolRow.findViewById(R.id.tv_last_status_time)).getText().toString());
    }

    @Test
    public void repliesQuoteTheStatusAndCarryTheirMediaPlaceOrContacts() throws Exception {
        // The status becomes a message to quote, whose message id is the status id b1.
        Message quote = Status.statusToMessage(status("b1", "bob", 1000, null), "bob");
        File voice = new File(context.getFilesDir(), "voice.wav");
        // Three zero bytes make the voice file exist; the builder returns null for a path that
        // does not exist, as the pdf case below shows.
        Files.write(voice.toPath(), new byte[3]);

        Message message = new MessageBuilder(bob, 11).quotedMessage(quote).path(voice.getPath()).duration("00:03").build(context);
        assertEquals(voice.getPath(), message.getLocalPath());
        assertEquals("00:03", message.getMediaDurationValue());
        // The quoted status's id is carried into the message's map, and the message is saved
        // locally together with its quote.
        assertEquals("b1", message.toMap().get("statusId"));
        assertEquals("b1", repo.findMessage(message.getMessageIdValue()).getQuotedMessageValue().getMessageIdValue());
        assertNull(new MessageBuilder(bob, 13).path("/no/such.pdf").build(context));

        // A place message keeps the place's name and coordinates as its location.
        message = new MessageBuilder(bob, 18).place(new Place("Cafe", "1 Main St", null, new LatLng(1.5, 2.5))).build(context);
        assertEquals("Cafe", message.getLocationValue().getName());
        assertEquals(2.5, message.getLocationValue().getLongitude(), 0);

        // buildContacts makes one message per contact, with Ann's two numbers as the members of
        // hers; each message carries the quoted status id, which is checked on Cy's.
        List<Message> contacts = new MessageBuilder(bob, 16).quotedMessage(quote).contacts(Arrays.asList(
                new ContactEntry("Ann", new RealmList<>(new PhoneNumber("+1"), new PhoneNumber("+2"))),
                new ContactEntry("Cy", new RealmList<>(new PhoneNumber("+3"))))).buildContacts();
        assertEquals("Ann", contacts.get(0).getContent());
        assertEquals(2, contacts.get(0).getContactObject().getMembers().size());
        assertEquals("b1", contacts.get(1).toMap().get("statusId"));
    }

    @Test
    public void textStatusScreenReturnsTheTextColourAndFont() {
        // The expected colour and font are what one click on each button gives from the screen's
        // starting state.
        TextStatusActivity activity = Robolectric.buildActivity(TextStatusActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_text_status)).setText("Good morning");
        activity.findViewById(R.id.btn_color).performClick();
        activity.findViewById(R.id.btn_font).performClick();
        activity.findViewById(R.id.btn_send).performClick();

        // Sending finishes the screen with a result intent that carries the TextStatus under
        // "extra-text-status".
        TextStatus status = shadowOf(activity).getResultIntent().getParcelableExtra("extra-text-status");
        assertEquals("Good morning", status.getText());
        assertEquals("#FF3949AB", status.getBackgroundColor());
        assertEquals("DejaVuSansMono-Oblique.ttf", status.getFontName());
    }

    @Test
    public void numberChoiceReturnsTheContactsWithTheNumbersLeftChecked() {
        // The list shows one checked row per number, in order Ann +1, Ann +2 and Cy +3, so
        // unchecking positions 1 and 2 leaves only +1.
        ArrayList<ContactEntry> picked = new ArrayList<>(Arrays.asList(
                new ContactEntry("Ann", new RealmList<>(new PhoneNumber("+1"), new PhoneNumber("+2"))),
                new ContactEntry("Cy", new RealmList<>(new PhoneNumber("+3")))));
        SelectContactNumbersActivity activity = Robolectric.buildActivity(SelectContactNumbersActivity.class,
                new Intent(context, SelectContactNumbersActivity.class).putParcelableArrayListExtra("contactList", picked)).setup().get();
        ListView list = activity.findViewById(R.id.list_numbers);
        list.setItemChecked(1, false);
        list.setItemChecked(2, false);
        activity.findViewById(R.id.btn_send).performClick();

        ArrayList<ContactEntry> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("contactList");
        // Cy has no number left and is dropped, and Ann keeps only +1.
        assertEquals(1, chosen.size());
        assertEquals("+1", chosen.get(0).getNumbers().get(0).getNumber());
    }
}
