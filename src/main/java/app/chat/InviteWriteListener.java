/*
 * Continues after the old code's inviteLinks entry is deleted: on success it writes the new
 * entries through createInviteEntry, and on failure it reports onFailure and writes nothing new.
 */
package app.chat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class InviteWriteListener implements OnCompleteListener<Void> {
    final InviteJoinHandler joinHandler;
    InviteWriteListener(final InviteJoinHandler handler) {
        this.joinHandler = handler;
    }
    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            GroupInvites.createInviteEntry(joinHandler.uid, joinHandler.inviteCode, joinHandler.callback);
        } else {
            final GroupInvites.InviteCreateCallback callback = joinHandler.callback;
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
