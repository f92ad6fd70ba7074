/*
 * Adapts Firebase Realtime Database listening and writing to RxJava. observeChildEvent attaches a
 * ChildEventListener on subscribe, emits each added child as a ChildEvent, turns a cancelled
 * listener into an error and detaches on dispose; setValueCompletable passes the write on to
 * setValueRx.
 */
@file:JvmName("FirebaseExtensions")

package extensions

import app.extensions.setValueRx
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import io.reactivex.Completable
import io.reactivex.Observable

/** A child that appeared under an observed location. */
class ChildEvent(val value: DataSnapshot, val previousChildName: String?)

/** Each child under the location, the ones there now and those added later, until disposed. */
fun DatabaseReference.observeChildEvent(): Observable<ChildEvent> = Observable.create { emitter ->
    val listener = object : ChildEventListener {
        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) =
            emitter.onNext(ChildEvent(snapshot, previousChildName))

        // Changes, removals and moves emit nothing, so subscribers never learn that a child
        // changed or left.
        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
        override fun onChildRemoved(snapshot: DataSnapshot) {}
        override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
        override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
    }
    addChildEventListener(listener)
    /**
     * Without this the listener would stay attached to the reference after the subscription is
     * disposed.
     */
    emitter.setCancellable { removeEventListener(listener) }
}

/** The snapshot's children as a map of key to value. */
fun DataSnapshot.toMap(): Map<String, Any?> = children.associate { (it.key ?: "") to it.value }

fun DatabaseReference.setValueCompletable(value: Any?): Completable = setValueRx(value)
