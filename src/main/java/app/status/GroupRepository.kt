package app.status

import app.chat.AppPrefs
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.extensions.setValueRx
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.info.mymessenger.model.realms.Group
import com.info.mymessenger.model.realms.GroupEvent
import com.info.mymessenger.model.realms.User
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.realm.RealmList

/** Groups on the server, groups/{groupId}/info and /members, kept in step with the local ones. */
class GroupRepository {

    private fun read(ref: DatabaseReference): Single<DataSnapshot> = Single.create { emitter ->
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onSuccess(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
    }

    private fun readGroup(groupId: String): Single<Pair<DataSnapshot, DataSnapshot>> {
        val groupRef = DatabasePaths.groupsRef.child(groupId)
        return read(groupRef.child("info")).flatMap { info -> read(groupRef.child("members")).map { info to it } }
    }

    /** The users the server has for these uids, saved locally. */
    private fun fetchUsers(uids: List<String>): Single<List<User>> =
        Observable.fromIterable(uids)
            .concatMapSingle { uid -> read(DatabasePaths.usersRef.child(uid)).map { uid to it } }
            .filter { (_, snapshot) -> snapshot.exists() }
            .map { (uid, snapshot) -> snapshot.getValue(User::class.java)!!.also { it.uid = uid } }
            .toList()
            .map { users -> users.map { ChatRepository.getInstance().run { saveObject(it); findUser(it.uid) } } }

    /** Creates the group locally from the server, with its members and admins; emits its user. */
    fun fetchAndCreateGroup(groupId: String): Single<User> = readGroup(groupId).flatMap { (info, members) ->
        val repository = ChatRepository.getInstance()
        val myUid = AuthSession.getUid()
        val uids = members.children.mapNotNull { it.key }
        fetchUsers(uids.filter { it != myUid && repository.findUser(it) == null }).map {
            val group = Group()
            group.groupId = groupId
            group.isActive = uids.contains(myUid)
            group.isMuted = info.child("onlyAdminsCanPost").getValue(Boolean::class.java) == true
            group.setUsers(uids.mapNotNull { uid -> if (uid == myUid) AppPrefs.getCurrentUser() else repository.findUser(uid) })
            group.tags = RealmList<String>().apply {
                addAll(members.children.filter { it.getValue(Boolean::class.java) == true }.mapNotNull { it.key })
            }
            val user = User()
            user.uid = groupId
            user.userName = info.child("name").getValue(String::class.java)
            user.thumbImg = info.child("thumbImg").getValue(String::class.java) ?: ""
            user.isGroupBool = true
            user.isStoredInContacts = true
            user.group = group
            repository.saveObject(user)
            repository.addUserChat(repository.findUser(groupId))
            repository.findUser(groupId)
        }
    }

    /**
     * Applies the server's group to the local one (creating it when it is not stored yet); emits
     * the members that were fetched from the server on the way.
     */
    fun updateGroup(groupId: String, event: GroupEvent?): Single<List<User>> {
        if (ChatRepository.getInstance().findUser(groupId)?.group == null) {
            return fetchAndCreateGroup(groupId).map { listOf(it) }
        }
        return readGroup(groupId).flatMap { (info, members) ->
            val unknown = ChatRepository.getInstance().syncGroupFromSnapshot(groupId, info, members) ?: emptyList()
            fetchUsers(unknown).map { users ->
                users.forEach { ChatRepository.getInstance().addGroupMember(groupId, it) }
                users
            }
        }
    }

    /** Removes the member from the group, on the server and here. */
    fun removeMember(groupId: String, uid: String): Completable =
        DatabasePaths.groupsRef.child(groupId).child("members").child(uid).setValueRx(null)
            .doOnComplete { ChatRepository.getInstance().removeGroupMember(groupId, uid) }

    /** Makes the member an admin of the group, or not, on the server and here. */
    fun setAdmin(groupId: String, uid: String, admin: Boolean): Completable =
        DatabasePaths.groupsRef.child(groupId).child("members").child(uid).setValueRx(admin)
            .doOnComplete { ChatRepository.getInstance().setGroupMember(groupId, uid, admin) }

    /** Applies a pending group update, then drops it. */
    fun observeGroup(groupId: String, event: GroupEvent?): Completable = updateGroup(groupId, event)
        .doOnSuccess { ChatRepository.getInstance().deleteGroupInfo(groupId) }
        .ignoreElement()

    /** Refreshes a contact's profile from the server, then drops the pending entry. */
    fun observeChat(chatId: String): Completable = read(DatabasePaths.usersRef.child(chatId))
        .doOnSuccess { snapshot ->
            val repository = ChatRepository.getInstance()
            val local = repository.findUser(chatId)
            val server = snapshot.getValue(User::class.java)
            if (local != null && server != null) {
                repository.copyUserFields(server, local, local.userName, local.isStoredInContacts)
            }
            repository.deleteGroupInfo(chatId)
        }
        .ignoreElement()
}
