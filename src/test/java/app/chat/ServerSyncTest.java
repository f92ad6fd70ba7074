/*
 * Drives the jobs and services that carry local changes to the realtime database and back. These
 * cover message and voice receipts, queued work resent when the network returns, group fetches and
 * updates, ended and declined calls, notification actions, presence, push tokens and group invite
 * codes. Each test signs in through TestSession, which also runs scheduled jobs and idles so
 * database callbacks land before the assertions. Results are checked on both sides: by reading
 * database paths and by querying the ChatRepository singleton, where setUp stores Alice as a known
 * user.
 */
package app.chat;

import static app.chat.ChatRepositoryTest.message;
import static app.chat.ChatRepositoryTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.core.app.RemoteInput;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.job.SaveTokenJob;
import com.info.mymessenger.job.SetLastSeenJob;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.Tag;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.services.FCMRegistrationService;
import com.info.mymessenger.services.InternetConnectedListener;
import com.info.mymessenger.utils.MyApp;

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

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    /**
     * The Robolectric application, used to start services, schedule jobs and send broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ChatRepository repo;
    private String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        repo = ChatRepository.getInstance();
        repo.saveObject(user("alice", "Alice", "+15550000010"));
    }

    /**
     * Writes a value at a database path and idles, so later reads and jobs see it.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSession.idle();
    }

    @Test
    public void receiptsReachTheServerAndPendingOnesAreResentOnReconnect() throws Exception {
        ServiceStarter.updateMessageState(context, "m1", me, "alice", 2);
        ServiceStarter.updateVoiceMessageState(context, "v1", "alice", me);
        TestSession.runPendingJobs();
        // Numbers read back from the database arrive as Long, hence 2L rather than 2.
        assertEquals(2L, TestSession.read("messageStates/m1/" + me).getValue());
        assertEquals(true, TestSession.read("voiceMessageStates/v1/" + me).getValue());

        // From here on, three items are stored locally but not sent: a state tag for m2, a voice
        // seen update for v2, and a message whose id is kept to find it on the server later.
        repo.saveObject(new Tag("m2", me, 3));
        repo.insertPendingVoiceSeenUpdate("v2", "alice", true);
        String pending = new MessageFactory.MessageBuilder(repo.findUser("alice"), 1).setText("later").buildMessageId();
        // The main screen starts the service each time it opens offline: the work is queued once.
        Robolectric.buildService(InternetConnectedListener.class).create().startCommand(0, 1).startCommand(0, 2);
        TestSession.idle();
        // Three pending items give three jobs, one each, despite the two starts.
        assertEquals(3, JobSchedulerHolder.getJobScheduler().getAllPendingJobs().size());
        TestSession.runPendingJobs();
        assertEquals(3L, TestSession.read("messageStates/m2/" + me).getValue());
        assertEquals(true, TestSession.read("voiceMessageStates/v2/" + me).getValue());
        assertTrue(TestSession.read("userMessages/alice/" + pending).exists());
        // Once sent, the local pending records are removed, so a later reconnect has nothing to
        // resend.
        assertTrue(repo.queryPendingStateUpdates().isEmpty());
        assertTrue(repo.queryPendingVoiceSeenUpdates().isEmpty());
    }

    @Test
    public void groupAndCallJobsWriteAndReadTheServer() throws Exception {
        // Group info and membership are seeded on the server before the fetch job runs. The
        // boolean per member decides who ends up in the group's tags.
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Team");
        info.put("thumbImg", "t");
        info.put("onlyAdminsCanPost", false);
        Map<String, Object> members = new HashMap<>();
        members.put(me, true);
        members.put("alice", false);
        members.put("bob", false);
        put("groups/g1/info", info);
        put("groups/g1/members", members);
        // Bob exists only on the server, so the fetch must pull his profile; Alice is already
        // local from setUp.
        Map<String, Object> bob = new HashMap<>();
        bob.put("userName", "Bob");
        bob.put("phone", "+15550000011");
        put("users/bob", bob);

        ServiceStarter.startFetchAndCreateGroup(context, "g1");
        TestSession.runPendingJobs();
        User group = repo.findUser("g1");
        assertEquals("Team", group.getUserName());
        assertTrue(group.isGroupBool());
        // Only the member set to true, the signed-in user, is in the tags, while all three members
        // become users of the group.
        assertEquals(Arrays.asList(me), new ArrayList<>(group.getGroup().getTags()));
        assertEquals(3, group.getGroup().getUsers().size());
        assertTrue(group.getGroup().isActive());
        assertNotNull(repo.findChat("g1"));
        assertEquals("Bob", repo.findUser("bob").getUserName());

        // Server membership now drops Bob and adds Carol, whose profile is only a name. The update
        // job must bring the local member list in line with it.
        members.remove("bob");
        members.put("carol", true);
        put("groups/g1/members", members);
        put("users/carol/userName", "Carol");
        ServiceStarter.updateGroup(context, "g1", new GroupEvent(me, 1, "carol"));
        TestSession.runPendingJobs();
        List<String> uids = new ArrayList<>();
        for (User u : repo.findUser("g1").getGroup().getUsers()) uids.add(u.getUid());
        assertTrue(uids.containsAll(Arrays.asList(me, "alice", "carol")));
        assertFalse(uids.contains("bob"));

        // One call ended with Alice and one group call declined; each writes a marker under its
        // own path.
        ServiceStarter.endCall(context, "c1", "alice", false);
        ServiceStarter.declineGroupCall(context, "c2", "g1");
        TestSession.runPendingJobs();
        assertTrue(TestSession.read("endedCalls/alice/c1").exists());
        assertTrue(TestSession.read("declinedGroupCalls/g1/c2/" + me).exists());
        // -1 means no job id is recorded for the call any more once its job has run.
        assertEquals(-1, repo.findJobId("c1", false));
        assertEquals(-1, repo.findJobId("c2", false));
    }

    /**
     * Returns the first notification posted, or null once all have been cancelled.
     */
    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void notificationActionsReplyAndMarkRead() throws Exception {
        repo.insertMessageAndChat(message("m1", "alice", me, "alice", 3, 1000), repo.findUser("alice"));
        new CallNotificationBuilder(context).showMessage(repo.findChat("alice"), "alice", "Alice", "hi", false);
        Notification notification = shownNotification();
        // The first action is the reply; its pending intent is unwrapped so the test can send it
        // itself.
        Intent reply = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Bundle text = new Bundle();
        text.putCharSequence("KEY_TEXT_REPLY", "on my way");
        // The result key must equal the one the reply receiver reads, or the typed text would not
        // be found.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("KEY_TEXT_REPLY").build()}, reply, text);
        context.sendBroadcast(reply);
        TestSession.idle();
        TestSession.runPendingJobs();

        // Replying clears the notification, sends exactly one message to Alice, and marks m1 as
        // read both locally and on the server.
        assertNull(shownNotification());
        Map<?, ?> sent = (Map<?, ?>) TestSession.read("userMessages/alice").getValue();
        assertEquals(1, sent.size());
        String replyId = (String) sent.keySet().iterator().next();
        // Message content is stored encrypted with the message id as the key, so the id is needed
        // to read it back.
        assertEquals("on my way", ContentCipher.decrypt(replyId, (String) ((Map<?, ?>) sent.get(replyId)).get("content")));
        assertEquals(3, repo.findMessage("m1").getMessageStatValue());
        assertEquals(3L, TestSession.read("messageStates/m1/" + me).getValue());

        repo.insertMessageAndChat(message("m2", "alice", me, "alice", 3, 2000), repo.findUser("alice"));
        new CallNotificationBuilder(context).showMessage(repo.findChat("alice"), "alice", "Alice", "again", false);
        // The second action marks the chat read without a reply: the notification goes away and m2
        // takes state 3 as m1 did.
        context.sendBroadcast(shadowOf(shownNotification().actions[1].actionIntent).getSavedIntent());
        TestSession.idle();
        assertNull(shownNotification());
        assertEquals(3, repo.findMessage("m2").getMessageStatValue());
    }

    @Test
    public void presenceFollowsTheAppAndTheTokenIsSavedOnce() throws Exception {
        // While an activity is resumed the job writes Online; after a pause it writes a number
        // instead, read back as Long.
        MyApp.activityResumed();
        SetLastSeenJob.scheduleLastSeenJob(context);
        TestSession.runPendingJobs();
        assertEquals("Online", TestSession.read("presence/" + me).getValue());
        MyApp.activityPaused();
        SetLastSeenJob.scheduleLastSeenJob(context);
        TestSession.runPendingJobs();
        assertTrue(TestSession.read("presence/" + me).getValue() instanceof Long);

        // The registration service saves the first token it is given, and a later scheduled save
        // of token-2 leaves token-1 in place.
        Robolectric.buildService(FCMRegistrationService.class, new Intent().putExtra("fcm-token", "token-1"))
                .create().startCommand(0, 1);
        TestSession.idle();
        assertEquals("token-1", TestSession.read("tokens/" + me).getValue());
        SaveTokenJob.scheduleTokenSave(context, "token-2");
        TestSession.runPendingJobs();
        assertEquals("token-1", TestSession.read("tokens/" + me).getValue());
    }

    @Test
    public void aPresenceRequestKeepsItsJobRunningUntilItIsSent() {
        MyApp.activityResumed();
        SetLastSeenJob job = Robolectric.setupService(SetLastSeenJob.class);
        // Returning true tells the scheduler the work goes on after onStartJob returns. The job
        // must then mark itself finished once the write is done.
        assertTrue(job.onStartJob(new JobParameters(null, null, -5, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null)));
        TestSession.idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("Online", TestSession.read("presence/" + me).getValue());
    }

    @Test
    public void inviteLinksAreCreatedReusedAndResolved() {
        // Two slots, so the codes from the first and second resolve can be compared.
        String[] code = new String[2];
        GroupInvites.resolveInvite("g1", new GroupInvites.InviteCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String inviteCode) {
                code[0] = inviteCode;
            }
        });
        TestSession.idle();
        assertNotNull(code[0]);
        // The link is a fixed base followed by the code.
        assertEquals("http://mymessenger.invite/" + code[0], GroupInvites.buildInviteLink(code[0]));
        GroupInvites.resolveInvite("g1", new GroupInvites.InviteCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String inviteCode) {
                code[1] = inviteCode;
            }
        });
        TestSession.idle();
        // Resolving again for the same group returns the stored code instead of making a new one.
        assertEquals(code[0], code[1]);

        String[] group = new String[1];
        boolean[] failed = new boolean[1];
        // One callback serves both loads. The first load succeeds and leaves failed false, so a
        // true value can only come from the second.
        GroupInvites.InviteLoadCallback load = new GroupInvites.InviteLoadCallback() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }

            @Override
            public void onSuccess(String groupId) {
                group[0] = groupId;
            }
        };
        GroupInvites.loadInvite(code[0], load);
        TestSession.idle();
        assertEquals("g1", group[0]);

        // Creating an invite explicitly gives a fresh code, and the old code no longer loads.
        GroupInvites.createInvite("g1", new GroupInvites.InviteCreateCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String inviteCode) {
                code[1] = inviteCode;
            }
        });
        TestSession.idle();
        assertNotEquals(code[0], code[1]);
        GroupInvites.loadInvite(code[0], load);
        TestSession.idle();
        assertTrue(failed[0]);
    }

    @Test
    public void aJobForAMessageThatIsGoneStillFinishes() throws Exception {
        // No message named gone exists in the repository, yet the job still runs to its end and
        // its job id is cleared.
        ServiceStarter.requestNetwork(context, "gone", "alice");
        JobInfo job = JobSchedulerHolder.getJobScheduler().getAllPendingJobs().get(0);
        assertTrue(shadowOf(TestSession.runJob(job)).getIsJobFinished());
        assertEquals(-1, repo.findJobId("gone", false));
    }
}
