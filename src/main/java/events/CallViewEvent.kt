/*
 * A closed set of updates from the calling service to the screen. Updates that carry a uid, state,
 * reason, flag or duration are classes; the rest are singletons compared by identity.
 */
package events

import calls.CallEndedReason
import calls.CallState

/** What the calling service tells the calling screen (over EventBus). */
sealed class CallViewEvent {
    class UpdateDuration(val duration: Long) : CallViewEvent()
    class UpdateState(val state: CallState) : CallViewEvent()
    class EndCallWithPersistence(val reason: CallEndedReason) : CallViewEvent()
    class RemoteUserLeft(val uid: Int) : CallViewEvent()
    class RemoteUserJoined(val uid: Int) : CallViewEvent()
    class RemoteVideoMuted(val uid: Int) : CallViewEvent()
    /**
     * Carries an explicit mute flag, unlike RemoteVideoMuted, which names only the uid.
     */
    class RemoteVideoState(val uid: Int, val muted: Boolean) : CallViewEvent()
    class AudioMutedState(val muted: Boolean) : CallViewEvent()
    object Connecting : CallViewEvent()
    object VideoStarted : CallViewEvent()
    object AllRemoteVideoOff : CallViewEvent()
    /**
     * Speaker state is sent as two singletons rather than as one event with a flag.
     */
    object SpeakerOnState : CallViewEvent()
    object SpeakerOffState : CallViewEvent()
    /** The service's videoMuted flag is true while the local video is on (see CallingService). */
    object VideoMutedState : CallViewEvent()
    object VideoUnMutedState : CallViewEvent()
    object CallAnswered : CallViewEvent()
}
