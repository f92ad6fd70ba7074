package app.status

import app.chat.AppPrefs
import com.google.firebase.auth.FirebaseAuth

/** The signed-in user's session with the server. */
class AuthSession {
    companion object Session {
        /** The signed-in user's uid, or null when signed out. */
        @JvmStatic
        fun getUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

        /** Numbers that contact sync skips: the user's own. */
        @JvmStatic
        fun isDeniedPhone(phone: String): Boolean = phone == AppPrefs.getPhoneNumber()
    }
}
