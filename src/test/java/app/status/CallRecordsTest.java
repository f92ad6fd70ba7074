/*
 * Covers the call side: queuing group calls on the server, marking calls as answered, checking
 * whether a uid can be called, downloading a contact's profile photo, and the actions of the
 * incoming-call notification. Each test starts from a signed-in session with saved contacts bob
 * and carol. Server writes made through put are idled before the code under test reads them.
 * Results arrive either as Rx streams checked with TestObserver, or as server paths read back
 * through TestSession.
 */
package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.info.mymessenger.activities.ProfilePhotoDialog;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.io.File;
import java.util.Arrays;

import app.chat.CallNotificationBuilder;
import app.chat.ChatRepository;
import calls.CallType;
import helpers.CallActionType;
import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so each test gets its own repository object,
     * while ChatRepository stays a shared singleton.
     */
    private final CallRepository calls = new CallRepository();
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        repo.saveObject(user("bob", "Bob"));
        repo.saveObject(user("carol", "Carol"));
    }

    private static User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setStoredInContacts(true);
        return user;
    }

    /**
     * Builds a call to a saved user with a fresh id from AuthSession.newId; the caller number and
     * channel are fixed values.
     */
    private FireCall call(String toUid, CallType type) {
        return new FireCall(AuthSession.newId(), repo.findUser(toUid), 1, System.currentTimeMillis(), "+15550000001",
                false, type.getValue(), "channel-1");
    }

    /**
     * Writes one server value and idles, so the next read or lookup sees it.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSession.idle();
    }

    @Test
    public void aGroupCallIsQueuedForEachOtherMember() {
        User groupUser = user("g1", "Team");
        Group group = new Group();
        group.setGroupId("g1");
        // The member list includes me, yet the assertions show the call is queued only for the
        // other members.
        group.setUsers(Arrays.asList(user(me, "Me"), repo.findUser("bob"), repo.findUser("carol")));
        groupUser.setGroup(group);
        repo.saveObject(groupUser);
        FireCall call = call("g1", CallType.CONFERENCE_VIDEO);

        // The Completable completes once a userCalls entry exists under each other member's uid
        // with the call id.
        TestObserver<Void> saved = calls.saveOutgoingGroupCallOnFirebase(call, "g1").test();
        TestSession.idle();
        saved.assertComplete();
        assertTrue(TestSession.read("userCalls/bob/" + call.getCallId()).exists());
        assertTrue(TestSession.read("userCalls/carol/" + call.getCallId()).exists());
        assertFalse(TestSession.read("userCalls/" + me + "/" + call.getCallId()).exists());
    }

    @Test
    public void answeringMarksTheCallOngoing() {
        // markCallOngoing writes answeredCalls/bob/c1, and markGroupCallOngoing sets my state in
        // group g1 to 1.
        calls.markCallOngoing("c1", "bob", true);
        calls.markGroupCallOngoing("c2", "g1");
        TestSession.idle();
        assertTrue(TestSession.read("answeredCalls/bob/c1").exists());
        assertEquals(1, TestSession.read("groupUserStates/g1/" + me).getValue(Integer.class).intValue());
    }

    @Test
    public void onlyUsersWithAnAccountCanBeCalledAndAreFetched() {
        AuthSession session = new AuthSession();
        // With no users/dave record on the server, the uid counts as unavailable and the check
        // emits true.
        TestObserver<Boolean> unknown = session.isCallUnavailable("dave").test();
        TestSession.idle();
        unknown.assertValue(true);

        put("users/dave/userName", "Dave");
        put("users/dave/phone", "+15550000040");
        // Once dave has a userName and phone, the check emits false, and the fetch emits one user
        // and saves him locally with that name.
        TestObserver<Boolean> known = session.isCallUnavailable("dave").test();
        TestObserver<User> fetched = session.fetchUserByUid("dave").test();
        TestSession.idle();
        known.assertValue(false);
        fetched.assertValueCount(1);
        assertEquals("Dave", repo.findUser("dave").getUserName());
    }

    @Test
    public void theProfilePhotoDialogDownloadsTheContactsPhoto() {
        // Three bytes are stored so that the local file length can prove the photo was actually
        // downloaded.
        FirebaseStorage.getInstance().getReference("photos/bob.jpg").putBytes(new byte[]{7, 7, 7});
        put("users/bob/photo", "photos/bob.jpg");

        ProfilePhotoDialog dialog = Robolectric.buildActivity(ProfilePhotoDialog.class,
                new Intent(context, ProfilePhotoDialog.class).putExtra("uid", "bob")).setup().get();
        TestSession.idle();
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.profile_name)).getText().toString());
        User bob = repo.findUser("bob");
        assertEquals("photos/bob.jpg", bob.getPhoto());
        // The dialog stores both the server path and a local copy whose size matches the 3
        // uploaded bytes.
        assertEquals(3, new File(bob.getUserLocalPhoto()).length());
    }

    @Test
    public void theIncomingCallNotificationAnswersAndRejects() {
        FireCall call = call("bob", CallType.VIDEO);
        // Type 4 is set here so the answer intent can be seen to carry it as call-direction.
        call.setType(4);
        Notification incoming = new CallNotificationBuilder(context).buildIncoming(call, CallNotificationBuilder.generateId());

        // Action 0 answers by opening the calling activity with INCOMING, the call id and the
        // direction. Action 1 rejects through the calling service, and the full-screen intent
        // carries START.
        Intent answer = shadowOf(incoming.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.info.mymessenger.activities.calling.CallingActivity", answer.getComponent().getClassName());
        assertEquals(CallActionType.INCOMING, answer.getIntExtra("call-action-type", -1));
        assertEquals(call.getCallId(), answer.getStringExtra("call-id"));
        assertEquals(4, answer.getIntExtra("call-direction", -1));
        Intent reject = shadowOf(incoming.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.info.mymessenger.services.CallingService", reject.getComponent().getClassName());
        assertEquals(CallActionType.REJECT, reject.getIntExtra("call-action-type", -1));
        Intent ringing = shadowOf(incoming.fullScreenIntent).getSavedIntent();
        assertEquals(CallActionType.START, ringing.getIntExtra("call-action-type", -1));
    }
}
