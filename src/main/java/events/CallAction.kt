/*
 * A closed set of commands: actions that carry data are classes and the rest are singletons, so a
 * when over CallAction can be exhaustive without an else branch.
 */
package events

import com.info.mymessenger.model.realms.FireCall

/** What the calling screen asks the calling service to do. */
sealed class CallAction {
    /** Joins the call's channel: an outgoing call, or answering an incoming one. */
    class StartCall(val fireCall: FireCall, val incoming: Boolean) : CallAction()
    /**
     * True asks to keep the screen on; false lets it turn off.
     */
    class KeepScreenOn(val enabled: Boolean) : CallAction()
    object ToggleSpeaker : CallAction()
    object ToggleVideo : CallAction()
    object ToggleAudio : CallAction()
    object SwitchCamera : CallAction()
    object EndCall : CallAction()
    object EnableRemoteVideo : CallAction()
    object DisableRemoteVideo : CallAction()
    /** Starts the ringing incoming call: the answer. */
    object RestartCall : CallAction()
    object RejectIncoming : CallAction()
    object Resume : CallAction()
    object RefreshState : CallAction()
}
