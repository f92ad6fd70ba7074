/*
 * Second write of a new invite: once the group-to-code write completes, with any outcome, it maps
 * the code back to the group held in uid and passes itself to InviteCreatedListener.
 */
package app.chat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class InviteCreateTask implements OnCompleteListener<Void> {
    final String inviteCode;
    final String uid;
    final GroupInvites.InviteCreateCallback callback;

    InviteCreateTask(final String inviteCode, final String uid, final GroupInvites.InviteCreateCallback callback) {
        this.inviteCode = inviteCode;
        this.uid = uid;
        this.callback = callback;
    }
    @Override
    public void onComplete(final Task<Void> task) {
        DatabasePaths.inviteLinks.child(inviteCode).setValue(uid).addOnCompleteListener(new  InviteCreatedListener(this));
    }
}
