/*
 * Tests the screen for starting a chat with a contact. Its static helpers are shared with other
 * tests: contact() saves a User marked as stored in contacts, list() forces a measure and layout
 * so view holders exist, and started() names the next started activity. The first test checks that
 * blocked contacts are hidden, that rows rebind as contacts arrive, and the search, photo and row
 * clicks. The second registers a fake phone-book provider, checks the empty state and its invite,
 * then refreshes to sync one server user.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.ChatRepository;
import app.chat.ContactSyncTest;
import app.chat.ImageUtils;
import testing.TestSession;

/** Picking a contact to chat with; an empty phone book offers invite and refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest {
    private final ChatRepository repo = ChatRepository.getInstance();

    public static User contact(String uid, String name, boolean blocked) {
        // The phone is "+1555" followed by the uid's hashCode, so the same uid always gets the
        // same number.
        User u = new User(); u.setUid(uid); u.setUserName(name); u.setPhone("+1555" + uid.hashCode());
        // Blocked users are saved as well; the screen is expected to leave them out of its list.
        u.setStoredInContacts(true); u.setBlocked(blocked);
        ChatRepository.getInstance().saveObject(u);
        return u;
    }

    public static RecyclerView list(android.app.Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Measuring and laying out at an exact 1080 by 3000 makes the RecyclerView bind its
        // visible rows now, so findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    static String started(android.app.Activity a) {
        // Takes the started intent off the queue, so each call returns the next one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void contactsSearchOpenChatAndPhoto() {
        TestSession.signIn("+15550000001");
        // Bobby is blocked, so only Alice and Bob are counted.
        contact("alice", "Alice", false); contact("bob", "Bob", false); contact("bobby", "Bobby", true);
        NewChatActivity a = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        RecyclerView rv = list(a, R.id.rv_new_chat);
        assertEquals(2, rv.getAdapter().getItemCount());
        // A new contact with no photo takes the first row, which showed Alice's.
        ImageView alice = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_photo);
        // The test waits until Alice's row shows the thumb, so that ImageView already holds a
        // drawable when the row is reused.
        repo.setUserThumb("alice", ImageUtils.encodeThumb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        TestSession.idleUntil(() -> alice.getDrawable() != null);
        contact("aaron", "Aaron", false);
        TestSession.idle();
        // After idling, list() is called again so the rows are rebound before row 0 is read.
        rv = list(a, R.id.rv_new_chat);
        View aaron = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aaron", ((TextView) aaron.findViewById(R.id.tv_name)).getText().toString());
        assertNull(((ImageView) aaron.findViewById(R.id.user_photo)).getDrawable());
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("bo", false);
        rv = list(a, R.id.rv_new_chat);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the photo opens ProfilePhotoDialog for that uid; tapping the row opens the chat
        // and finishes this screen.
        row.findViewById(R.id.user_photo).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfilePhotoDialog.class.getName(), photo.getComponent().getClassName());
        assertEquals("bob", photo.getStringExtra("uid"));
        row.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("uid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyStateInvitesAndRefreshSyncsThePhoneBook() {
        // Registers a fake contacts provider under the contacts authority, so the sync reads a
        // known phone book.
        Robolectric.setupContentProvider(ContactSyncTest.PhoneBook.class, ContactsContract.AUTHORITY);
        TestSession.signIn("+16502530002");
        NewChatActivity a = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_contacts_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recycler_container).getVisibility());
        // The empty text names the app, and the invite shares invite_text formatted with that same
        // app name.
        assertTrue(((TextView) a.findViewById(R.id.tv_no_contacts)).getText().toString().contains(a.getString(R.string.app_name)));
        a.findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(a.getString(R.string.invite_text, a.getString(R.string.app_name)), invite.getStringExtra(Intent.EXTRA_TEXT));

        // The server gets Alice's user record and a uidByPhone entry that maps her number to her
        // uid.
        Map<String, Object> alice = new HashMap<>();
        alice.put("userName", "alice"); alice.put("phone", "+16502530000");
        FirebaseDatabase.getInstance().getReference("users/alice").setValue(alice);
        FirebaseDatabase.getInstance().getReference("uidByPhone/+16502530000").setValue("alice");
        a.findViewById(R.id.refresh_contacts_btn).performClick();
        // The progress bar is checked right after the click, before any idling, and the test then
        // waits for it to hide.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar_sync).getVisibility());
        TestSession.idleUntil(() -> a.findViewById(R.id.progress_bar_sync).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_container).getVisibility());
        // One contact synced; the row shows "Alice" although the server userName is lowercase
        // "alice", so the name shown does not come from that field.
        assertEquals("1 contacts", a.getSupportActionBar().getSubtitle());
        RecyclerView rv = list(a, R.id.rv_new_chat);
        assertEquals("Alice", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }
}
