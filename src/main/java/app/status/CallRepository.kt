/*
 * Writes and watches the records that let two devices, or a group's members, signal each other
 * about a call through the realtime database. Each signalling method writes a server timestamp, or
 * a state number, under a per-user or per-group path. The other side learns of it by listening, as
 * listenForEndingCall does for the current user's endedCalls entry. Methods that return a
 * Completable write nothing until subscribed, while markCallOngoing and markGroupCallOngoing write
 * at once and report no outcome.
 */
package app.status

import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.extensions.setValueRx
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.info.mymessenger.model.realms.FireCall
import io.reactivex.Completable
import io.reactivex.Observable

/** Call records on the server. */
class CallRepository {

    /** Tells the other side of a one-to-one call that it ended (in its endedCalls queue). */
    fun endCall(callId: String, otherId: String, isIncoming: Boolean): Completable =
        DatabasePaths.endedCalls.child(otherId).child(callId).setValueRx(ServerValue.TIMESTAMP)

    /** Records that the current user declined the group's call. */
    fun declineGroupCall(callId: String, groupId: String): Completable =
        DatabasePaths.declinedGroupCalls.child(groupId).child(callId).child(AuthSession.getUid()!!)
            .setValueRx(ServerValue.TIMESTAMP)

    /** Puts the new call in the callee's calls queue. */
    fun saveOutgoingCallOnFirebase(call: FireCall, uid: String): Completable =
        DatabasePaths.userCalls.child(uid).child(call.callId).setValueRx(call.toMap())

    /** Puts the new group call in the calls queue of each other member of the group. */
    fun saveOutgoingGroupCallOnFirebase(call: FireCall, groupId: String): Completable {
        // A group that is not stored locally, or is stored without members, gives an empty list;
        // then no one is called and the merged Completable completes at once.
        val members = ChatRepository.getInstance().findUser(groupId)?.group?.users.orEmpty()
        // The caller is filtered out so it does not ring itself. merge subscribes to every
        // member's write at once and fails as soon as one of them fails.
        return Completable.merge(members.map { it.uid }.filter { it != AuthSession.getUid() }
            .map { saveOutgoingCallOnFirebase(call, it) })
    }

    /** Tells the caller (uid) that the call was answered (in its answeredCalls queue). */
    fun markCallOngoing(callId: String, uid: String, isIncoming: Boolean) {
        DatabasePaths.answeredCalls.child(uid).child(callId).setValue(ServerValue.TIMESTAMP)
    }

    /** Marks the current user as in the group's call (state 1). */
    fun markGroupCallOngoing(callId: String, groupId: String) {
        DatabasePaths.groupUserStates.child(groupId).child(AuthSession.getUid()!!).setValue(1)
    }

    /**
     * The current user's record of the call in endedCalls, each time it changes until disposed:
     * it exists once the other side (uid) ended the call.
     */
    fun listenForEndingCall(callId: String, uid: String, isIncoming: Boolean): Observable<DataSnapshot> =
        Observable.create { emitter ->
            val ref = DatabasePaths.endedCalls.child(AuthSession.getUid()!!).child(callId)
            // The listener fires once right away with the current value, which is an empty
            // snapshot while the call has not ended, and again on each change. Subscribers
            // therefore need to check snapshot.exists().
            val listener = ref.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) = emitter.onNext(snapshot)
                override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
            })
            // Removing the listener on dispose stops the database from calling into the emitter of
            // a finished subscription.
            emitter.setCancellable { ref.removeEventListener(listener) }
        }
}
