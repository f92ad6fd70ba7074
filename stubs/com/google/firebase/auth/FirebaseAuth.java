// Stand-in for Firebase Auth's phone sign-in (a sign-in service is not rebuilt here): codes are
// "sent" to the Android log, and only the code sent for a verification id signs in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The sign-in state of one {@link FirebaseApp}: the current user and the codes sent and not yet
 * used. A new app (each test's Application) starts signed out with no codes outstanding.
 */
public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Outstanding codes: verification id -> {phone number, code}; at most one per number. */
    private final Map<String, String[]> sent = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app);
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app, auth);
            }
            return auth;
        }
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only for a phone credential whose code is the one sent for its verification id
     * (each code signs in once); otherwise fails with {@link FirebaseAuthInvalidCredentialsException}.
     * The returned task is already complete.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return invalid("ERROR_INVALID_CREDENTIAL", "Only phone credentials are accepted.");
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String number;
        synchronized (sent) {
            String[] entry = sent.get(phone.verificationId);
            if (entry == null) {
                return invalid("ERROR_INVALID_VERIFICATION_ID",
                        "The verification id is unknown, used or replaced by a newer code.");
            }
            if (!entry[1].equals(phone.getSmsCode())) {
                return invalid("ERROR_INVALID_VERIFICATION_CODE",
                        "The verification code does not match the one sent.");
            }
            sent.remove(phone.verificationId);
            number = entry[0];
        }
        // The uid is a name-based UUID of "phone:" plus the number, written as hex without dashes,
        // so one number always gets the same 32-character uid; Firebase assigns uids on its
        // servers instead.
        String uid = UUID.nameUUIDFromBytes(("phone:" + number).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, number);
        // Only this field changes: the stub has no auth-state listeners to tell, unlike
        // FirebaseAuth.addAuthStateListener in Firebase.
        currentUser = user;
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public void signOut() {
        currentUser = null;
    }

    /** Makes a new code and verification id for the number; earlier codes for it stop working. */
    String[] issueCode(String number) {
        String id = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        synchronized (sent) {
            sent.values().removeIf(entry -> entry[0].equals(number));
            sent.put(id, new String[] {number, code});
        }
        return new String[] {id, code};
    }

    private static Task<AuthResult> invalid(String errorCode, String message) {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(errorCode, message));
    }
}
