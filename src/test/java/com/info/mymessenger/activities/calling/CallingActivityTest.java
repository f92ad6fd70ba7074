/*
 * Robolectric tests that run the calling screen and the calling service through outgoing,
 * incoming, unknown-caller, group and conference calls. setUp signs a user in, creates the contact
 * "alice", locks the keyguard, adds a proximity sensor and binds one created CallingService, so
 * every screen opened later talks to that same instance. The other side is driven through
 * RtcEngine.Remote and through writes to the Firebase database, and TestSession.idle flushes the
 * resulting work before each assertion. Rx timers run on a TestScheduler, so time passes only when
 * tick moves it. tearDown unregisters every opened screen from EventBus and clears the in-call
 * flag, so no test leaks into the next.
 */
package com.info.mymessenger.activities.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.NewChatActivity;
import com.info.mymessenger.activities.NewChatActivityTest;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.services.CallingService;
import com.info.mymessenger.utils.MyApp;
import com.info.mymessenger.views.CallingGridLayout;
import com.my_messenger.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import app.chat.ChatRepository;
import calls.CallType;
import helpers.CallActionType;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import testing.TestSession;

/** Calls as the user makes and takes them; the other side is driven through the RTC engine. */
@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatRepository repo = ChatRepository.getInstance();
    /**
     * Installed in setUp as the Rx computation scheduler, so the call duration and the no-answer
     * timeout seen by these tests advance only when tick moves this clock.
     */
    private final TestScheduler clock = new TestScheduler();
    private CallingService service;
    private CallingActivity screen;
    /**
     * Every screen opened during a test, kept so tearDown can unregister each one; a test may open
     * several, and screen always points at the latest.
     */
    private final List<CallingActivity> screens = new ArrayList<>();
    /**
     * Controller of the latest screen, kept so a test can send it lifecycle or focus events such
     * as windowFocusChanged.
     */
    private ActivityController<CallingActivity> controller;
    private SensorManager sensors;
    /**
     * Proximity sensor given a maximum range of 5 in setUp; the voice test sends readings of 0 and
     * 5 to it.
     */
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private String me;
    /**
     * NewChatActivity created once by ring and then reused, so the app stays open while calls
     * arrive in this user's queue.
     */
    private NewChatActivity host;

    @Before
    public void setUp() {
        // Must run before anything schedules on the computation scheduler; work scheduled earlier
        // would keep real time and ignore tick.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The returned uid is the key of this user's queues on the server; the phone number passed
        // here is later checked as the caller number written for Alice.
        me = TestSession.signIn("+15550000001");
        NewChatActivityTest.contact("alice", "Alice", false);
        // Alice's user name is also put on the server, alongside the local contact created on the
        // line above.
        FirebaseDatabase.getInstance().getReference("users/alice/userName").setValue("Alice");
        // The phone is locked: the calling screen shows over the lock screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The range is set before the sensor is registered with the SensorManager shadow.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        // The service is built by hand so tests can call onStartCommand and onDestroy on it
        // directly.
        service = Robolectric.buildService(CallingService.class).create().get();
        // Registering this binder makes any bindService to CallingService, from any screen,
        // receive the one instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallingService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The isRegistered check skips screens that already unregistered themselves on finishing.
        for (CallingActivity s : screens) if (EventBus.getDefault().isRegistered(s)) EventBus.getDefault().unregister(s);
        // Restores the default Rx schedulers that setUp replaced with clock.
        RxJavaPlugins.reset();
        // The in-call flag lives in MyApp and tests assert on it, so it is cleared for the next
        // test.
        MyApp.setInCall(false);
    }

    private void open(Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible before
        // the session is idled.
        controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
        screens.add(screen = controller.get());
        TestSession.idle();
    }

    /** An outgoing call, as CallLauncher starts it. */
    private void call(String uid, CallType type) {
        // The screen is opened with the same extras an outgoing call carries; tests read the call
        // id back from the saved call log instead of this extra.
        open(new Intent(app, CallingActivity.class).putExtra("uid", uid).putExtra("call-type", type.getValue())
                .putExtra("call-direction", 1).putExtra("call-id", "x").putExtra("call-action-type", CallActionType.START));
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Only the Rx test clock moves; idling afterwards runs what the timers posted, so five seconds
     * after an answer the status reads 0:05.
     */
    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        TestSession.idle();
    }

    @Test
    public void outgoingCallIsSavedConnectsRunsAndHangsUp() throws Exception {
        call("alice", CallType.VOICE);
        // Opening an outgoing call must itself start CallingService; only the first started
        // service is checked.
        assertEquals(CallingService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals(screen.getString(R.string.waiting_for_answer), status());
        // The call log saved here supplies the id under which the call was written to Alice's
        // queue on the server.
        FireCall call = repo.getCallLogs().first();
        assertEquals(me, TestSession.read("userCalls/alice/" + call.getCallId() + "/callerId").getValue());
        assertEquals("+15550000001", TestSession.read("userCalls/alice/" + call.getCallId() + "/phoneNumber").getValue());
        assertTrue(MyApp.isInCall());

        // Remote user 7 joins without video, and this join is what the screen shows as answered.
        RtcEngine.Remote.join(7, false);
        TestSession.idle();
        assertEquals(screen.getString(R.string.answered), status());
        // Five seconds on the test clock appear as the duration text 0:05.
        tick(5);
        assertEquals("0:05", status());
        screen.findViewById(R.id.btn_hangup_in_call).performClick();
        TestSession.idle();
        assertTrue(screen.isFinishing());
        // The endedCalls entry only exists once pending jobs have run, so this must come before
        // the read below.
        TestSession.runPendingJobs();
        assertTrue(TestSession.read("endedCalls/alice/" + call.getCallId()).exists());
        service.onDestroy(); // the service stopped itself, and the system destroys it
        // The log type and the duration of 5 are read only after onDestroy, once the service has
        // shut down.
        assertEquals(1, repo.findCallLog(call.getCallId()).getType());
        assertEquals(5, repo.findCallLog(call.getCallId()).realmGet$duration());
        assertFalse(MyApp.isInCall());
    }

    /** Alice calls: her call arrives in this user's queue while the app is open, and the service rings. */
    private Intent ring(String callId) {
        // Defaults: Alice calls this user with a voice call addressed to this user's own uid.
        return ring(callId, "alice", CallType.VOICE, me);
    }

    private Intent ring(String callId, String from, CallType type, String to) {
        // Created lazily on the first ring and reused by later rings in the same test.
        if (host == null) host = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        Map<String, Object> call = new HashMap<>();
        call.put("callId", callId); call.put("callerId", from); call.put("callType", type.getValue()); call.put("toId", to);
        // The number written here is what the screen and notification show for a caller not stored
        // on this phone.
        call.put("channel", "ch-" + callId); call.put("phoneNumber", "+15550000002");
        FirebaseDatabase.getInstance().getReference("userCalls/" + me + "/" + callId).setValue(call);
        TestSession.idle();
        Intent start;
        // Other services may be started first, so started intents are drained until the one
        // carrying call-action-type; the loop needs such an intent to have been started.
        do start = shadowOf(app).getNextStartedService(); while (!start.hasExtra("call-action-type"));
        // Robolectric only records started services, so the command is passed to the shared
        // service by hand.
        service.onStartCommand(start, 0, 1);
        // The screen the service launched for the ringing call, or null when it launched none, as
        // for a second call during an answered one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void incomingCallRingsAndIsAnswered() {
        Intent ringing = ring("c1");
        assertEquals(CallingActivity.class.getName(), ringing.getComponent().getClassName());
        // The ringing screen is launched with direction 4, where an outgoing call carries 1.
        assertEquals(4, ringing.getIntExtra("call-direction", 0));
        Notification incoming = shadowOf(service).getLastForegroundNotification();
        assertEquals("Alice", shadowOf(incoming).getContentTitle());
        assertEquals(app.getString(R.string.incoming_call), shadowOf(incoming).getContentText());
        assertTrue(MyApp.isInCall());

        // The intent the service launched is opened as the screen, as the system would.
        open(ringing);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_answer).getVisibility());
        screen.findViewById(R.id.btn_answer).performClick();
        RtcEngine.Remote.join(1, false);
        TestSession.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.btn_answer).getVisibility());
        assertEquals(screen.getString(R.string.answered), status());
        // Answering writes the answer into Alice's queue under the call id c1.
        assertTrue(TestSession.read("answeredCalls/alice/c1").exists());
        assertEquals(2, repo.findCallLog("c1").getType());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the answer the active notification carries the ongoing-call text instead of the
        // incoming one.
        assertEquals(app.getString(R.string.ongoing_call), shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }

    private String username() {
        return ((TextView) screen.findViewById(R.id.tv_username)).getText().toString();
    }

    @Test
    public void aCallerNotStoredHereRingsWithTheirNumber() throws Exception {
        // dave is not a stored contact, so the screen shows the phone number carried in the call.
        open(ring("c7", "dave", CallType.VOICE, me));
        assertEquals("+15550000002", username());
        // The entry in this user's own queue is gone once the service has taken it.
        assertFalse(TestSession.read("userCalls/" + me + "/c7").exists());
        assertFalse(repo.findUser("dave").isStoredInContacts());
        screen.findViewById(R.id.btn_reject).performClick();
        TestSession.runPendingJobs();
        // Rejecting writes the end into the caller's queue, keyed by dave, after pending jobs run.
        assertTrue(TestSession.read("endedCalls/dave/c7").exists());
    }

    @Test
    public void anUnknownCallerOrGroupRingsWithTheNumberThenTheFetchedName() throws Exception {
        FirebaseDatabase.getInstance().getReference("users/dave/userName").setValue("Dave");
        open(ring("c8", "dave", CallType.VOICE, me));
        // The notification still shows the number, while the screen shows the name fetched from
        // the server.
        assertEquals("+15550000002", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertEquals("Dave", username());
        // The fetched name is also stored on the user of the call log.
        assertEquals("Dave", repo.findCallLog("c8").getUser().getUserName());
        screen.findViewById(R.id.btn_reject).performClick();
        TestSession.idle();

        FirebaseDatabase.getInstance().getReference("groups/club/info/name").setValue("Book Club");
        // The group exists only on the server, with this user listed as a member.
        FirebaseDatabase.getInstance().getReference("groups/club/members/" + me).setValue(false);
        open(ring("g8", "alice", CallType.CONFERENCE_VOICE, "club"));
        assertEquals("+15550000002", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertEquals("Book Club", username());
        // After the ring the caller id "club" is saved locally as a group.
        assertTrue(repo.findUser("club").isGroupBool());
    }

    @Test
    public void aGroupCallRingsAsTheGroupAndKeepsEachMembersStateUnderIt() throws Exception {
        // The group exists locally here, so its stored name is shown rather than a number.
        team(repo.findUser("alice"));
        open(ring("g1", "alice", CallType.CONFERENCE_VOICE, "team"));
        assertEquals("Team", username());
        assertEquals("Team", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        screen.findViewById(R.id.btn_answer).performClick();
        RtcEngine.Remote.join(1, false);
        TestSession.idle();
        // Answering sets this user's state under the group to 1 and hanging up sets it to 0; the
        // database returns these as Long.
        assertEquals(1L, TestSession.read("groupUserStates/team/" + me).getValue());
        screen.findViewById(R.id.btn_hangup_in_call).performClick();
        TestSession.idle();
        assertEquals(0L, TestSession.read("groupUserStates/team/" + me).getValue());

        open(ring("g2", "alice", CallType.CONFERENCE_VOICE, "team"));
        screen.findViewById(R.id.btn_reject).performClick();
        TestSession.runPendingJobs();
        // Declining a group call writes under declinedGroupCalls for the group and call instead of
        // endedCalls.
        assertTrue(TestSession.read("declinedGroupCalls/team/g2/" + me).exists());
    }

    /** A group "team" of the users, stored here. */
    private void team(User... members) {
        // The user and its Group share the id "team", the same id ring passes as toId for group
        // calls.
        User team = new User(); team.setUid("team"); team.setUserName("Team"); team.setGroupBool(true);
        Group group = new Group(); group.setGroupId("team"); group.setActive(true);
        group.setUsers(Arrays.asList(members)); team.setGroup(group);
        // Saved through the shared repository so screens and the service find the group by uid.
        repo.saveObject(team);
    }

    @Test
    public void joinInTheGroupChatJoinsTheRunningCallThisPhoneReceivedAndDeclined() throws Exception {
        // The team has two members, alice and dave, and dave is stored as a contact.
        team(repo.findUser("alice"), NewChatActivityTest.contact("dave", "Dave", false));
        open(ring("g1", "alice", CallType.CONFERENCE_VIDEO, "team"));
        screen.findViewById(R.id.btn_reject).performClick();
        TestSession.runPendingJobs();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "team")).setup().get();
        // The chat sees dave's state of 1 before the join button is clicked.
        FirebaseDatabase.getInstance().getReference("groupUserStates/team/dave").setValue(1);
        TestSession.idle();
        chat.findViewById(R.id.joinCallButton).performClick();
        // The chat's join button launches the calling screen, which is opened here.
        open(shadowOf(chat).getNextStartedActivity());
        // The remote member joins with video, so the local preview stays visible.
        RtcEngine.Remote.join(1, true);
        TestSession.idle();
        assertEquals(screen.getString(R.string.answered), status());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.local_view).getVisibility());
        assertEquals(1L, TestSession.read("groupUserStates/team/" + me).getValue());
        // Joining leaves a single call log, the one from the declined ring.
        assertEquals(1, repo.getCallLogs().size());
        // Joining writes nothing into Alice's queue, unlike a new outgoing call.
        assertFalse(TestSession.read("userCalls/alice").exists());
    }

    @Test
    public void rejectingOrNotAnsweringEndsTheCallForTheCaller() throws Exception {
        open(ring("c2"));
        screen.findViewById(R.id.btn_reject).performClick();
        TestSession.idle();
        assertTrue(screen.isFinishing());
        // Rejecting from the screen finishes it and clears the in-call flag.
        assertFalse(MyApp.isInCall());

        // Rejected from the notification, without opening the screen.
        ring("c3");
        Notification incoming = shadowOf(service).getLastForegroundNotification();
        // The second action of the incoming notification rejects; its saved intent is passed
        // straight to the service without opening the screen.
        service.onStartCommand(shadowOf(incoming.actions[1].actionIntent).getSavedIntent(), 0, 2);
        TestSession.idle();
        assertFalse(MyApp.isInCall());

        open(ring("c4"));
        // An unanswered ring ends at exactly 30 seconds on the test clock: 29 keeps it open and
        // one more finishes it.
        tick(29);
        assertFalse(screen.isFinishing());
        tick(1);
        assertTrue(screen.isFinishing());
        TestSession.runPendingJobs();
        // All three endings, from the screen, the notification and the timeout, reach Alice's
        // queue.
        for (String id : new String[]{"c2", "c3", "c4"}) assertTrue(id, TestSession.read("endedCalls/alice/" + id).exists());
        assertEquals(4, repo.findCallLog("c4").getType());
    }

    /** The button shows its "on" background. */
    private boolean active(int id) {
        // A non-null background is how a button shows it is on; off buttons have none.
        return screen.findViewById(id).getBackground() != null;
    }

    @Test
    public void voiceCallSpeakerMuteProximityAndTones() {
        // One-element array, so the listener lambda can store the track that played the ring-back
        // tone.
        AudioTrack[] tone = new AudioTrack[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> tone[0] = track);
        call("alice", CallType.VOICE);
        // Focus is needed before the proximity listener is registered.
        controller.windowFocusChanged(true); // the screen is in front: it may go off near the ear
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tone[0].getPlayState());
        RtcEngine.Remote.join(7, false);
        TestSession.idle();
        // The answer stops the ring-back tone.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tone[0].getPlayState());

        // Near the ear the screen goes off; on the speaker the sensor is not used.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // A reading of 0 takes the wake lock that turns the screen off; a reading of 5, the
        // maximum range, releases it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.findViewById(R.id.btn_speaker).performClick();
        TestSession.idle();
        assertTrue(active(R.id.btn_speaker));
        // Turning the speaker on removes the proximity listener, and turning it off adds it back.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        screen.findViewById(R.id.btn_speaker).performClick();
        TestSession.idle();
        assertFalse(active(R.id.btn_speaker));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        screen.findViewById(R.id.btn_mic).performClick();
        TestSession.idle();
        // The mic button shows on while muted and off again after a second click.
        assertTrue(active(R.id.btn_mic));
        screen.findViewById(R.id.btn_mic).performClick();
        TestSession.idle();
        assertFalse(active(R.id.btn_mic));
    }

    @Test
    public void videoCallTurnsVideoOffAndOnSwitchesCameraAndDragsThePreview() {
        call("alice", CallType.VIDEO);
        FrameLayout preview = screen.findViewById(R.id.local_view);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(preview.getChildAt(0) instanceof SurfaceView);
        // In a video call the speaker button is hidden while video is on and shown once video is
        // off.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_speaker).getVisibility());
        screen.findViewById(R.id.btn_video).performClick();
        TestSession.idle();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(active(R.id.btn_video));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_speaker).getVisibility());
        screen.findViewById(R.id.btn_video).performClick();
        TestSession.idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(active(R.id.btn_video));
        // Flipping the camera is only clicked; nothing about it is asserted.
        screen.findViewById(R.id.btn_flip_camera).performClick();

        // drag moves the pointer by -dx in x and +dy in y, so drag with 5 and 40 moves the preview
        // 5 left and 40 down.
        float x = preview.getX(), y = preview.getY();
        drag(preview, x, y, 5, 40);
        assertEquals(x - 5, preview.getX(), 0.1);
        assertEquals(y + 40, preview.getY(), 0.1);
        // Past the right edge it moves down only.
        drag(preview, x - 5, y + 40, -500, 10);
        // A dx of -500 would move it past the right edge, so x stays put and only the 10 down
        // applies, giving y + 50.
        assertEquals(x - 5, preview.getX(), 0.1);
        assertEquals(y + 50, preview.getY(), 0.1);
    }

    private void drag(View view, float fromX, float fromY, float dx, float dy) {
        // Down, move and up arrive 1 ms apart in event time, with move and up at the same target
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, fromX - dx, fromY + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, fromX - dx, fromY + dy, 0));
        // The main looper is idled 100 ms so anything the drag posted has run before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void groupVideoCallFromTheGroupChatWithTwoMembersJoiningAndLeaving() {
        // Granting camera and microphone first lets the chat start the call without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        team(repo.findUser("alice"), NewChatActivityTest.contact("bob", "Bob", false));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "team")).setup().get();
        shadowOf(chat).clickMenuItem(R.id.menu_video_call);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog creates the call; idling lets it write to the server and start the
        // screen.
        TestSession.idle();
        open(shadowOf(chat).getNextStartedActivity());
        String callId = repo.getCallLogs().first().getCallId();
        assertEquals(me, TestSession.read("userCalls/alice/" + callId + "/callerId").getValue());
        // The caller writes the call into each member's queue, so both alice and bob get it.
        assertEquals(me, TestSession.read("userCalls/bob/" + callId + "/callerId").getValue());

        CallingGridLayout grid = screen.findViewById(R.id.remote_view);
        RtcEngine.Remote.join(1, true);
        RtcEngine.Remote.join(2, true);
        TestSession.idle();
        assertEquals(screen.getString(R.string.answered), status());
        // Each remote user with video gets one tile in the grid.
        assertEquals(2, grid.getChildCount());
        RtcEngine.Remote.muteVideo(2, true);
        TestSession.idle();
        // Muting a member's video removes that tile, and unmuting restores it.
        assertEquals(1, grid.getChildCount());
        RtcEngine.Remote.muteVideo(2, false);
        TestSession.idle();
        assertEquals(2, grid.getChildCount());
        RtcEngine.Remote.leave(1);
        TestSession.idle();
        assertEquals(1, grid.getChildCount());
        RtcEngine.Remote.leave(2);
        TestSession.idle();
        // When the last member leaves, the grid hides but the group call stays open until hung up,
        // unlike a one-to-one call.
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_hangup_in_call).performClick();
        TestSession.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCallEndsWhenTheOtherSideEndsIt() {
        call("alice", CallType.VOICE);
        // Alice rejects the ringing call: her app writes the end in this user's queue.
        FirebaseDatabase.getInstance().getReference("endedCalls/" + me + "/" + repo.getCallLogs().first().getCallId()).setValue(1);
        // The end written into this user's queue finishes the outgoing screen while it still
        // rings.
        TestSession.idle();
        assertTrue(screen.isFinishing());

        call("alice", CallType.VOICE);
        RtcEngine.Remote.join(7, false);
        // A remote join followed by leave ends a one-to-one call.
        RtcEngine.Remote.leave(7);
        TestSession.idle();
        assertTrue(screen.isFinishing());

        open(ring("c5"));
        FirebaseDatabase.getInstance().getReference("endedCalls/" + me + "/c5").setValue(1);
        TestSession.idle();
        assertTrue(screen.isFinishing());
        // An incoming call ended by the caller also clears the in-call flag.
        assertFalse(MyApp.isInCall());
    }

    @Test
    public void theCallNotificationsAnswerReturnAndHangUpAndASecondCallIsIgnored() {
        ring("c1");
        Notification incoming = shadowOf(service).getLastForegroundNotification();
        // The first action of the incoming notification answers; its saved intent is opened as the
        // screen.
        open(shadowOf(incoming.actions[0].actionIntent).getSavedIntent());
        RtcEngine.Remote.join(1, false);
        TestSession.idle();
        assertEquals(screen.getString(R.string.answered), status());
        // While a call is answered, a second incoming call launches no screen.
        assertNull(ring("c2"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = nm.getActiveNotifications()[0].getNotification();
        // The ongoing notification's content intent returns to the running call with its answered
        // status.
        open(shadowOf(ongoing.contentIntent).getSavedIntent());
        assertEquals(screen.getString(R.string.answered), status());
        // The first action of the ongoing notification hangs up, finishing the screen.
        open(shadowOf(ongoing.actions[0].actionIntent).getSavedIntent());
        assertTrue(screen.isFinishing());
        assertFalse(MyApp.isInCall());
    }

    @Test
    public void aCalleeNotStoredHereIsFetchedFromTheServer() {
        FirebaseDatabase.getInstance().getReference("users/dave/userName").setValue("Dave");
        // dave is not stored here, so the callee's name comes from the server.
        call("dave", CallType.VOICE);
        assertEquals("Dave", username());
        // The call is still written into dave's queue with this user as caller.
        assertEquals(me, TestSession.read("userCalls/dave/" + repo.getCallLogs().first().getCallId() + "/callerId").getValue());
    }
}
