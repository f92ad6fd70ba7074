/*
 * Reports, as a lazy Single, whether the signed-in user's node under users exists on the server;
 * the constructor's context is not kept.
 */
package app.user;

import android.content.Context;

import app.chat.DatabasePaths;
import app.firebase.RxFirebase;
import app.status.AuthSession;
import io.reactivex.Single;

/** Whether the signed-in user still has an account (users/{uid}) on the server. */
public class UserExistenceChecker {
    public UserExistenceChecker(Context context) {
    }

    public Single<Boolean> checkUserExists() {
        return RxFirebase.snapshotAtRefExists(DatabasePaths.usersRef.child(AuthSession.getUid()));
    }
}
