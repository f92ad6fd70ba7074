/*
 * Runs a bound Android service that owns one voice or video call on the app's RTC engine, from
 * ringing or dialing through connection to teardown. Work arrives in two ways: as intents through
 * onStartCommand, which ring or reject, and as CallAction objects that a bound client passes to
 * LocalBinder.handleEvent. Engine callbacks come in through the CallEventListener methods and are
 * moved onto the main looper. Everything the screen needs goes back out as CallViewEvent objects
 * on the default EventBus. The fields describe the single current call, and the ending paths here
 * (timeout, remote end, local hang-up, rejection, error, task removal, destruction) all pass
 * through releaseCall, which resets them and stops the service.
 */
package com.info.mymessenger.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.ui.ViewUtils

import calls.AppConfig
import calls.CallEndedReason
import calls.CallEventListener
import calls.CallState
import calls.CallType

import com.info.mymessenger.activities.calling.CallingActivity
import com.info.mymessenger.model.realms.FireCall
import com.info.mymessenger.utils.MyApp

import events.CallAction
import events.CallViewEvent

import app.chat.AudioRouteUtils
import helpers.CallActionType
import app.chat.CallNotificationBuilder
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.ProximitySensor
import app.chat.ServiceStarter
import app.chat.TonePlayer

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import app.status.AuthSession
import app.status.CallRepository

import video.VideoPresets

/**
 * Implements the proximity, audio-focus and call-event callbacks itself, so onCreate and
 * requestAudioFocus can pass this instance as the listener.
 */
class CallingService :
    Service(),
    ProximitySensor.ProximityListener,
    AudioManager.OnAudioFocusChangeListener,
    CallEventListener {
    /**
     * Created in onCreate and null before it, so every use goes through a safe call.
     */
    private var audioManager: AudioManager? = null
    private var proximitySensor: ProximitySensor? = null
    private var ringtonePlayer: TonePlayer? = null
    /**
     * Set by startCall from the call record and again by joinChannel.
     */
    private var channelName: String = ""
    /**
     * True when this device is the callee. It is passed along with every end signal and keeps the
     * progress tone off for incoming calls.
     */
    private var incoming: Boolean = false
    /**
     * Last state sent through updateState. RefreshState replays it to a newly attached screen.
     */
    private var state: CallState = CallState.NONE
    /**
     * Set when any remote user joins. RefreshState reports CallAnswered only when this is set on
     * an incoming call.
     */
    private var answered: Boolean = false
    private var videoCall: Boolean = false
    /**
     * Decides whether onNear takes the proximity wake lock.
     */
    private var keepScreenOn: Boolean = false
    private var speakerOn: Boolean = false
    private var audioMuted: Boolean = false
    /**
     * startCall sets this to true for video calls, and RefreshState then sends VideoStarted before
     * the muted state.
     */
    private var videoMuted: Boolean = false
    /**
     * Seconds an unconnected call may wait before startCallTimeout ends it with NO_ANSWER.
     */
    private val callTimeoutDuration: Long = 30L


    // Focus
    private var focusRequest: AudioFocusRequest? = null

    // asked by RTC engine
    private val videoUids: MutableMap<Int, Boolean> = HashMap<Int, Boolean>()
    /**
     * Remote uids that have joined. The first insert triggers onCallConnected, and emptying it
     * ends a one-to-one call. In videoUids, true means that remote's video is reported muted.
     */
    private val answeredUids: MutableMap<Int, Boolean> = HashMap<Int, Boolean>()
    /**
     * Non-null while a timeout has been scheduled in this call, even after it is disposed, which
     * stops startCallTimeout from scheduling a second one.
     */
    private var callTimeout: Disposable? = null
    /**
     * Holds the timers and Firebase subscriptions so releaseCall can stop them all at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var durationTimer: Disposable? = null
    /**
     * Seconds counted since connection, set by the duration timer and written to the call log on
     * release.
     */
    private var durationSeconds: Long = 0L

    /**
     * Call being handled, set by startCall or handleIncomingCall. It is never cleared in this
     * class.
     */
    private var currentCall: FireCall? = null
    private val callManager = CallRepository()
    private val auth = AuthSession()

    /**
     * -1 means no id has been drawn for the current call yet.
     */
    private var notificationId: Int = -1

    private val binder = LocalBinder()

    private fun myApp(): MyApp {
        return application as MyApp
    }

    private fun getConfig(): AppConfig {
        return myApp().config()
    }

    private fun getRtcEngine(): RtcEngine {
        return myApp().rtcEngine()
    }

    /**
     * Draws one id lazily and keeps it, so the incoming, foreground and ongoing notifications of a
     * call share the same id. releaseCall returns it to -1.
     */
    private fun getNotificationId(): Int {
        if (notificationId == -1) {
            notificationId = CallNotificationBuilder.generateId()
        }
        return notificationId
    }

    fun getAudioManager(): AudioManager? {
        return this.audioManager
    }

    fun getRingtonePlayer(): TonePlayer? {
        return this.ringtonePlayer
    }

    /**
     * True when no remote video state is known or every stored value is true. For example, {5:
     * true, 7: false} gives false, because uid 7 still sends video.
     */
    private fun areAllRemoteVideoOff(): Boolean {
        if (videoUids.values.isEmpty()) {
            return true
        }

        for (videoOff in videoUids.values) {
            if (!videoOff) {
                return false
            }
        }

        return true
    }

    /**
     * The engine is given the requested size and frame rate, with its standard bitrate and fixed
     * portrait orientation.
     */
    private fun setVideoEncoderConfig(
        dimension: VideoDimensions,
        frameRate: FRAME_RATE,
        bitrate: String?,
        minBitrate: String?,
    ) {
        getRtcEngine().setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                dimension,
                frameRate,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT,
            ),
        )
    }

    private fun applyDefaultVideoConfig() {
        val dimension: VideoDimensions = VideoPresets.dimensions()
        val frameRate: FRAME_RATE = VideoPresets.frameRate()
        setVideoEncoderConfig(dimension, frameRate, null, null)
    }

    /**
     * The engine returns 0 on success, and only then is the channel recorded in the config.
     * startCall ends the call with ERROR on any other code.
     */
    private fun joinChannel(channel: String, optionalUID: Int): Int {
        channelName = channel
        val code = getRtcEngine().joinChannel(null, channel, null, optionalUID)
        if (code == 0) {
            getConfig().channel = channel
        }
        return code
    }

    /**
     * Clears the recorded channel before leaving, then resets the rest of the shared config.
     */
    private fun leaveChannel() {
        getConfig().channel = null
        getRtcEngine().leaveChannel()
        getConfig().reset()
    }

    /**
     * Schedules a single 30-second delay, observed on the main thread. If it fires, the end signal
     * is sent with the current direction and the call ends with NO_ANSWER. Its error handler is
     * empty.
     */
    private fun startCallTimeout() {
        if (callTimeout == null) {
            callTimeout = Completable.complete()
                .delay(callTimeoutDuration, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        currentCall?.also {
                            sendCallEndSignal(it.callId, it.user.uid, incoming)
                        }
                        endCallWithReason(CallEndedReason.NO_ANSWER)
                    },
                ) {
                }
                .addTo(disposables)
        }
    }

    /**
     * Runs from onRemoteJoinedChannel on the first remote join. Disposing the timeout here keeps
     * NO_ANSWER from firing once someone answers.
     */
    private fun onCallConnected() {
        if (callTimeout != null) {
            callTimeout?.dispose()
        }

        postViewEvent(CallViewEvent.Connecting)

        if (durationTimer == null) {
            // interval emits 0, 1, 2… starting one second after subscribing, so tick n is n + 1
            // seconds of call, which releaseCall stores on the call log. Ticks run on the
            // computation scheduler, so these events are posted from that thread.
            durationTimer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribe(
                    {
                        durationSeconds = it + 1
                        postViewEvent(CallViewEvent.UpdateDuration(durationSeconds))
                    },
                ) {
                }
                .addTo(disposables)
        }
        // Stops whichever tone is playing, ringtone or progress tone.
        ringtonePlayer?.also {
            it.stop()
        }
        // Moves call audio to a Bluetooth SCO link when Bluetooth audio is already active.
        if (AudioRouteUtils.isBluetoothAudioOn(audioManager)) {
            setBluetoothSco(true)
        }
        setCallActive(true)

        currentCall?.let {
            // The Firebase records, the answered mark on the log and the switch to the ongoing
            // notification happen only when the call's type field is 4. This is the same value
            // handleIncomingCall sends as call-direction.
            if (it.type == 4) {
                if (it.isConference) {
                    callManager.markGroupCallOngoing(it.callId, it.user.uid)
                } else {
                    callManager.markCallOngoing(it.callId, it.user.uid, true)
                }
                ChatRepository.getInstance().markCallAnswered(it.callId)
                CallNotificationBuilder(this).run {
                    show(getNotificationId(), buildOngoing(it, getNotificationId()))
                }
            }
        }
    }

    /**
     * Promotes the service to the foreground with the ongoing notification, saves the call record
     * and takes audio focus. With no current call, it only sets the in-call flag.
     */
    private fun showOngoingNotification() {
        setCallActive(true)
        currentCall?.also {
            val notification: Notification = CallNotificationBuilder(this)
                .buildOngoing(it, getNotificationId())
            startForeground(getNotificationId(), notification)
            ChatRepository.getInstance().saveObject(it)
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
        }
    }

    /**
     * Video calls never start the sensor. Audio calls start it only when neither a headset,
     * Bluetooth nor the speaker is in use.
     */
    private fun updateProximityState() {
        if (currentCall?.isVideo == true) {
            return
        }
        if (!AudioRouteUtils.isHeadsetOrBluetoothOn(audioManager) &&
            !speakerOn
        ) {
            proximitySensor?.startListening()
        }
    }

    /**
     * Tears down one call and stops the service. The call log duration is read before
     * durationTimer is nulled further down, so that order must stay. Each step tolerates having
     * run before, as happens when stopSelf is followed by onDestroy.
     */
    @SuppressLint("NewApi")
    private fun releaseCall() {
        videoUids.clear()
        answeredUids.clear()
        // This also sends UpdateState(NONE) to the screen.
        updateState(CallState.NONE)
        videoMuted = false
        leaveChannel()
        setCallActive(false)
        ringtonePlayer?.also {
            it.stop()
        }
        setBluetoothSco(false)
        audioManager?.also {
            // Gives up the focus request kept by requestAudioFocus.
            ViewUtils.abandonFocus(
                it,
                this,
                focusRequest,
            )
        }
        stopSensors()
        currentCall?.also {
            // Stores the duration counter on the call log before the notification and service go
            // away. A repeated release finds no timer, and leaves the stored duration as it is.
            if (durationTimer != null) ChatRepository.getInstance().setCallDuration(it.callId, durationSeconds.toInt())
            // Leaving a group call sets this member's state back to 0 (see markGroupCallOngoing).
            if (it.isConference) DatabasePaths.groupUserStates.child(it.user.uid).child(AuthSession.getUid()!!).setValue(0)
        }

        CallNotificationBuilder(this).run {
            cancel()
        }
        notificationId = -1
        // Unregisters the service that startCall registered with the app.
        myApp().unregisterCallService(this)
        durationTimer?.also {
            it.dispose()
        }
        callTimeout?.apply {
            dispose()
        }
        // Nulling both timer fields lets a later startCall or onCallConnected on this instance
        // create fresh ones.
        durationTimer = null
        callTimeout = null
        durationSeconds = 0L
        // clear rather than dispose: it ends the Firebase listeners and timers but leaves the
        // container usable for another call.
        disposables.clear()
        // Sends a local broadcast with action finish_calling_activity to any receiver registered
        // for it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finish_calling_activity"))
        // Removing the notification along with foreground status leaves no call notification
        // behind.
        stopForeground(true)
        stopSelf()
    }

    private fun stopSensors() {
        proximitySensor?.stopListening()
        proximitySensor?.releaseWakeLock()
    }

    /**
     * Tells the screen first, then notifies the other side. A group call is declined through
     * ServiceStarter, while a one-to-one call gets the end signal. With no current call, only the
     * release runs.
     */
    private fun rejectCall() {
        currentCall?.apply {
            postViewEvent(CallViewEvent.EndCallWithPersistence(CallEndedReason.LOCAL_REJECTED))
            if (isConference) {
                ServiceStarter.declineGroupCall(this@CallingService, callId, user.uid)
            } else {
                sendCallEndSignal(callId, user.uid, incoming)
            }
        }
        releaseCall()
    }

    /**
     * Looks up the call log for the id. Nothing happens if the log is not found.
     */
    private fun handleIncomingCall(callId: String?) {
        ChatRepository.getInstance().findCallLog(callId)?.let {
            // While another call holds the in-call flag, a second incoming call is dropped here
            // without any reply.
            if (!MyApp.isInCall()) {
                MyApp.setInCall(true)
                val uid: String = it.user.uid
                val callId: String = it.callId
                // The activity is given the call extras plus direction 4 and action START.
                val callerIntent = Intent(this, CallingActivity::class.java).apply {
                    putExtra("call-direction", 4)
                    putExtra("call-type", it.callType)
                    putExtra("call-id", callId)
                    putExtra("uid", uid)
                    putExtra("phone", it.phoneNumber)
                    putExtra("call-action-type", CallActionType.START)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                currentCall = it
                incoming = true
                startActivity(callerIntent)
                CallNotificationBuilder(this).run {
                    startForeground(
                        getNotificationId(),
                        buildIncoming(it, getNotificationId()),
                    )
                }
                // Rings only when the ringer mode is normal, so silent and vibrate modes get no
                // ringtone.
                if (ringtonePlayer != null && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                    ringtonePlayer?.playRingtone()
                }
                startCallTimeout()

                // For a one-to-one call, any existing data in the end-call listener ends it as
                // REMOTE_REJECTED, which covers the caller giving up before this device answers.
                if (!it.isConference) {
                    callManager.listenForEndingCall(it.callId, it.user.uid, incoming)
                        .subscribe(
                            { snapshot ->
                                if (snapshot.exists()) {
                                    endCallWithReason(CallEndedReason.REMOTE_REJECTED)
                                }
                            },
                        ) {
                        }.addTo(disposables)
                }
            }
        }
    }

    /**
     * Keeps the returned request so releaseCall can abandon exactly that request. With no audio
     * manager, it stores null.
     */
    private fun requestAudioFocus(streamType: Int) {
        focusRequest = audioManager?.let {
            ViewUtils.requestFocus(it, this, streamType, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * The mode is set to normal before SCO starts and to in-call after. Turning it off drops back
     * to normal mode.
     */
    private fun setBluetoothSco(on: Boolean) {
        audioManager?.also {
            if (on) {
                it.mode = AudioManager.MODE_NORMAL
                it.isBluetoothScoOn = true
                it.startBluetoothSco()
                it.mode = AudioManager.MODE_IN_CALL
            } else {
                it.isBluetoothScoOn = false
                it.stopBluetoothSco()
                it.mode = AudioManager.MODE_NORMAL
            }
        }
    }

    private fun setCallActive(active: Boolean) {
        MyApp.setInCall(active)
    }

    /**
     * Only one-to-one calls send an end signal here. The group check uses currentCall, while the
     * id and uid come from the arguments.
     */
    private fun sendCallEndSignal(callId: String?, uid: String, isIncoming: Boolean) {
        currentCall?.also {
            if (!it.isConference) {
                ServiceStarter.endCall(
                    this,
                    callId, uid, isIncoming,
                )
            }
        }
    }

    /**
     * Every state change is echoed to the screen as UpdateState.
     */
    private fun updateState(newState: CallState) {
        state = newState
        postViewEvent(CallViewEvent.UpdateState(newState))
    }

    /**
     * The screen gets the reason before releaseCall tears the call down. Timeouts, Firebase
     * listeners, engine callbacks and the binder all end calls this way.
     */
    fun endCallWithReason(reason: CallEndedReason) {
        postViewEvent(CallViewEvent.EndCallWithPersistence(reason))
        releaseCall()
    }

    /**
     * Posts on the calling thread. Subscribers' thread modes decide where the event is handled.
     */
    fun postViewEvent(viewEvent: CallViewEvent) {
        EventBus.getDefault().post(viewEvent)
    }

    /**
     * Turning the speaker on stops the proximity sensor. Turning it off lets updateProximityState
     * decide whether to start it again.
     */
    fun setSpeakerphoneEnabled(enabled: Boolean) {
        speakerOn = enabled
        getRtcEngine().setEnableSpeakerphone(speakerOn)
        if (enabled) {
            stopSensors()
        } else {
            updateProximityState()
        }
    }

    /**
     * Order matters here: the call is registered and the timeout armed before joining, and the
     * foreground notification is shown whether or not the join succeeded. A failed join ends with
     * ERROR. An outgoing call is saved to Firebase, and a save error ends with ERROR. A one-to-one
     * outgoing call also listens for the end signal, which ends it as REMOTE_HUNG_UP.
     */
    fun startCall(fireCall: FireCall, incoming: Boolean) {
        setCallActive(true)
        currentCall = fireCall
        this.incoming = incoming
        updateState(CallState.INITIATING)
        myApp().registerCallService(this)
        channelName = fireCall.channel
        // Video calls start the video path with the preset encoder settings. Audio calls disable
        // video on the shared engine, which may still have it on from an earlier call.
        if (fireCall.isVideo) {
            videoMuted = true
            videoCall = true
            // modify default video call setup
            this.applyDefaultVideoConfig()
            getRtcEngine().also {
                it.enableVideo()
            }

            postViewEvent(CallViewEvent.VideoStarted)
        } else {
            getRtcEngine().also {
                it.disableVideo()
            }
        }

        // Speaker state defaults to on for video and off for audio.
        this.speakerOn = fireCall.isVideo
        startCallTimeout()

        val code: Int = joinChannel(
            channelName,
            getConfig().uid,
        )
        showOngoingNotification()
        // Only the caller hears the progress tone. onCallConnected stops it.
        if (!incoming) {
            ringtonePlayer?.also {
                it.startProgressTone()
            }
        }
        if (code == 0) {
            if (!incoming) {
                if (fireCall.isConference) {
                    callManager.saveOutgoingGroupCallOnFirebase(
                        fireCall,
                        fireCall.user.uid,
                    ).subscribe(
                        { },
                    ) { endCallWithReason(CallEndedReason.ERROR) }.addTo(disposables)
                } else {
                    callManager.saveOutgoingCallOnFirebase(
                        fireCall,
                        fireCall.user.uid,
                    ).subscribe(
                        { },
                    ) { endCallWithReason(CallEndedReason.ERROR) }.addTo(disposables)
                    callManager.listenForEndingCall(fireCall.callId, fireCall.user.uid, incoming)
                        .subscribe(
                            { snapshot ->
                                if (snapshot.exists()) {
                                    endCallWithReason(CallEndedReason.REMOTE_HUNG_UP)
                                }
                            },
                        ) {
                        }.addTo(disposables)
                }
            }
        } else {
            endCallWithReason(CallEndedReason.ERROR)
        }
    }

    /**
     * Releases the wake lock when nothing is near the sensor.
     */
    override fun onFar() {
        proximitySensor?.releaseWakeLock()
    }

    /**
     * Takes the wake lock on near only while keepScreenOn is set.
     */
    override fun onNear() {
        if (keepScreenOn) {
            proximitySensor?.acquireWakeLock()
        }
    }

    /**
     * All map changes run on the main looper, just like the other callbacks. A one-to-one call
     * ends once no answered uid remains. For example, with answeredUids {5} and uid 5 going
     * offline, the map is empty and the call ends as REMOTE_HUNG_UP. Group calls and a null
     * currentCall never end here.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        Handler(Looper.getMainLooper()).post {
            videoUids.run {
                remove(uid)
            }
            answeredUids.run {
                remove(uid)
            }

            postViewEvent(
                CallViewEvent.RemoteUserLeft(uid),
            )

            if (videoUids.isEmpty() || areAllRemoteVideoOff()) {
                postViewEvent(CallViewEvent.AllRemoteVideoOff)
            }
            val empty = answeredUids.isEmpty()
            if (empty && currentCall?.isConference == false) {
                endCallWithReason(CallEndedReason.REMOTE_HUNG_UP)
            }
        }
    }

    override fun onUserVideoMuted(uid: Int, muted: Int) {
        Handler(Looper.getMainLooper()).post {
            // Any nonzero muted value is stored as true, meaning video off.
            videoUids[uid] = muted != 0
            postViewEvent(CallViewEvent.RemoteVideoMuted(uid))
        }
    }

    /**
     * For eventType 6, the first two values are forwarded as uid and Boolean in RemoteVideoState.
     * For 19, the first value is mapped from the engine's connection-state constants to a
     * CallState. A missing or non-Int value is ignored.
     */
    override fun onRtcEvent(eventType: Int, valArray: Array<Any?>) {
        Handler(Looper.getMainLooper()).post {
            if (eventType == 6) {
                val uid: Int = valArray[0] as Int
                val muted: Boolean = valArray[1] as Boolean
                postViewEvent(
                    CallViewEvent.RemoteVideoState(uid, muted),
                )
            } else if (eventType == 19) {
                val currentState = valArray[0] as? Int
                val reason = valArray[1] as? Int
                if (currentState != null) {
                    val newState: CallState = when (currentState) {
                        Constants.CONNECTION_STATE_CONNECTING -> CallState.CONNECTING
                        Constants.CONNECTION_STATE_CONNECTED -> CallState.CONNECTED
                        Constants.CONNECTION_STATE_RECONNECTING -> CallState.RECONNECTING
                        Constants.CONNECTION_STATE_FAILED -> CallState.FAILED
                        else -> {
                            // Any other connection state leaves the call state unchanged.
                            return@post
                        }
                    }
                    updateState(newState)
                }
            }
        }
    }

    /**
     * Only the first joiner triggers ANSWERED and onCallConnected. With uids 5 then 7 joining, 5
     * finds the map empty and connects the call, while 7 is just recorded.
     */
    override fun onRemoteJoinedChannel(uid: Int) {
        Handler(Looper.getMainLooper()).post {
            answered = true
            if (answeredUids.isEmpty()) {
                updateState(CallState.ANSWERED)
                onCallConnected()
            }
            // The uid is inserted after the emptiness check so the check sees the map as it was
            // before this join.
            answeredUids.put(uid, true)
        }
    }

    override fun onRemoteVideoChanged(channel: String, uid: Int, state: Int) {
        Handler(Looper.getMainLooper()).post {
            // Each video change is reported to the screen as a RemoteUserJoined event for that
            // uid.
            postViewEvent(CallViewEvent.RemoteUserJoined(uid))
        }
    }

    /**
     * Focus changes are not acted on.
     */
    override fun onAudioFocusChange(focusChange: Int) {
    }

    /**
     * Runs each action on the thread of the bound client that calls handleEvent.
     */
    inner class LocalBinder : Binder() {
        fun handleEvent(stateEvent: CallAction) {
            if (stateEvent is CallAction.StartCall) {
                startCall(stateEvent.fireCall, stateEvent.incoming)
            } else if (stateEvent is CallAction.ToggleSpeaker) {
                // Flips the speaker, then reports the new state so the screen's toggle matches the
                // service.
                setSpeakerphoneEnabled(!speakerOn)
                if (speakerOn) {
                    postViewEvent(CallViewEvent.SpeakerOnState)
                } else {
                    postViewEvent(CallViewEvent.SpeakerOffState)
                }
            } else if (stateEvent is CallAction.ToggleVideo) {
                videoMuted = !videoMuted
                getRtcEngine().also {
                    it.muteLocalVideoStream(!videoMuted)
                }

                if (videoMuted) {
                    postViewEvent(CallViewEvent.VideoMutedState)
                } else {
                    postViewEvent(CallViewEvent.VideoUnMutedState)
                }
            } else if (stateEvent is CallAction.ToggleAudio) {
                // Flips the local mute and reports the new value.
                audioMuted = !audioMuted
                getRtcEngine().also {
                    it.muteLocalAudioStream(
                        audioMuted,
                    )
                }
                postViewEvent(CallViewEvent.AudioMutedState(audioMuted))
            } else if (stateEvent is CallAction.SwitchCamera) {
                getRtcEngine().also {
                    it.switchCamera()
                }
            } else if (stateEvent is CallAction.EndCall) {
                // Sends the end signal before release, while currentCall and incoming still
                // describe the call.
                currentCall?.apply {
                    sendCallEndSignal(callId, user.uid, incoming)
                }
                endCallWithReason(CallEndedReason.LOCAL_HUNG_UP)
            } else if (stateEvent is CallAction.EnableRemoteVideo) {
                // Unmutes only the streams whose stored value is false, then re-sends their state
                // so the screen redraws them.
                MyApp.onRemoteVideoEnabled()
                if (videoCall) {
                    for (uid in videoUids.keys) {
                        // Only uids with a stored value are visited. Streams whose value is true
                        // (video off at the remote end) are left unchanged.
                        val muted: Boolean = videoUids[uid] ?: continue
                        if (!muted) {
                            getRtcEngine().also { it.muteRemoteVideoStream(uid, false) }
                        }
                        postViewEvent(CallViewEvent.RemoteVideoMuted(uid))
                        postViewEvent(CallViewEvent.RemoteVideoState(uid, muted))
                    }
                }
            } else if (stateEvent is CallAction.DisableRemoteVideo) {
                // Mutes only remote streams that are currently sending video. Streams already off
                // keep their state.
                MyApp.onRemoteVideoDisabled()
                if (videoCall) {
                    for (uid in videoUids.keys) {
                        val muted: Boolean = videoUids[uid] ?: continue
                        if (!muted) {
                            getRtcEngine().also {
                                it.muteRemoteVideoStream(uid, true)
                            }
                        }
                    }
                }
            } else if (stateEvent is CallAction.KeepScreenOn) {
                // Turning this on starts the sensor when the current audio route allows it.
                // Turning it off stops the sensor and releases the wake lock.
                keepScreenOn = stateEvent.enabled
                if (keepScreenOn) {
                    updateProximityState()
                } else {
                    stopSensors()
                }
            } else if (stateEvent is CallAction.RestartCall) {
                // Runs startCall again on the kept call as incoming, so no progress tone plays and
                // nothing is saved to Firebase. Without a current call it does nothing.
                val call: FireCall = currentCall ?: return
                startCall(call, true)
            } else if (stateEvent is CallAction.RejectIncoming) {
                rejectCall()
            } else if (stateEvent is CallAction.Resume) {
                // For outgoing calls, resuming silences the progress tone.
                if (!incoming) {
                    ringtonePlayer?.stop()
                }
            } else if (stateEvent is CallAction.RefreshState) {
                // Replays the full current state, including call state, answer, video, speaker,
                // mic and each remote video, so a newly attached screen can redraw from scratch.
                postViewEvent(CallViewEvent.UpdateState(state))
                if (incoming && answered) {
                    postViewEvent(CallViewEvent.CallAnswered)
                }
                if (videoMuted) {
                    postViewEvent(CallViewEvent.VideoStarted)
                    postViewEvent(CallViewEvent.VideoMutedState)
                } else {
                    postViewEvent(CallViewEvent.VideoUnMutedState)
                }
                if (speakerOn) {
                    postViewEvent(CallViewEvent.SpeakerOnState)
                } else {
                    postViewEvent(CallViewEvent.SpeakerOffState)
                }
                postViewEvent(CallViewEvent.AudioMutedState(audioMuted))
                // Stored false means the remote is sending video. Any other value is reported as
                // off.
                for (uid in videoUids.keys) {
                    if (videoUids[uid] == false) {
                        postViewEvent(
                            CallViewEvent.RemoteVideoMuted(
                                uid,
                            ),
                        )
                        postViewEvent(
                            CallViewEvent.RemoteVideoState(
                                uid,
                                false,
                            ),
                        )
                    } else {
                        postViewEvent(CallViewEvent.RemoteVideoState(uid, true))
                    }
                }
            }
        }
    }

    /**
     * Every bind returns the same binder, which is tied to this service instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Creates the audio manager, sensor and tone player once per service instance, before any call
     * starts.
     */
    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        proximitySensor = ProximitySensor(this, this)
        ringtonePlayer = TonePlayer(this)
    }

    /**
     * Releases the call on destroy, in case the service is destroyed while a call is still open.
     */
    override fun onDestroy() {
        releaseCall()
        super.onDestroy()
    }

    /**
     * Only START (ring for the logged call) and REJECT are handled. Other action types and intents
     * without the extra are ignored. START_NOT_STICKY keeps the system from recreating the service
     * after a kill.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.hasExtra("call-action-type")) {
            val actionType: Int = intent.getIntExtra("call-action-type", -1)
            val callId: String? = intent.getStringExtra("call-id")
            when (actionType) {
                CallActionType.START -> {
                    handleIncomingCall(
                        callId,
                    )
                }

                CallActionType.REJECT -> {
                    rejectCall()
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Swiping the app away from recents ends the call and stops the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        releaseCall()
    }

    /**
     * Below are static builder functions
     */
    companion object {
        /**
         * Builds a start intent for this service from a call record. onStartCommand reads only
         * call-action-type and call-id from it. call-type is stored as a CallType rather than the
         * raw value.
         */
        fun buildIntent(
            context: Context,
            fireCall: FireCall,
            actionType: Int,
        ): Intent {
            return Intent(context, CallingService::class.java).apply {
                putExtra(
                    "call-type",
                    CallType.fromValue(fireCall.callType),
                )
                putExtra(
                    "call-direction",
                    fireCall.type,
                )
                putExtra(
                    "call-id",
                    fireCall.callId,
                )
                putExtra(
                    "uid",
                    fireCall.user.uid,
                )
                putExtra(
                    "phone",
                    fireCall.phoneNumber,
                )
                putExtra(
                    "is_video",
                    fireCall.isVideo,
                )
                putExtra(
                    "call-action-type",
                    actionType,
                )
            }
        }
    }
}
