/*
 * Checks that MainViewModel copies the contacts' statuses from the server into the local
 * repository and reports whether the signed-in user has an account record. The server data is
 * written and idled in first; the model is then built, observed and asked to fetch, and idleUntil
 * waits for its first event.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.model.realms.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.ChatRepository;
import app.events.StatusEvent;
import testing.TestSession;

/** The home screen's view model: contacts' statuses and the account check. */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    /**
     * Builds a status record aimed at one phone number; the fetch keeps only records that list the
     * signed-in number.
     */
    private static Map<String, Object> status(int type, String number) {
        Map<String, Object> status = new HashMap<>();
        status.put("type", type);
        status.put("timestamp", System.currentTimeMillis());
        status.put("content", "https://example.invalid/s.jpg");
        status.put("text", "Hello");
        status.put("phoneNumbers", Arrays.asList(number));
        return status;
    }

    @Test
    public void contactsStatusesForTheUserAreFetched() {
        String me = TestSession.signIn("+15550000001");
        User alice = new User();
        alice.setUid("alice");
        alice.setUserName("Alice");
        alice.setStoredInContacts(true);
        ChatRepository repo = ChatRepository.getInstance();
        repo.saveObject(alice);
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("statuses/alice/s1").setValue(status(1, "+15550000001"));
        // s2 names a different number, so it must be skipped, as the null check below confirms.
        db.getReference("statuses/alice/s2").setValue(status(1, "+15559999999"));
        // Text statuses sit under their own root and are stored with a text status object.
        db.getReference("textStatuses/alice/t1").setValue(status(3, "+15550000001"));
        TestSession.idle();

        MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
        List<StatusEvent> events = new ArrayList<>();
        viewModel.getStatuses().observeForever(events::add);
        // Only non-blocked contacts are fetched; alice qualifies because she was saved unblocked.
        viewModel.fetchStatuses(repo.nonBlockedContacts());
        TestSession.idleUntil(() -> !events.isEmpty());

        assertTrue(events.get(0) instanceof StatusEvent.Refresh);
        assertNotNull(repo.findStatus("s1"));
        assertNull(repo.findStatus("s2"));
        assertEquals("Hello", repo.findStatus("t1").getTextStatus().getText());

        // The account check: the user has none on the server yet.
        Boolean[] exists = new Boolean[1];
        // Emits false while the user has no node under users; after a userName is written, a fresh
        // call emits true, so each call queries again.
        viewModel.isUserExists().subscribe(it -> exists[0] = it);
        TestSession.idle();
        assertEquals(false, exists[0]);
        db.getReference("users/" + me + "/userName").setValue("Me");
        viewModel.isUserExists().subscribe(it -> exists[0] = it);
        TestSession.idle();
        assertEquals(true, exists[0]);
    }
}
