package app.status

import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.firebase.RxFirebase
import com.info.mymessenger.model.realms.User
import io.reactivex.Observable

/** Users' profiles read from the server by uid. */
object UserByIdsDataSource {
    /**
     * The users stored at users/{uid} for the ids, in their order; ids without a profile are left
     * out. A user stored here is given as stored, so saving it keeps it as it is (a contact stays one).
     */
    fun getUsersByIds(ids: List<String>): Observable<MutableList<User>> =
        Observable.fromIterable(ids)
            .concatMapMaybe { RxFirebase.observeSingleValueEvent(DatabasePaths.usersRef.child(it)) }
            .map { snapshot ->
                ChatRepository.getInstance().findUser(snapshot.key)
                    ?: snapshot.getValue(User::class.java)!!.apply { uid = snapshot.key }
            }
            .toList()
            .toObservable()
}
