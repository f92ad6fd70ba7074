/*
 * Gives Java callers static RxJava reads of a Query. observeSingleValueEvent reads once and treats
 * an empty location as no value. snapshotAtRefExists builds on it: a Maybe that completes empty
 * becomes false, and one that emits a snapshot becomes true. A cancelled read fails both with the
 * DatabaseError's exception.
 */
package app.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.Maybe
import io.reactivex.Single

object RxFirebase {
    /** Reads the location once: emits its snapshot when it holds a value, else completes empty. */
    @JvmStatic
    fun observeSingleValueEvent(query: Query): Maybe<DataSnapshot> = Maybe.create { emitter ->
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) emitter.onSuccess(snapshot) else emitter.onComplete()
            }

            override fun onCancelled(error: DatabaseError) {
                emitter.onError(error.toException())
            }
        })
    }

    /** Whether anything is stored at the location. */
    @JvmStatic
    fun snapshotAtRefExists(query: Query): Single<Boolean> = observeSingleValueEvent(query).isEmpty.map { !it }
}
