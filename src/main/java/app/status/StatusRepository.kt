/*
 * Reads and writes statuses in Firebase Realtime Database and Storage through Rx wrappers, and
 * copies each remote change into the local store via ChatRepository once it succeeds. Media
 * uploads put the file in Storage first, then write the status record, then save it locally and
 * schedule its deletion job. Seen tracking writes under the owner's uid, and the owner reads those
 * entries back, joined with user records. The downloadingIds list is state shared across calls
 * that blocks a second download of the same video.
 */
package app.status

import android.content.Context
import android.net.Uri
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.StatusCreator
import app.extensions.getDownloadUrlRx
import app.extensions.getFileRx
import app.extensions.observeSingleValueEvent
import app.extensions.putFileRx
import app.extensions.setValueRx
import app.extensions.updateChildrenRx
import app.jobs.DeleteStatusJob
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.info.mymessenger.model.realms.Status
import com.info.mymessenger.model.realms.TextStatus
import com.info.mymessenger.model.realms.User
import com.info.mymessenger.model.realms.UserPresence
import helpers.ToastUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class StatusRepository {
    /**
     * Ids of videos being downloaded: added before the fetch starts and removed in doFinally on
     * success, error or dispose, so a repeat call for the same id fails at once.
     */
    private val downloadingIds = mutableListOf<String>()

    /**
     * Emits the viewers of one of the signed-in user's statuses with their seenAt times, after
     * storing them locally; with no viewers it completes empty, so the local update is skipped.
     */
    fun getStatusSeenBy(statusId: String): Observable<Pair<String, MutableList<UserPresence>>> {
        return DatabasePaths.statusSeenUidsRef
            .child(AuthSession.getUid())
            .child(statusId)
            .observeSingleValueEvent()
            .flatMap { snapshot ->
                if (snapshot.hasChildren())
                    UserByIdsDataSource.getUsersByIds(snapshot.children.map { it.key }.filterNotNull())
                        .map { snapshot to it }
                else
                    Observable.empty<Pair<DataSnapshot, MutableList<User>>>()
            }
            .map { (snapshot, users) ->
                val usersList = mutableListOf<UserPresence>()
                // Walking the snapshot keeps the database order of viewers and drops any id whose
                // user was not returned.
                snapshot.children.forEach { userSnapshot ->
                    val userId = userSnapshot.key ?: ""
                    // A missing or non-Long seenAt becomes 0.
                    val timestamp = userSnapshot.child("seenAt").value as? Long ?: 0
                    users.find {
                        it.uid == userId
                    }?.also { user ->
                        usersList.add(UserPresence(user, timestamp))
                    }
                }
                statusId to usersList
            }
            .doOnNext {
                ChatRepository.getInstance().markStatusSeenBy(it.first, it.second)
            }
    }

    fun markStatusSeen(uid: String, statusId: String): Completable {
        val seenStatus = mapOf(
            "uid" to AuthSession.getUid(),
            "seenAt" to ServerValue.TIMESTAMP
        )
        // Written under the owner's uid, then the status id, then the viewer's uid, which is the
        // layout getStatusSeenBy reads back for the signed-in user; then the number of viewers
        // goes to statusSeenCount/{owner}/{statusId}, the view count the owner's app reads.
        val seenUids = DatabasePaths.statusSeenUidsRef.child(uid).child(statusId)
        return seenUids.child(AuthSession.getUid())
            .setValueRx(seenStatus)
            .andThen(seenUids.observeSingleValueEvent().flatMapCompletable {
                // The count includes the entry just written, so two earlier viewers plus this one
                // gives 3; a repeat view by the same uid overwrites its own key and leaves the
                // count unchanged.
                DatabasePaths.statusSeenCountRef.child(uid).child(statusId).setValueRx(it.childrenCount)
            })
            .doOnComplete {
                ChatRepository.getInstance().markStatusSeenSent(statusId)
            }
    }

    fun uploadStatus(
        filePath: String, statusType: Int,
        isVideoStatus: Boolean, context: Context
    ): Single<Status> {
        val fileId = ToastUtils.getFileName(filePath)
        // The Status is built before the upload so its statusId is fixed for both the database key
        // and the deletion job.
        val status = if (isVideoStatus) StatusCreator.createVideoStatus(filePath) else StatusCreator.createImageStatus(filePath)
        // 8888 is the storage type used for status files
        return AuthSession.getRef(8888, fileId)
            .putFileRx(Uri.fromFile(File(filePath)))
            .flatMap {
                // Videos keep a storage path in content, the form downloadVideoStatus passes to
                // storageRef.child; images keep a download URL instead.
                if (isVideoStatus) {
                    status.content = it.storage.path
                    DatabasePaths.getMyStatusRef(statusType)
                        .child(status.statusId)
                        .updateChildrenRx(status.toMap())
                        .toSingle { status }
                } else
                    it.storage.getDownloadUrlRx()
                        .flatMap { downloadUrl ->
                            status.content = downloadUrl.toString()
                            DatabasePaths.getMyStatusRef(statusType)
                                .child(status.statusId)
                                .updateChildrenRx(status.toMap())
                                .toSingle { status }
                        }
            }
            .doOnSuccess {
                // Runs only after the database write succeeds, so a failed upload or write leaves
                // the local store and jobs untouched.
                ChatRepository.getInstance().saveStatus(AuthSession.getUid(), status, context)
                DeleteStatusJob.schedule(status.userId, status.statusId)
            }
    }

    fun uploadTextStatus(
        textStatus: TextStatus,
        context: Context
    ): Completable {
        val status = StatusCreator.createTextStatus(textStatus)
        // 3 is the text status type
        return DatabasePaths.getMyStatusRef(3)
            .child(status.statusId)
            .updateChildrenRx(status.toMap())
            .doOnComplete {
                ChatRepository.getInstance().saveStatus(AuthSession.getUid(), status, context)
                DeleteStatusJob.schedule(status.userId, status.statusId)
            }
    }

    fun deleteStatus(statusId: String, statusType: Int): Completable {
        // Writing null removes the status node; the local copy goes only once that succeeds.
        return DatabasePaths.getMyStatusRef(statusType)
            .child(statusId)
            .setValueRx(null)
            .doOnComplete {
                ChatRepository.getInstance().deleteStatus(AuthSession.getUid(), statusId)
            }
    }

    fun deleteStatuses(statuses: List<Status>): Completable {
        // Deletes run concurrently; the result completes when all finish and fails on the first
        // error, while deletes already done stay done.
        return Observable.fromIterable(statuses)
            .flatMapCompletable {
                deleteStatus(it.statusId, it.type)
            }
    }

    fun downloadVideoStatus(id: String, url: String, file: File): Single<String> {
        // The Throwable here is emitted without touching the list, so the running download's
        // doFinally still removes the id.
        return if (downloadingIds.contains(id)) Single.error(Throwable("already downloading"))
        else {
            downloadingIds.add(id)
            DatabasePaths.storageRef.child(url)
                .getFileRx(file)
                .map { file.path }
                .doOnSuccess {
                    ChatRepository.getInstance().setStatusLocalPath(id, file.path)
                }
                .doFinally { downloadingIds.remove(id) }
        }
    }
}
