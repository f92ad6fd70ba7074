/*
 * Adapts Play Services Tasks and Realtime Database reads to RxJava. Database writes go through
 * toCompletable, which completes on success and otherwise fails with the task's exception, or with
 * an IllegalStateException when there is none, as with a cancelled task. Storage calls go through
 * toSingle, which emits the task's result. The read helper emits one snapshot and then completes,
 * so callers can apply firstOrError.
 */
package app.extensions

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

/** Completes when the task succeeds; fails with its exception. */
fun Task<*>.toCompletable(): Completable = Completable.create { emitter ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) emitter.onComplete()
        else emitter.onError(task.exception ?: IllegalStateException("task failed"))
    }
}

/**
 * setValue runs as soon as this is called, before anyone subscribes; a listener added to a Task
 * that has already finished still fires, so a late subscriber still gets the outcome. Writing null
 * removes the node.
 */
fun DatabaseReference.setValueRx(value: Any?): Completable = setValue(value).toCompletable()

/**
 * All the keys are written in one update, so either every child changes or none does.
 */
fun DatabaseReference.updateChildrenRx(values: Map<String, Any?>): Completable = updateChildren(values).toCompletable()

/** Reads the location once and emits its snapshot, also when nothing is stored there. */
fun Query.observeSingleValueEvent(): Observable<DataSnapshot> = Observable.create { emitter ->
    addListenerForSingleValueEvent(object : ValueEventListener {
        // Emits even when the snapshot does not exist, unlike the Maybe in RxFirebase; onNext
        // followed by onComplete gives exactly one item.
        override fun onDataChange(snapshot: DataSnapshot) {
            emitter.onNext(snapshot)
            emitter.onComplete()
        }

        override fun onCancelled(error: DatabaseError) {
            emitter.onError(error.toException())
        }
    })
}

/**
 * Like the write helpers, putFile starts when this is called; the upload's snapshot is the emitted
 * value.
 */
fun StorageReference.putFileRx(uri: Uri): Single<UploadTask.TaskSnapshot> = putFile(uri).toSingle()

/** Fails when no file is stored at this reference. */
fun StorageReference.getDownloadUrlRx(): Single<Uri> = downloadUrl.toSingle()

/** Copies the stored file into file; fails when no file is stored at this reference. */
fun StorageReference.getFileRx(file: File): Single<FileDownloadTask.TaskSnapshot> = getFile(file).toSingle()

/** Emits the task's result when it succeeds; fails with its exception. */
private fun <T : Any> Task<T>.toSingle(): Single<T> = Single.create { emitter ->
    addOnSuccessListener { emitter.onSuccess(it) }
    // The task's exception is passed on unchanged.
    addOnFailureListener { emitter.onError(it) }
}
