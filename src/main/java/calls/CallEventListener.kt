/*
 * Declares the engine callbacks the calling service receives. Reason, state and event codes arrive
 * as raw integers, and implementers interpret them themselves.
 */
package calls

/** The RTC engine's call events, as MyApp passes them on to the calling service. */
interface CallEventListener {
    fun onUserOffline(uid: Int, reason: Int)

    /** muted is 1 when the remote user turned video off, 0 when on. */
    fun onUserVideoMuted(uid: Int, muted: Int)

    /** Event 6: (uid, muted: Boolean); event 19: connection state (2 to 5) and reason. */
    fun onRtcEvent(eventType: Int, valArray: Array<Any?>)

    fun onRemoteJoinedChannel(uid: Int)

    fun onRemoteVideoChanged(channel: String, uid: Int, state: Int)
}
