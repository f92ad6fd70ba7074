package app.status

import app.chat.DatabasePaths
import app.extensions.setValueRx
import com.google.firebase.database.ServerValue
import io.reactivex.Completable

/** Call records on the server. */
class CallRepository {

    /** Tells the other side of a one-to-one call that it ended (in its endedCalls queue). */
    fun endCall(callId: String, otherId: String, isIncoming: Boolean): Completable =
        DatabasePaths.endedCalls.child(otherId).child(callId).setValueRx(ServerValue.TIMESTAMP)

    /** Records that the current user declined the group's call. */
    fun declineGroupCall(callId: String, groupId: String): Completable =
        DatabasePaths.declinedGroupCalls.child(groupId).child(callId).child(AuthSession.getUid()!!)
            .setValueRx(ServerValue.TIMESTAMP)
}
