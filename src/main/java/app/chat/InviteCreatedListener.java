/*
 * Final step of invite creation: when the code-to-group write succeeded it stores the code locally
 * and reports it, otherwise it reports failure; callback is called here without a null check.
 */
package app.chat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class InviteCreatedListener implements OnCompleteListener<Void> {
    final InviteCreateTask createTask;

    InviteCreatedListener(final InviteCreateTask createTask) {
        this.createTask = createTask;
    }
    @Override
    public void onComplete(final Task<Void> task) {
        if (task.isSuccessful()) {
            GroupInvites.storeInvite(createTask.uid, createTask.inviteCode);
            createTask.callback.onSuccess(createTask.inviteCode);
        } else {
            createTask.callback.onFailure();
        }
    }
}
