/*
 * Checks contact syncing against a fake phone book. A content provider is registered under the
 * contacts authority and answers the contact list, per-contact number and phone lookup queries
 * from one fixed table, while users written to the database stand in for the server. Each test
 * signs in as the number the Me entry carries and runs the sync or a lookup helper. It then waits
 * on TestSession until the asynchronous work completes and reads the result back from
 * ChatRepository. A last test covers reading vCard files from a URI.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.model.realms.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /** The phone book: contacts with their numbers, served as the contacts provider does. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows are id, display name and number as a person typed it. The numbers mix formats so
         * that matching has to work on digits alone, and the last entry is not a phone number at
         * all.
         */
        static final String[][] CONTACTS = {
                {"1", "Alice", "+1 650-253-0000"},
                {"2", "Bob", "(650) 253-0001"},
                {"3", "Me", "650 253 0002"},
                {"4", "Dave", "650-253-0009"},
                {"5", "IMEI", "*#06#"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            // The contact list query returns every id with its name and ignores the projection,
            // selection and sort order.
            if (path.get(0).equals("contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] contact : CONTACTS) cursor.addRow(new Object[]{contact[0], contact[1]});
                return cursor;
            }
            // Phone numbers for one contact: the contact id arrives as the first selection
            // argument, and each match is added twice, so the caller always sees a duplicate
            // number row.
            if (path.get(0).equals("data")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String[] contact : CONTACTS) {
                    if (contact[0].equals(args[0])) {
                        cursor.addRow(new Object[]{contact[2]});
                        cursor.addRow(new Object[]{contact[2]});
                    }
                }
                return cursor;
            }
            // Any other URI is treated as a phone lookup whose second path segment is the number,
            // as in a filter URI that ends in the number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data._ID, ContactsContract.PhoneLookup.NUMBER});
            for (String[] contact : CONTACTS) {
                // Compares digits only and by suffix. Looking up 6502530001 keeps Bob, since (650)
                // 253-0001 strips to 6502530001, and +16502530000 matches Alice's 16502530000. A
                // number sharing no suffix yields an empty cursor.
                if (contact[2].replaceAll("[^0-9]", "").endsWith(path.get(1).replaceAll("[^0-9]", ""))) {
                    cursor.addRow(new Object[]{contact[1], contact[0], contact[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Routes every content resolver call for the contacts authority to PhoneBook for this
        // test.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // The signed-in number matches the Me entry, so that contact is the user's own.
        TestSession.signIn("+16502530002");
    }

    /**
     * Writes a profile under users/<uid> and an entry under uidByPhone keyed by the number, so the
     * uid can be reached from the phone number alone.
     */
    private static void serverUser(String uid, String phone) {
        Map<String, Object> user = new HashMap<>();
        user.put("userName", "name of " + uid);
        user.put("phone", phone);
        user.put("status", "hello");
        user.put("thumbImg", "thumb");
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(user);
        FirebaseDatabase.getInstance().getReference("uidByPhone").child(phone).setValue(uid);
    }

    @Test
    public void phoneBookContactsOnTheServerBecomeLocalUsersPastAnOddNumber() {
        serverUser("alice", "+16502530000");
        serverUser("bob", "+16502530001");
        serverUser("me", "+16502530002");
        TestSession.idle();

        // A one-element array because the lambda can only capture an effectively final local. Any
        // error from the sync fails the test from inside the subscriber.
        boolean[] done = new boolean[1];
        ContactSyncHelper.syncContacts().subscribe(() -> done[0] = true, e -> {
            throw new AssertionError(e);
        });
        TestSession.idleUntil(() -> done[0]);

        ChatRepository repo = ChatRepository.getInstance();
        User alice = repo.findUser("alice");
        // The name comes from the phone book rather than the server's "name of alice", while the
        // status comes from the server.
        assertEquals("Alice", alice.getUserName());
        assertEquals("+16502530000", alice.getPhone());
        assertEquals("hello", alice.getStatus());
        assertTrue(alice.isStoredInContacts());
        assertEquals("Bob", repo.findUser("bob").getUserName());
        // The server user on the signed-in number is not added locally, and Dave (no server user)
        // and the IMEI code add nothing, which leaves two contacts.
        assertNull(repo.findUser("me"));
        assertEquals(2, repo.nonBlockedContacts().size());
    }

    @Test
    public void syncWithoutAPhoneBookStillCompletes() {
        // Clears the provider registered in setUp, so contact queries have no provider to reach;
        // the sync must still complete with nothing stored.
        org.robolectric.shadows.ShadowContentResolver.reset();
        boolean[] done = new boolean[1];
        ContactSyncHelper.syncContacts().subscribe(() -> done[0] = true, e -> {
            throw new AssertionError(e);
        });
        TestSession.idleUntil(() -> done[0]);
        assertTrue(ChatRepository.getInstance().nonBlockedContacts().isEmpty());
    }

    @Test
    public void phoneBookLookups() {
        assertEquals("Bob", ContactSyncHelper.lookupContactName("6502530001"));
        // With no suffix match, the lookup falls back to returning the number it was given.
        assertEquals("+19990000000", ContactSyncHelper.lookupContactName("+19990000000"));
        assertTrue(ContactSyncHelper.hasContact(RuntimeEnvironment.getApplication(), "+16502530000"));
        assertFalse(ContactSyncHelper.hasContact(RuntimeEnvironment.getApplication(), "+19990000000"));
    }

    @Test
    public void aVCardFileIsReadAsUtf8AndOneThatCannotBeOpenedGivesNoCards() throws Exception {
        File card = File.createTempFile("card", ".vcf");
        // The name holds non-ASCII letters encoded as UTF-8, so reading it with any other charset
        // would garble it.
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zo\u00eb \u00c5str\u00f6m\r\nTEL:+15550000009\r\nEND:VCARD\r\n"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("Zo\u00eb \u00c5str\u00f6m", ContactSyncHelper.INSTANCE.parseVCards(RuntimeEnvironment.getApplication(),
                Uri.fromFile(card)).get(0).getFormattedName().getValue());
        // A path that was never created cannot be opened, and the parser reports that as an empty
        // list rather than an exception.
        assertTrue(ContactSyncHelper.INSTANCE.parseVCards(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(card.getPath() + ".gone"))).isEmpty());
    }
}
