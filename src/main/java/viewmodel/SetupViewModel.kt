/*
 * Backs the first-run setup screen with two LiveData outputs fed by Rx chains over Firebase.
 * loadProfile reads the stored photo path once and resolves it to a download URL. saveProfile
 * uploads an optional local photo, writes the profile fields and the phone-to-uid entry, then
 * records the result in AppPrefs. Every subscription goes into one CompositeDisposable, which
 * onCleared disposes. Results are delivered on the main thread because LiveData.setValue must run
 * there.
 */
package viewmodel

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chat.AppPrefs
import app.chat.DatabasePaths
import app.chat.ImageUtils
import app.chat.NetworkUtils
import app.extensions.getDownloadUrlRx
import app.extensions.putFileRx
import app.extensions.setValueRx
import app.extensions.updateChildrenRx
import app.firebase.RxFirebase
import app.status.AuthSession
import errors.NetworkException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/** First-run profile setup: the photo the server has for the user, and saving name and photo. */
class SetupViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    private val _setupResult = MutableLiveData<Pair<Boolean, Throwable?>>()
    private val _photoUrl = MutableLiveData<String?>()

    /** (true, null) once the profile is saved; (false, error) when saving failed. */
    val setupResult: LiveData<Pair<Boolean, Throwable?>> get() = _setupResult

    /** The download URL of the photo the server has for the user (a returning user), or null when there is none. */
    val photoUrl: LiveData<String?> get() = _photoUrl

    fun loadProfile() {
        // Without a signed-in user there is nothing to read, so the screen gets null at once.
        val uid = AuthSession.getUid() ?: return run { _photoUrl.value = null }
        // A missing or non-string photo value becomes "" and is filtered out. toSingle("") turns
        // that empty result into "", which the subscriber maps to null; any error also becomes
        // null.
        disposables.add(RxFirebase.observeSingleValueEvent(DatabasePaths.usersRef.child(uid).child("photo"))
            .map { (it.value as? String).orEmpty() }
            .filter { it.isNotEmpty() }
            .flatMapSingleElement { DatabasePaths.storageRef.child(it).getDownloadUrlRx() }
            .map { it.toString() }
            .toSingle("")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _photoUrl.value = it.ifEmpty { null } }, { _photoUrl.value = null }))
    }

    /**
     * Uploads the photo (when there is one), saves name, number, photo and its thumbnail under users/{uid} and
     * the number under uidByPhone (so contacts find the user), then marks setup complete.
     */
    fun saveProfile(photoPath: String?, name: String, context: Context) {
        val uid = AuthSession.getUid()
        when {
            // Both guards report through setupResult synchronously, before any network call.
            uid == null -> _setupResult.value = Pair(false, IllegalStateException("Not signed in"))
            !NetworkUtils.isConnected(context) -> _setupResult.value = Pair(false, NetworkException())
            else -> disposables.add(uploadPhoto(uid, photoPath)
                .flatMapCompletable { photo ->
                    val phone = AppPrefs.getPhoneNumber()
                    // photo and thumbImg are added only when there is a photo. updateChildren
                    // touches only the keys it is given, so saving without a photo leaves any
                    // photo already under users/{uid} in place.
                    val values = mutableMapOf<String, Any?>("userName" to name, "phone" to phone)
                    if (photo.isNotEmpty()) {
                        values["photo"] = photo
                        // The thumbnail is built from the local file. photo is non-empty only when
                        // photoPath was non-null, so photoPath is set here.
                        values["thumbImg"] = ImageUtils.encodeThumb(BitmapFactory.decodeFile(photoPath))
                    }
                    // The users/{uid} update must finish before the uidByPhone entry is set. If
                    // either fails, the AppPrefs writes are skipped and setupResult gets (false,
                    // error).
                    DatabasePaths.usersRef.child(uid).updateChildrenRx(values)
                        .andThen(DatabasePaths.uidByPhone.child(phone).setValueRx(uid))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AppPrefs.setUsername(name)
                    // Without a photo, the stored profile image path keeps its earlier value.
                    if (photoPath != null) AppPrefs.setProfileImagePath(photoPath)
                    AppPrefs.setSetupComplete(true)
                    _setupResult.value = Pair(true, null)
                }, { _setupResult.value = Pair(false, it) }))
        }
    }

    /** The photo's path in storage (as AuthSession.uploadProfileImage writes it), or "" without a photo. */
    private fun uploadPhoto(uid: String, photoPath: String?): Single<String> {
        if (photoPath == null) return Single.just("")
        val file = File(photoPath)
        val ref = DatabasePaths.storageRef.child("profile_images").child(uid).child(file.name)
        // ref.path starts with a slash, for example "/profile_images/u1/me.jpg", and the returned
        // value drops it: "profile_images/u1/me.jpg".
        return ref.putFileRx(Uri.fromFile(file)).map { ref.path.removePrefix("/") }
    }

    override fun onCleared() {
        // Disposing cancels pending Firebase work, so no result is posted after the ViewModel is
        // gone.
        disposables.dispose()
    }
}
