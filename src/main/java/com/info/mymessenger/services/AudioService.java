/*
 * Plays chat clips on request from start intents ("start_play", "seek_to", "stop_audio"), plus
 * action-less intents that carry a headset state. play requests audio focus, prepares a new
 * player, then starts it with a visualizer and a repeating progress report. The proximity sensor
 * moves a playing clip to the voice-call stream when near, and stops it when far again. Focus
 * loss, headset removal, completion and errors all end in releasePlayer.
 */
package com.info.mymessenger.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.my_messenger.R;

import app.chat.AudioRouteUtils;
import app.chat.CallNotificationBuilder;
import app.chat.FileCopier;
import app.chat.ProximitySensor;
import helpers.ToastUtils;

import java.io.IOException;

import events.AudioCompletedEvent;
import events.AudioErrorEvent;
import events.AudioPausedEvent;
import events.AudioPlayingEvent;
import events.AudioPreparedEvent;
import events.AudioProgressEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one clip at a time. Each play builds a new MediaPlayer, and releasePlayer tears it down.
 * State changes go out on the event bus, keyed by message id and list position.
 */
public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener,
        ProximitySensor.ProximityListener {


    MediaPlayer mediaPlayer;
    /**
     * currentId and currentPosition name the clip of the latest play call. previousId and
     * lastPosition are copied from them at the end of each call, so the next call can spot a
     * repeat tap and post a pause for the clip it replaces. url is kept so setAudioMode can
     * restart the same file.
     */
    String currentId, previousId, url;
    AudioManager audioManager;

    Handler handler = new Handler();

    int currentPosition = -1;
    /**
     * Starts at -1, so a first play call with any non-negative position never counts as a repeat
     * tap.
     */
    int lastPosition = -1;

    ProximitySensor proximitySensor;

    int headsetState = 0;

    /**
     * current audio mode, 1 by default and 0 while the proximity sensor reports near
     */
    int audioMode = 1;

    private Visualizer visualizer;
    /**
     * Latest waveform capture, overwritten by the visualizer callback and sent with each progress
     * event. It is null until the first capture.
     */
    byte[] waveform;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayer = new MediaPlayer();
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        proximitySensor = new ProximitySensor(this, this);
    }

    private void startForegroundNotification() {
        startForeground(-2, new CallNotificationBuilder(this).build());
    }

    private void startProximitySensor() {
        proximitySensor.startListening();
    }

    /**
     * Undoes everything play set up, all inside one try block, so an exception in an early step
     * skips the later ones. A released MediaPlayer cannot be used again, so only play, which
     * builds a new player, can start sound again.
     */
    private void releasePlayer() {
        try {
            proximitySensor.stopListening();
            proximitySensor.releaseWakeLock();
            audioManager.abandonAudioFocus(this);
            releaseVisualizer();
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            if (ToastUtils.isOreoOrLater()) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFar() {
        // Acts only while playing. setAudioMode(1) then stops the clip, but only if the mode was
        // 0.
        if (isPlaying()) {
            setAudioMode(1);
        }
    }

    @Override
    public void onNear() {
        if (isPlaying()) {
            setAudioMode(0);
            proximitySensor.acquireWakeLock();
        }
    }

    public void onHeadsetStateChanged(int state) {
        headsetState = state;
        if (state == 0 && isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Returns false for a null player, and also when isPlaying throws IllegalStateException, which
     * can happen after release.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (mediaPlayer == null) return false;
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
        }

        return isPlaying;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Playback is not resumed when focus comes back; a ducked clip gets its full volume
            // back.
            case AudioManager.AUDIOFOCUS_GAIN:
                mediaPlayer.setVolume(1f, 1f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                releasePlayer();
                postPauseEvent(currentId, currentPosition);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: stop playback and release media player as well
                releasePlayer();
                postPauseEvent(currentId, currentPosition);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing, more quietly: the
                // player is turned down, the device's volume is left as it is
                mediaPlayer.setVolume(0.2f, 0.2f);
                break;
        }
    }

    /**
     * The voice-call stream is used only when the mode is 0 and no headset is reported; every
     * other combination plays on the music stream. Example: mode 0 with headsetState 1 gives
     * STREAM_MUSIC.
     */
    private int getStreamType(int audioMode, int headsetState) {
        return (audioMode == 0 && headsetState == 0)
                ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    private void postPreparedEvent(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioPreparedEvent(id, position, duration));
    }

    private void postPlayingEvent(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioPlayingEvent(id, position, duration));
    }

    private void postPauseEvent(String id, int position) {
        EventBus.getDefault().post(new AudioPausedEvent(id, position));
    }

    private void postErrorEvent(String id, int position) {
        EventBus.getDefault().post(new AudioErrorEvent(id, position));
    }

    private void postCompletionEvent(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioCompletedEvent(id, position, duration));
    }

    private void postWaveformEvent(String id, int position, int time, byte[] waveform) {
        EventBus.getDefault().post(new AudioProgressEvent(id, position, time, waveform));
    }

    /**
     * Even a pause ends in releasePlayer, so resuming goes through play again with the wanted
     * start offset. Removing progressUpdater stops further progress events.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        postPauseEvent(currentId, currentPosition);
        setVisualizerEnabled(false);
        releasePlayer();
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Listens on the player's audio session with the largest allowed capture size, at half the
     * maximum capture rate, and asks for waveform data only. Failures are swallowed, so playback
     * goes on without fresh waveform data.
     */
    private void startVisualizer() {
        try {
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                            waveform = bytes;
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
            setVisualizerEnabled(true);
        } catch (Exception e) {
        }
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }


    @Override
    public void onDestroy() {
        // The null check, together with the reset to null, keeps releasePlayer from running twice
        // and makes isPlaying report false afterwards.
        if (mediaPlayer != null) {
            releasePlayer();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // A start uses the service's current audioMode. A clip started while the sensor reads
            // near therefore plays on the voice-call stream if no headset is on.
            if (action.equals("start_play") && intent.getExtras() != null) {
                play(intent.getStringExtra("id"),
                        intent.getStringExtra("url"),
                        intent.getIntExtra("pos", 0),
                        intent.getIntExtra("progress", 0),
                        audioMode);
            } else if (action.equals("seek_to") && intent.getExtras() != null) {
                seekTo(intent.getStringExtra("id"), intent.getIntExtra("progress", 0));
            } else if (action.equals("stop_audio")) {
                // Ignored while audioMode is 0, meaning the sensor reads near, and before any clip
                // has been played.
                if (currentId != null && audioMode != 0) {
                    postPauseEvent(currentId, currentPosition);
                    releasePlayer();
                }
            }
        } else if (intent != null) {
            // Intents without an action are only checked for a headset-state extra.
            if (intent.hasExtra("headsetstate_changed")) {
                int state = intent.getIntExtra("headsetstate_changed", 0);
                onHeadsetStateChanged(state);
            }
        }
        return START_NOT_STICKY;  // prevent service from starting itself
        // when it is killed by the OS due to low memory
    }

    /**
     * progress is the start offset in milliseconds. A value of -1, or one equal to the clip's
     * duration, starts the clip from its beginning. Example: progress 12000 on a 30000 ms clip
     * seeks to 12 s before starting.
     */
    public void play(final String id, String url, final int position, int progress, int mode) {
        currentId = id;
        this.url = url;
        currentPosition = position;
        // tapping the item that is already playing pauses it
        if (isPlaying() && position == lastPosition) {
            pausePlayback();
        } else {
            // A different item is playing: it is stopped first, and a pause is posted for it under
            // its old id and position.
            if (isPlaying()) {
                releasePlayer();
                postPauseEvent(previousId, lastPosition);
            }
            // Headset or Bluetooth presence is read from AudioRouteUtils at this moment, as 1 or
            // 0, rather than from the headsetState field.
            int streamType = getStreamType(mode, AudioRouteUtils.isHeadsetOrBluetoothOn(audioManager) ? 1 : 0);
            if (audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (FileCopier.exists(url)) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(streamType);
                        mediaPlayer.setDataSource(url);
                        // prepare is synchronous, so the duration is known right away for the
                        // prepared event.
                        mediaPlayer.prepare();
                        if (!AudioRouteUtils.isHeadsetOrBluetoothOn(audioManager)) {
                            startProximitySensor();
                        }
                        postPreparedEvent(currentId, position, mediaPlayer.getDuration());
                        if (progress != -1 && progress != mediaPlayer.getDuration()) {
                            mediaPlayer.seekTo(progress);
                        }
                        mediaPlayer.start();
                        if (ToastUtils.isOreoOrLater()) {
                            startForegroundNotification();
                        }
                        startVisualizer();
                        // The progress report first runs 100 ms after start, then repeats every
                        // 200 ms.
                        handler.postDelayed(progressUpdater, 100);
                        postPlayingEvent(currentId, position, mediaPlayer.getDuration());
                        setVisualizerEnabled(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // the file could not be read
                        postErrorEvent(id, position);
                        releasePlayer();
                    }
                    // On completion the progress loop stops, a completed event carries the full
                    // duration, and the player is released. audioMode returns to 1, so the next
                    // start uses the music stream unless the sensor reads near again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            handler.removeCallbacks(progressUpdater);
                            postCompletionEvent(currentId, position, mp.getDuration());
                            setVisualizerEnabled(false);
                            releasePlayer();
                            audioMode = 1;
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            postErrorEvent(id, position);
                            releasePlayer();
                            // Returning false makes MediaPlayer also call the completion listener,
                            // as its error contract states.
                            return false;
                        }
                    });
                } else {
                    // the audio file could not be found
                    postErrorEvent(id, position);
                }
            } else {
                Toast.makeText(this, R.string.media_player_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Recorded even when playback failed or was paused, so a later tap is compared against
        // this call.
        lastPosition = position;
        previousId = id;
    }

    public void seekTo(String id, int progress) {
        // Seeks only the clip that is playing now. A stale id, or a clip that is not playing, is
        // ignored.
        if (currentId != null && currentId.equals(id) && isPlaying()) {
            mediaPlayer.seekTo(progress);
        }
    }

    private void setVisualizerEnabled(boolean enabled) {
        if (visualizer != null) {
            visualizer.setEnabled(enabled);
        }
    }

    public void setAudioMode(int mode) {
        if (!isPlaying()) return;
        // Restarts 200 ms before the current point so the listener loses nothing across the
        // switch. Example: at 5000 ms, switching to mode 0 replays from 4800.
        int resumePosition = mediaPlayer.getCurrentPosition() - 200;
        if (audioMode != mode) {
            audioMode = mode;
            releasePlayer();
            // Going back to mode 1 stops the clip and posts a pause instead of restarting it on
            // the music stream.
            if (mode == 1) {
                postPauseEvent(currentId, currentPosition);
            } else {
                play(currentId, url, currentPosition, resumePosition, audioMode);
            }
        }
    }

    private int getPlayerPosition() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Reports the position and the latest waveform. The reschedule sits inside the try block, so
     * any exception ends the loop rather than repeating it.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                int playerPosition = getPlayerPosition();
                postWaveformEvent(currentId, currentPosition, playerPosition, waveform);
                handler.postDelayed(this, 200);
            } catch (Exception ignored) {
            }
        }
    };
}
