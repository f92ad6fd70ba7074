/*
 * Carries out the signed-in user's server calls as RxJava types: presence, message and voice
 * receipts, blocking, typing state, profile photo, name and status text, and reading other users.
 * Paths come from DatabasePaths and the uid comes from the companion's getUid(), whose !! makes a
 * call throw NullPointerException when no one is signed in. In the Rx methods, local follow-ups
 * such as AppPrefs changes, ChatRepository rows and dropped pending updates sit in doOnComplete or
 * map, so they run only after the server call succeeds. Reads chain the one-shot
 * observeSingleValueEvent with firstOrError, which always yields the snapshot, present or not, so
 * each method decides what a missing value means. setTypingState writes typingStat/{chatId}/{uid},
 * the same layout ChatListFragment reads. updateBlockStatus writes null to unblock, which removes
 * the node instead of storing false.
 */
package app.status

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import app.chat.AppPrefs
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.ImageUtils
import app.chat.ServiceStarter
import app.extensions.getFileRx
import app.extensions.observeSingleValueEvent
import app.extensions.putFileRx
import app.extensions.setValueRx
import app.extensions.updateChildrenRx
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.StorageReference
import com.info.mymessenger.model.realms.Tag
import com.info.mymessenger.model.realms.User
import io.reactivex.Completable
import io.reactivex.Single
import media.ImageItem
import results.ProfileUploadResult
import state.ConnectionState
import java.io.File

/** The signed-in user's session with the server. */
class AuthSession {

    /** Marks the user online on the server. */
    fun setOnline(): Completable = DatabasePaths.presenceRef.child(getUid()!!).setValueRx("Online")
        .doOnComplete { AppPrefs.setConnectionState(ConnectionState.ONLINE) }

    /** Marks the user offline on the server, last seen now. */
    fun setOffline(): Completable = DatabasePaths.presenceRef.child(getUid()!!).setValueRx(ServerValue.TIMESTAMP)
        .doOnComplete { AppPrefs.setConnectionState(ConnectionState.OFFLINE) }

    /**
     * Reports a message as delivered (2) or read (3) by the user with uid myUid; the pending
     * update kept for it is dropped once sent.
     */
    fun updateMessageState(myUid: String, messageId: String, state: Int, voiceUpdate: Boolean): Completable =
        DatabasePaths.messageStates.child(messageId).child(myUid).setValueRx(state)
            .doOnComplete { ChatRepository.getInstance().deletePendingStateUpdate(messageId) }

    /** Reports a voice message as heard by the user with uid myUid. */
    fun updateVoiceMessageState(myUid: String, messageId: String): Completable =
        DatabasePaths.voiceMessageStates.child(messageId).child(myUid).setValueRx(true)
            .doOnComplete { ChatRepository.getInstance().deletePendingVoiceSeenUpdate(messageId) }

    /** Blocks or unblocks, for the user with uid myUid, the user with uid otherUid. */
    fun updateBlockStatus(myUid: String, otherUid: String, blocked: Boolean): Completable =
        DatabasePaths.blockedUsers.child(myUid).child(otherUid).setValueRx(if (blocked) true else null)

    /**
     * Tells the other user or the group's members what the user is doing in their chat (0
     * nothing, 1 typing, 2 recording); a broadcast list has no one to tell.
     */
    fun setTypingState(chatId: String, state: Int, isGroup: Boolean, isBroadcast: Boolean): Completable =
        if (isBroadcast) Completable.complete()
        else DatabasePaths.typingStat.child(chatId).child(getUid()!!).setValueRx(state)

    /** Replying from a notification means the chat was read. */
    fun onReplySent(context: Context, chatId: String) = markStatusRead(context, chatId)

    /**
     * Marks the one-to-one chat's incoming messages read, and queues a read receipt for each (kept
     * as pending until sent); the chat then counts none unread.
     */
    fun markStatusRead(context: Context, chatId: String) {
        val repository = ChatRepository.getInstance()
        // Throws when signed out, before anything is written.
        val myUid = getUid()!!
        // toList() copies the unread query's results first, so the loop walks a fixed list while
        // saveObject writes to the same store. Messages of type 9999 are passed over and get
        // neither a Tag nor a receipt.
        for (message in repository.queryUnreadIncomingMessages(chatId).toList()) {
            if (message.type == 9999) continue
            repository.saveObject(Tag(message.messageIdValue, myUid, 3))
            // State 3 is the read value also used by updateMessageState. The service is started
            // once per message, so ten unread messages start it ten times.
            ServiceStarter.updateMessageState(context, message.messageIdValue, myUid, chatId, 3)
        }
        // Both calls run after the loop, so the query above saw every unread message before any
        // was marked.
        repository.markMessagesRead(chatId)
        repository.clearUnreadMessages(chatId)
    }

    /** Whether the user with this uid cannot be called: the server has no account for them. */
    fun isCallUnavailable(uid: String): Single<Boolean> =
        DatabasePaths.usersRef.child(uid).observeSingleValueEvent().firstOrError().map { !it.exists() }

    /** The server's user with this uid, stored here; fails when the server has none. */
    fun fetchUserByUid(uid: String): Single<User> =
        DatabasePaths.usersRef.child(uid).observeSingleValueEvent().firstOrError().map { snapshot ->
            val user = snapshot.getValue(User::class.java) ?: throw NoSuchElementException("No user $uid")
            // A snapshot's value holds only the node's children, not its key, so the uid is set
            // from the argument before storing.
            user.uid = uid
            // Returns the copy read back from the store after saving, not the parsed object; run
            // makes findUser's result the result of map.
            ChatRepository.getInstance().run { saveObject(user); findUser(uid) }
        }

    /**
     * The user's profile photo (users/{uid}/photo, a file in storage) as a local file, downloaded
     * again when the server's photo changed or the local copy is gone.
     */
    fun checkAndDownloadUserPhoto(user: User, context: Context): Single<ImageItem> {
        val uid = user.uid
        val known = user.photo
        val local = user.userLocalPhoto
        return DatabasePaths.usersRef.child(uid).child("photo").observeSingleValueEvent().firstOrError().flatMap { snapshot ->
            val photo = snapshot.getValue(String::class.java)
            // There are three cases. With no photo on the server, the call fails with
            // NoSuchElementException. With the same storage path as user.photo and the local file
            // still on disk, that file is reused without a download. Anything else (a new path, no
            // local path, or a deleted file) downloads to filesDir/photos/{uid}. With user.photo
            // "a.jpg" and the server now at "b.jpg", the file is fetched again.
            when {
                photo == null -> Single.error(NoSuchElementException("No photo for $uid"))
                photo == known && local != null && File(local).exists() -> Single.just(ImageItem(local))
                else -> File(context.filesDir, "photos/$uid").let { file ->
                    DatabasePaths.storageRef.child(photo).getFileRx(file).map {
                        // The store learns the new path and file only after the download succeeds,
                        // so a failed download leaves the stored entries untouched.
                        ChatRepository.getInstance().setUserPhoto(uid, photo, file.path, null)
                        ImageItem(file.path)
                    }
                }
            }
        }
    }

    /**
     * Uploads the photo file as the user's profile photo (users/{uid}/photo: its path in storage;
     * users/{uid}/thumbImg: a small copy as a data URL, as the rows load it), which is then the local
     * profile photo too.
     */
    fun uploadProfileImage(path: String): Single<ProfileUploadResult> {
        // The file keeps its own name under profile_images/{uid}, so uploading another file with
        // the same name replaces the stored one.
        val uid = getUid()!!
        val file = File(path)
        val ref = DatabasePaths.storageRef.child("profile_images").child(uid).child(file.name)
        // StorageReference.path starts with a slash. Removing it gives the form that
        // checkAndDownloadUserPhoto later passes to storageRef.child, so
        // "/profile_images/u1/me.jpg" becomes "profile_images/u1/me.jpg".
        val photo = ref.path.removePrefix("/")
        // The upload runs first, then photo and thumbImg are written in one updateChildren call,
        // and then the path is kept locally. A failed upload stops the chain before the user node
        // or AppPrefs change.
        return ref.putFileRx(Uri.fromFile(file))
            .flatMapCompletable {
                // The thumbnail is decoded from the local file only at this point, after the
                // upload has succeeded.
                DatabasePaths.usersRef.child(uid).updateChildrenRx(mapOf("photo" to photo, "thumbImg" to ImageUtils.encodeThumb(BitmapFactory.decodeFile(path))))
            }
            .toSingle {
                // AppPrefs keeps the local file path, while the result carries the storage path
                // written to the server.
                AppPrefs.setProfileImagePath(path)
                ProfileUploadResult(photo)
            }
    }

    /** Saves the user's name on the server (users/{uid}/userName). */
    fun updateUsername(name: String): Completable = DatabasePaths.usersRef.child(getUid()!!).child("userName").setValueRx(name)

    /** Saves the user's status text on the server (users/{uid}/status). */
    fun updateStatus(status: String): Completable = DatabasePaths.usersRef.child(getUid()!!).child("status").setValueRx(status)

    companion object Session {
        /** A new unique id, such as a call's. */
        @JvmStatic
        fun newId(): String = FirebaseDatabase.getInstance().reference.push().key!!

        /** The signed-in user's uid, or null when signed out. */
        @JvmStatic
        fun getUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

        /** Whether a user is signed in. */
        @JvmStatic
        fun isLoggedIn(): Boolean = getUid() != null

        /** Numbers that contact sync skips: the user's own, and those the database can't take as a key. */
        @JvmStatic
        fun isDeniedPhone(phone: String): Boolean =
            phone == AppPrefs.getPhoneNumber() || phone.any { it in ".#$[]/" || it < ' ' || it == '\u007f' }

        /**
         * The signed-in user's stored file of a type: status/{uid}/{fileId} for 8888 (status
         * files), media/{uid}/{fileId} for a sent message's file (its type).
         */
        @JvmStatic
        fun getRef(type: Int, fileId: String): StorageReference {
            // Only 8888 and the sender's types that carry a file (image 2, video 5, file 9, voice
            // 11, audio 13, as in MessageTypes) have a folder; any other type, such as a
            // receiver's copy, throws.
            val folder = when (type) {
                8888 -> "status"
                2, 5, 9, 11, 13 -> "media"
                else -> throw IllegalArgumentException("Unknown file type: $type")
            }
            // getRef(11, "v7") gives media/{uid}/v7, and getRef(8888, "s1") gives status/{uid}/s1.
            return DatabasePaths.storageRef.child(folder).child(getUid()!!).child(fileId)
        }

        /** Refreshes the user's thumbnail (users/{uid}/thumbImg) from the server; emits it. */
        @JvmStatic
        fun checkAndDownloadUserThumbImg(user: User): Single<String> {
            val uid = user.uid
            // Succeeds whenever the read returns, even when the server has no thumbnail.
            return DatabasePaths.usersRef.child(uid).child("thumbImg").observeSingleValueEvent().firstOrError().map { snapshot ->
                val repository = ChatRepository.getInstance()
                // The fallback order is the server's value, then the thumbnail the user already
                // held, then an empty string. A missing server value therefore rewrites the old
                // thumbnail rather than clearing it.
                val thumb = snapshot.getValue(String::class.java) ?: user.thumbImg ?: ""
                repository.setUserThumb(uid, thumb)
                // The fetch time is recorded on every answered read, whether or not the thumbnail
                // changed.
                repository.setUserLastFetch(uid, System.currentTimeMillis())
                thumb
            }
        }
    }
}
