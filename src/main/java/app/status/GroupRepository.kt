/*
 * Keeps a group's local copy in step with the realtime database and carries out membership changes
 * there. Reads go through read, a one-shot listener wrapped in a Single. readGroup fetches info
 * and then members, and fetchAndCreateGroup or updateGroup turn that pair into local Group and
 * User rows, fetching any member profiles not yet stored. Each membership change writes the server
 * first; only after that write completes does it update the local store and send an event message.
 * Every method is lazy: nothing happens until its result is subscribed.
 */
package app.status

import app.chat.AppPrefs
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.MessageFactory
import app.chat.MessageSender
import app.extensions.setValueRx
import app.extensions.updateChildrenRx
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

/**
 * Groups on the server, groups/{groupId}/info and /members, kept in step with the local ones. A
 * member an admin removes is put on groups/{groupId}/banned ({uid: true}), and an invite link
 * can't add them again.
 */
class GroupRepository {

    /**
     * Emits the node's value once. A missing node still succeeds, with a snapshot whose exists()
     * is false, so each caller decides what absence means.
     */
    private fun read(ref: DatabaseReference): Single<DataSnapshot> = Single.create { emitter ->
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onSuccess(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
    }

    /**
     * The two reads run in sequence, and members is read only after info succeeds; an error in
     * either fails the pair. Info is the first element of the pair and members the second.
     */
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
        // Members are stored as {uid: Boolean}. The keys are the member list, and a true value
        // marks an admin, as the tags below show.
        val uids = members.children.mapNotNull { it.key }
        // Only members who are neither the current user nor stored locally are fetched. fetchUsers
        // drops uids with no server profile, so such a member is also missing from setUsers below.
        fetchUsers(uids.filter { it != myUid && repository.findUser(it) == null }).map {
            val group = Group()
            group.groupId = groupId
            // A group the current user no longer belongs to is still created, but inactive.
            group.isActive = uids.contains(myUid)
            // isMuted mirrors the onlyAdminsCanPost flag, and is false when that flag is missing
            // or is not a Boolean.
            group.isMuted = info.child("onlyAdminsCanPost").getValue(Boolean::class.java) == true
            // The current user comes from AppPrefs rather than the store. Any other uid that
            // findUser can't resolve is dropped by mapNotNull.
            group.setUsers(uids.mapNotNull { uid -> if (uid == myUid) AppPrefs.getCurrentUser() else repository.findUser(uid) })
            group.tags = RealmList<String>().apply {
                // tags holds the uids of admins: members {a: true, b: false} give [a].
                addAll(members.children.filter { it.getValue(Boolean::class.java) == true }.mapNotNull { it.key })
            }
            val user = groupUser(groupId, info)
            user.isStoredInContacts = true
            user.group = group
            // The group user is saved first and then looked up again with findUser, so the chat is
            // added for, and the Single emits, the stored object rather than the one built here.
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
        // A group missing locally, or a stored user with no group, takes the full creation path.
        // In that case the emitted list holds only the group's user, not its members.
        val update = if (ChatRepository.getInstance().findUser(groupId)?.group == null) {
            fetchAndCreateGroup(groupId).map { listOf(it) }
        } else readGroup(groupId).flatMap { (info, members) ->
            val unknown = ChatRepository.getInstance().syncGroupFromSnapshot(groupId, info, members) ?: emptyList()
            // Each fetched user is added as a member after its profile is saved. Uids with no
            // server profile are skipped and never added.
            fetchUsers(unknown).map { users ->
                users.forEach { ChatRepository.getInstance().addGroupMember(groupId, it) }
                users
            }
        }
        // The event becomes a row of the group's chat (type 9999, "who,type,whom").
        return update.doOnSuccess { if (event != null) eventMessage(groupId, event.contextStart, event.eventType, event.contextEnd, event.timestamp) }
    }

    /** Stores the group event in the group's chat, at its time (0: now); returns it, for sending. */
    private fun eventMessage(groupId: String, who: String, type: Int, whom: String, time: Long = 0) =
        MessageFactory.MessageBuilder(ChatRepository.getInstance().findUser(groupId), 9999).setText("$who,$type,$whom").timestamp(time).build()

    /** Stores the current user's change to the group and sends it to the group's other members. */
    private fun sendEvent(groupId: String, type: Int, whom: String) =
        MessageSender.sendMessage(eventMessage(groupId, AuthSession.getUid()!!, type, whom), null, null)

    /** The group's user (not stored) with the server's name and photo. */
    private fun groupUser(groupId: String, info: DataSnapshot) = User().apply {
        uid = groupId
        userName = info.child("name").getValue(String::class.java)
        // A missing photo becomes an empty string, while a missing name stays null.
        thumbImg = info.child("thumbImg").getValue(String::class.java) ?: ""
        isGroupBool = true
    }

    /** Removes the member from the group and bans them from it, on the server; and here. */
    fun removeMember(groupId: String, uid: String): Completable =
        DatabasePaths.groupsRef.child(groupId).updateChildrenRx(mapOf("members/$uid" to null, "banned/$uid" to true))
            .doOnComplete { sendEvent(groupId, GroupEvent.REMOVED, uid) } // while the member is still here to receive it
            .doOnComplete { ChatRepository.getInstance().removeGroupMember(groupId, uid) }

    /** The signed-in user leaves the group: removed on the server, the others told, and left here. */
    fun leaveGroup(groupId: String): Completable {
        // The uid is read once, so the server write, the event's sender and the local removal all
        // use the same user. With no signed-in user this throws before any Completable is built.
        val uid = AuthSession.getUid()!!
        // Writing null deletes the member's key. No banned entry is written here, unlike
        // removeMember, so the user can join again by invite.
        return DatabasePaths.groupsRef.child(groupId).child("members").child(uid).setValueRx(null)
            .doOnComplete { sendEvent(groupId, GroupEvent.LEFT, uid) }
            .doOnComplete { ChatRepository.getInstance().leaveGroup(groupId) }
    }

    /**
     * The check before the user joins the group by an invite: emits true when the user is banned
     * from it, and the join is refused.
     */
    fun isBanned(groupId: String, uid: String): Single<Boolean> =
        read(DatabasePaths.groupsRef.child(groupId).child("banned").child(uid)).map { it.getValue(Boolean::class.java) == true }

    /** The group as an invite shows it (its user, not stored) and its number of members. */
    fun fetchMembership(groupId: String): Single<Pair<User, Int>> = readGroup(groupId).map { (info, members) ->
        if (!info.exists()) throw NoSuchElementException("No group $groupId")
        // Admins and plain members both count, since both are keys under members. A group with
        // info but no members node counts 0.
        groupUser(groupId, info) to members.childrenCount.toInt()
    }

    /**
     * Joins the signed-in user to the group as a member (not an admin) on the server, then creates
     * the group here. Refused (an error) when the user is banned from it or is a member already.
     */
    fun acceptInvite(groupId: String): Completable {
        val uid = AuthSession.getUid()!!
        val member = DatabasePaths.groupsRef.child(groupId).child("members").child(uid)
        // The ban check and the membership read are zipped together. If either check fails, it
        // throws IllegalStateException and nothing is written. A passing join writes false, which
        // marks a plain member because only true counts as admin in tags.
        return isBanned(groupId, uid).zipWith(read(member)) { banned, snapshot ->
            check(!banned) { "Banned from group $groupId" }
            check(!snapshot.exists()) { "Already a member of group $groupId" }
        }.flatMapCompletable { member.setValueRx(false) }
            .andThen(fetchAndCreateGroup(groupId).ignoreElement())
            .doOnComplete { sendEvent(groupId, GroupEvent.ADDED, uid) }
    }

    /** Makes the member an admin of the group, or not, on the server and here. */
    fun setAdmin(groupId: String, uid: String, admin: Boolean): Completable =
        DatabasePaths.groupsRef.child(groupId).child("members").child(uid).setValueRx(admin)
            .doOnComplete { ChatRepository.getInstance().setGroupAdmin(groupId, uid, admin) }
            .doOnComplete { sendEvent(groupId, if (admin) GroupEvent.ADMIN else GroupEvent.DISMISSED, uid) }

    /** Applies a pending group update, then drops it. */
    fun observeGroup(groupId: String, event: GroupEvent?): Completable = updateGroup(groupId, event)
        .doOnSuccess { ChatRepository.getInstance().deletePendingChatUpdate(groupId) }
        .ignoreElement()

    /** Refreshes a contact's profile from the server, then drops the pending entry. */
    fun observeChat(chatId: String): Completable = read(DatabasePaths.usersRef.child(chatId))
        .doOnSuccess { snapshot ->
            val repository = ChatRepository.getInstance()
            val local = repository.findUser(chatId)
            val server = snapshot.getValue(User::class.java)
            // Only a user already stored locally is refreshed; an unknown user or a missing
            // profile is ignored, and the pending entry is still deleted. The local name and
            // contact flag are passed back in so the copy keeps them.
            if (local != null && server != null) {
                repository.copyUserFields(server, local, local.userName, local.isStoredInContacts)
            }
            repository.deletePendingChatUpdate(chatId)
        }
        .ignoreElement()
}
