/*
 * Tests AudioService through the intents that ServiceStarter sends. deliver takes each command
 * from the shadow Application's started-service queue and hands it to one service instance. The
 * test registers itself on the default EventBus around every test and collects each audio event it
 * receives, in order; eventsOf then picks them out by type. The voice files are empty files whose
 * duration, or failure, is registered with ShadowMediaPlayer, so idling the main looper for a span
 * moves the fake player and its progress reports forward.
 */
package com.info.mymessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;

import app.chat.ServiceStarter;

import events.AudioCompletedEvent;
import events.AudioErrorEvent;
import events.AudioPausedEvent;
import events.AudioPlayingEvent;
import events.AudioPreparedEvent;
import events.AudioProgressEvent;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every event posted while this test is registered, in arrival order; the checks index into it
     * by type.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Created by the first deliver and reused by later ones, the way the system keeps one running
     * service.
     */
    private AudioService service;

    @Before
    public void setUp() {
        // EventBus delivers on the posting thread by default, so events land here during the
        // looper idles that post them.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering after each test keeps this instance from receiving the next test's events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus routes a posted event to methods whose parameter type matches it, so each event
     * type needs its own handler.
     */
    @Subscribe
    public void on(AudioPreparedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(AudioPlayingEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(AudioPausedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(AudioErrorEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(AudioCompletedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(AudioProgressEvent event) {
        events.add(event);
    }

    private String voiceFile(String name, int durationMs) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // The file must not exist yet, so reusing a name within one test fails this assertion.
        assertTrue(file.createNewFile());
        // ShadowMediaPlayer only plays data sources it has media info for; the second argument is
        // the preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    /** Delivers the service command that ServiceStarter sent, as the system would. */
    private void deliver() {
        // Takes the oldest command that is still queued, so each deliver must follow exactly one
        // ServiceStarter call.
        Intent intent = shadowOf(context).getNextStartedService();
        if (service == null) {
            // create() runs only onCreate; onStartCommand is called below for every command, the
            // first one included.
            ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, intent).create();
            service = controller.get();
        }
        // Called with flags 0 and startId 1 for every command; the idle then runs whatever the
        // command posted.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> List<T> eventsOf(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) if (type.isInstance(event)) found.add(type.cast(event));
        return found;
    }

    @Test
    public void voiceMessagePlaysSeeksStopsAndSwitches() throws Exception {
        String first = voiceFile("first.wav", 3000);
        String second = voiceFile("second.wav", 5000);

        ServiceStarter.startPlay(context, "m1", first, 4, 0);
        deliver();
        assertEquals(3000, eventsOf(AudioPreparedEvent.class).get(0).getDuration());
        assertEquals(3000, eventsOf(AudioPlayingEvent.class).get(0).getDuration());
        // The position reported is the 4 given to startPlay.
        assertEquals(4, eventsOf(AudioPlayingEvent.class).get(0).getPosition());

        // Advances the looper clock by 500 ms of the 3000 ms clip, so the service posts progress
        // while it plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<AudioProgressEvent> progress = eventsOf(AudioProgressEvent.class);
        assertTrue(progress.size() >= 2);
        assertTrue(progress.get(progress.size() - 1).getTime() >= 300);

        ServiceStarter.seekTo(context, "m1", 2500);
        deliver();
        // mediaPlayer is read straight from the service; deliver has already idled, so the seek
        // has been applied.
        assertTrue(service.mediaPlayer.getCurrentPosition() >= 2500);
        // After seeking to 2500 of 3000 ms, 500 ms remain, so 600 ms of idling runs past the end
        // and the clip completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("m1", eventsOf(AudioCompletedEvent.class).get(0).getId());
        assertFalse(service.isPlaying());

        ServiceStarter.startPlay(context, "m1", first, 4, 0);
        deliver();
        // Starting m2 while m1 plays stops m1 first, which is reported as a paused event carrying
        // m1's id and its position 4.
        ServiceStarter.startPlay(context, "m2", second, 7, 0);
        deliver();
        AudioPausedEvent stopped = eventsOf(AudioPausedEvent.class).get(0);
        assertEquals("m1", stopped.getId());
        assertEquals(4, stopped.getPosition());
        assertTrue(service.isPlaying());

        // stopAudio also arrives as an intent, so it needs its own deliver.
        ServiceStarter.stopAudio(context);
        deliver();
        assertFalse(service.isPlaying());
        assertEquals("m2", eventsOf(AudioPausedEvent.class).get(1).getId());

        // The path names a file that was never created, so the error event has to carry m3.
        ServiceStarter.startPlay(context, "m3", new File(context.getFilesDir(), "missing.wav").getPath(), 9, 0);
        deliver();
        assertEquals("m3", eventsOf(AudioErrorEvent.class).get(0).getId());

        // A file the player cannot read is an error too.
        String broken = voiceFile("broken.wav", 1000);
        // Added after the media info, so setting this source throws the IOException even though
        // the file exists.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        ServiceStarter.startPlay(context, "m4", broken, 10, 0);
        deliver();
        // Index 1, because the missing file's error is the first one.
        assertEquals("m4", eventsOf(AudioErrorEvent.class).get(1).getId());
    }

    @Test
    public void unpluggingTheHeadsetPausesAndNearTheEarUsesTheEarpiece() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The maximum range is 5; the reading of 0 sent below lies well inside it.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        String clip = voiceFile("clip.wav", 10_000);

        ServiceStarter.startPlay(context, "m1", clip, 0, 0);
        deliver();
        SensorEvent near = SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(near);
        // Idles so that anything the sensor listener posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.audioMode);
        assertTrue(service.isPlaying());
        // While near, playback continues but on STREAM_VOICE_CALL, the earpiece stream.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(service.mediaPlayer).getTheAudioStreamType());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A known device volume, so the later check shows that ducking changed only the player's
        // own volume.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        // Another app plays a short sound: the clip goes on, quieter, and the device volume stays.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A left volume strictly between 0 and 1 means the clip was lowered, not muted.
        float ducked = shadowOf(service.mediaPlayer).getLeftVolume();
        assertTrue(ducked > 0f && ducked < 1f);
        assertTrue(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus must restore full player volume exactly; the delta is 0.
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // The headset command goes through an intent like the others, and the service pauses m1.
        ServiceStarter.notifyHeadsetState(context, 0);
        deliver();
        assertFalse(service.isPlaying());
        assertEquals("m1", eventsOf(AudioPausedEvent.class).get(0).getId());
    }
}
