package app.status

import android.content.Context
import android.net.Uri
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.StatusCreator
import app.chat.ToastUtils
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
import java.io.File
import ye.b_2
import ye.q_2
import ye.w_2

class StatusRepository {
    /**
     * Ids of video statuses whose download is in progress, so the same id is not fetched twice at
     * once.
     */
    private val downloadingIds = mutableListOf<String>()

    fun getStatusSeenBy(statusId: String): q_2<Pair<String, MutableList<UserPresence>>> {
        return DatabasePaths.statusSeenUidsRef
            .child(AuthSession.uid)
            .child(statusId)
            .observeSingleValueEvent()
            .j { snapshot ->
                if (snapshot.hasChildren())
                    UserByIdsDataSource.getUsersByIds(snapshot.children.map { it.key }.filterNotNull())
                        .D { snapshot to it }
                else
                    q_2.o<Pair<DataSnapshot, MutableList<User>>>()
            }
            .D { (snapshot, users) ->
                val usersList = mutableListOf<UserPresence>()
                // Seen entries are keyed by viewer uid; an entry whose uid is not among the
                // fetched users is dropped from the list.
                snapshot.children.forEach { userSnapshot ->
                    val userId = userSnapshot.key ?: ""
                    // A missing or non-Long seenAt yields 0 rather than failing the whole list.
                    val timestamp = userSnapshot.child("seenAt").value as? Long ?: 0
                    users.find {
                        it.uid == userId
                    }?.also { user ->
                        usersList.add(UserPresence(user, timestamp))
                    }
                }
                statusId to usersList
            }
            .m {
                ChatRepository.getInstance().markStatusSeenBy(it.first, it.second)
            }
    }

    fun markStatusSeen(uid: String, statusId: String): b_2 {
        // ServerValue.TIMESTAMP is filled in by the Firebase server, so seenAt does not depend on
        // the viewer's device clock.
        val seenStatus = mapOf(
            "uid" to AuthSession.uid,
            "seenAt" to ServerValue.TIMESTAMP
        )
        // Written under the owner's uid, then the status id, then the viewer's uid, which is the
        // layout getStatusSeenBy reads back for the signed-in user.
        return DatabasePaths.statusSeenUidsRef
            .child(uid)
            .child(statusId)
            .child(AuthSession.uid)
            .setValueRx(seenStatus)
            .j {
                ChatRepository.getInstance().setStatusSeenSent(statusId)
            }
    }

    fun uploadStatus(
        filePath: String, statusType: Int,
        isVideoStatus: Boolean, context: Context
    ): w_2<Status> {
        val fileId = ToastUtils.getFileName(filePath)
        val status = if (isVideoStatus) StatusCreator.createVideoStatus(filePath) else StatusCreator.createImageStatus(filePath)
        // 8888 is the storage type used for status files
        return AuthSession.getRef(8888, fileId)
            .putFileRx(Uri.fromFile(File(filePath)))
            .h {
                // A video status keeps the storage path as its content, which downloadVideoStatus
                // later resolves through storageRef; an image status keeps the public download
                // URL.
                if (isVideoStatus) {
                    status.content = it.storage.path
                    DatabasePaths.getMyStatusRef(statusType)
                        .child(status.statusId)
                        .updateChildrenRx(status.toMap() as Map<String, Any>)
                        .u { }
                        .l { status }
                } else
                    it.storage.getDownloadUrlRx()
                        .k { downloadUrl ->
                            status.content = downloadUrl.toString()
                            DatabasePaths.getMyStatusRef(statusType)
                                .child(status.statusId)
                                .updateChildrenRx(status.toMap() as Map<String, Any>)
                                .u { }
                                .l { status }
                        }
            }
            .e {
                ChatRepository.getInstance().saveStatus(AuthSession.uid, status, context)
                DeleteStatusJob.schedule(status.userId, status.statusId)
            }
    }

    fun uploadTextStatus(
        textStatus: TextStatus,
        context: Context
    ): b_2 {
        val status = StatusCreator.createTextStatus(textStatus)
        // 3 is the text status type
        return DatabasePaths.getMyStatusRef(3)
            .child(status.statusId)
            .updateChildrenRx(status.toMap() as MutableMap<String, Any>)
            .j {
                ChatRepository.getInstance().saveStatus(AuthSession.uid, status, context)
                DeleteStatusJob.schedule(status.userId, status.statusId)
            }
    }

    /**
     * Setting the value to null removes the status node from the database.
     */
    fun deleteStatus2(statusId: String, statusType: Int): b_2 {
        return DatabasePaths.getMyStatusRef(statusType)
            .child(statusId)
            .setValueRx(null)
            .j {
                ChatRepository.getInstance().deleteStatus(AuthSession.uid, statusId)
            }
    }

    fun deleteStatuses(statuses: List<Status>): b_2 {
        return q_2.z(statuses)
            .w {
                // Each status carries its own type because status nodes are stored per type.
                deleteStatus2(it.statusId, it.type)
            }
    }

    fun downloadVideoStatus(id: String, url: String, file: File): w_2<String> {
        // A repeated request for an id that is still in the list fails with "already downloading".
        return if (downloadingIds.contains(id)) w_2.f(Throwable("already downloading"))
        else {
            downloadingIds.add(id)
            DatabasePaths.storageRef.child(url)
                .getFileRx(file)
                .l { file.path }
                .e {
                    ChatRepository.getInstance().setLocalPathForVideoStatus(id, file.path)
                }
                .d { downloadingIds.remove(id) }
        }
    }
}
