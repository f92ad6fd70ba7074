/*
 * Loads contacts' and the admin's recent statuses from Firebase into the local store, and clears
 * old server-side message data once. fetchStatuses runs two batches of parallel queries, media
 * first and then text, and passes each snapshot to addStatusesFromSnapshot. That method keeps
 * statuses addressed to this user's phone number or posted by the admin, and saves the ones not
 * yet stored. The kept ids then go to deleteOldStatuses. Observers learn of new data through the
 * statuses LiveData, which also relays activity results, while statusText carries the home-screen
 * search. lastFetchTime is written only after a full successful pass and throttles repeat fetches.
 */
package app.main

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.chat.AppPrefs
import app.chat.ChatRepository
import app.chat.DatabasePaths
import app.chat.TimeFormatter
import app.events.StatusEvent
import app.extensions.setValueRx
import app.firebase.RxFirebase
import app.log.StatusLogger
import app.status.AuthSession
import app.user.UserExistenceChecker
import app.ui.ViewUtils
import com.google.firebase.database.DataSnapshot
import com.info.mymessenger.model.realms.Status
import com.info.mymessenger.model.realms.TextStatus
import com.info.mymessenger.model.realms.User
import com.my_messenger.R
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class MainViewModel(context: Application) : BaseViewModel(context) {

    /**
     * Application context, used to look up the admin id string and for repository calls.
     */
    private val appContext = context
    private val chatRepository: ChatRepository = ChatRepository.getInstance()

    private val mutableStatusText = MutableLiveData<String>()
    val statusText: LiveData<String>
        get() = mutableStatusText

    private val mutableStatuses = MutableLiveData<StatusEvent>()
    val statuses: LiveData<StatusEvent>
        get() = mutableStatuses

    /**
     * Zero means no pass has finished yet, so the next fetchStatuses call always runs.
     */
    private var lastFetchTime: Long = 0

    /**
     * Fetches the statuses of the given users and of the admin, at most once every 15 seconds.
     */
    fun fetchStatuses(users: List<User>) {
        // For example, if a pass finished at 100000 ms, a call at 110000 ms sees 10000, which is
        // not over 15000, and does nothing; a call at 116000 ms runs.
        if (lastFetchTime == 0L || System.currentTimeMillis() - lastFetchTime > 15000L) {

            viewModelScope.launch {
                try {
                    // Collects ids from both the media and the text batches; this whole list is
                    // what deleteOldStatuses receives.
                    val statusIds = ArrayList<String>()
                    // Fetch all image and video statuses in parallel
                    fetchImageAndVideosStatuses(users, statusIds)
                    // Fetch all text statuses in parallel
                    fetchTextStatuses(users, statusIds)


                    // Reached only if both batches completed; any exception skips this call, the
                    // timestamp and the refresh, so the next call fetches again.
                    chatRepository.deleteOldStatuses(statusIds, appContext.applicationContext)
                    setLastFetchTime(System.currentTimeMillis())
                    publishStatuses()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun fetchImageAndVideosStatuses(contacts: List<User>?, statusIds: MutableList<String>) {
        // The query below keeps only children whose timestamp is at or after this cutoff.
        val timeBefore24Hours = TimeFormatter.getStatusCutoffTime()
        val deferredStatusFetches = mutableListOf<Deferred<DataSnapshot>>()
        // The async block only builds the queries; awaiting it guarantees the list holds one
        // Deferred per contact plus one for the admin before awaitAll runs.
        viewModelScope.async {
            contacts!!.forEach { contact ->
                val userStatusRef = DatabasePaths.statusRef.child(contact.uid)
                // Only statuses whose timestamp is at or after the cutoff (getStatusCutoffTime) are
                // returned.
                val ref = userStatusRef.orderByChild("timestamp").startAt(timeBefore24Hours.toDouble())
                deferredStatusFetches.add(ViewUtils.queryAsync(ref))
            }
            // Add fetch for admin statuses
            val userStatusRef = DatabasePaths.statusRef.child(appContext.getString(R.string.adminId))
            val ref = userStatusRef.orderByChild("timestamp").startAt(timeBefore24Hours.toDouble())
            deferredStatusFetches.add(ViewUtils.queryAsync(ref))

        }.await()
        // awaitAll waits for every query and fails if any one fails; the snapshots are then
        // processed in list order.
        deferredStatusFetches.awaitAll().forEach { dataSnapshot ->
            addStatusesFromSnapshot(dataSnapshot, statusIds)
        }
    }

    /**
     * Same scheme as fetchImageAndVideosStatuses, but run against textStatusRef.
     */
    private suspend fun fetchTextStatuses(contacts: List<User>?, statusIds: MutableList<String>) {
        val timeBefore24Hours = TimeFormatter.getStatusCutoffTime()
        val deferredStatusFetches = mutableListOf<Deferred<DataSnapshot>>()
        viewModelScope.async {
            contacts!!.forEach { contact ->
                val textStatusRef = DatabasePaths.textStatusRef.child(contact.uid)
                val ref = textStatusRef.orderByChild("timestamp").startAt(timeBefore24Hours.toDouble())
                deferredStatusFetches.add(ViewUtils.queryAsync(ref))
            }
            // Add fetch for admin statuses
            val textStatusRef = DatabasePaths.textStatusRef.child(appContext.getString(R.string.adminId))
            val ref = textStatusRef.orderByChild("timestamp").startAt(timeBefore24Hours.toDouble())
            deferredStatusFetches.add(ViewUtils.queryAsync(ref))
        }.await()

        deferredStatusFetches.awaitAll().forEach { dataSnapshot ->
            addStatusesFromSnapshot(dataSnapshot, statusIds)
        }
    }

    private fun addStatusesFromSnapshot(dataSnapshot: DataSnapshot, statusIds: MutableList<String>) {
        // A user with no matching statuses gives a snapshot whose value is null, which is skipped.
        if (dataSnapshot.value != null) {
            dataSnapshot.children.forEach {
                // Each child sits under the node named by its poster's uid, so the parent key is
                // that user's id.
                val contactId = it.ref.parent!!.key
                val statusId = it.key
                val status = it.getValue(Status::class.java)!!
                status.statusId = statusId
                status.userId = contactId

                // text status
                if (status.type == 3) {
                    // Type 3 children are read a second time as TextStatus and attached to the
                    // Status.
                    val textStatus = it.getValue(TextStatus::class.java)!!
                    textStatus.statusId = statusId!!
                    status.textStatus = textStatus
                }
                // A status is kept only when it lists this user's phone number or the admin posted
                // it; all others are neither recorded nor saved.
                if (status.phoneNumbers?.contains(AppPrefs.getPhoneNumber()) == true || status.userId == appContext.getString(R.string.adminId)) {
                    // Statuses already stored still get their id added here, so deleteOldStatuses
                    // treats them as current.
                    statusIds.add(statusId!!)
                    val foundStatus = chatRepository.findStatus(status.statusId)
                    // Only statuses not yet in the local store are saved and logged, so repeated
                    // fetches don't store them twice.
                    if (foundStatus == null) {
                        chatRepository.saveStatus(contactId, status, appContext)
                        StatusLogger.recordStatus(contactId, statusId)
                    }
                }
            }
        }
    }


    private fun publishStatuses() {
        // Sets the value directly, so this must run on the main thread; viewModelScope's
        // coroutines run there.
        mutableStatuses.value = StatusEvent.Refresh()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            mutableStatuses.value = StatusEvent.ActivityResult(requestCode, resultCode, data)
            // Handled at once by the status tab; a tab view made again later must not post it again.
            mutableStatuses.value = StatusEvent.Refresh()
        }
    }

    /** The search typed on the home screen, which its tabs filter by. */
    fun setStatusText(text: String) {
        mutableStatusText.value = text
    }

    fun setLastFetchTime(currentTime: Long) {
        lastFetchTime = currentTime
    }

    /**
     * A new checker is built on each call; the caller subscribes to the returned Single.
     */
    fun isUserExists(): Single<Boolean> {
        val userExistenceChecker = UserExistenceChecker(appContext)
        return userExistenceChecker.checkUserExists()
    }

    fun deleteOldMessages() {
        // The local flag is set only after the whole chain completes, so a failed run is tried
        // again on the next call.
        if (!AppPrefs.isDeletedOldMessagesFetched()) {
            val myUid = AuthSession.getUid()
            val deleteUserMessages = DatabasePaths.userMessages.child(myUid).setValueRx(null)
            val deleteDeletedMessages = DatabasePaths.deletedMessages.child(myUid).setValueRx(null)
            val deleteNewGroupsEvents = DatabasePaths.newGroups.child(myUid).setValueRx(null)

            val updateDeletedOldMessages =
                DatabasePaths.hasDeletedOldMessages.child(myUid).setValueRx(true)
            // Merges the three deletions so they run concurrently; the merged Completable
            // completes when all three have completed.
            val deleteQueues = Completable.merge(
                arrayListOf(
                    deleteUserMessages,
                    deleteDeletedMessages,
                    deleteNewGroupsEvents,
                )
            )

            // If the server flag already exists, the deletions are skipped, but the flag is still
            // written and the local flag set, so a cleanup already recorded on the server isn't
            // repeated.
            val deleteMessagesDisposable = RxFirebase.snapshotAtRefExists(DatabasePaths.hasDeletedOldMessages.child(myUid))
                .flatMapCompletable { selectCompletable(deleteQueues, it) }
                .andThen(updateDeletedOldMessages)
                .doOnComplete { markDeletedMessagesFetched() }
                // completion and errors are ignored
                .subscribe({ }, { })
            // Added to the base class's disposables so the subscription can be disposed together
            // with them.
            deleteMessagesDisposable.addTo(disposables)
        }
    }
    private fun selectCompletable(
        deleteAndUpdate: Completable,
        isExists: Boolean
    ): CompletableSource {
        // True means the server flag exists, so this completes at once instead of deleting.
        return if (isExists)
            Completable.complete()
        else deleteAndUpdate
    }

    private fun markDeletedMessagesFetched() = AppPrefs.setDeletedOldMessagesFetched(true)

    companion object {
    }
}
