/*
 * Receives the group's current code from fetchInviteCode. With none it goes straight to
 * createInviteEntry; otherwise it first deletes the old code's inviteLinks entry so the old link
 * stops resolving, and InviteWriteListener resumes. uid holds the group id.
 */
package app.chat;

class InviteJoinHandler implements GroupInvites.InviteCallback {
    final String uid;
    final String inviteCode;
    final GroupInvites.InviteCreateCallback callback;
    InviteJoinHandler(String uid, String inviteCode, final GroupInvites.InviteCreateCallback callback) {
        this.uid = uid;
        this.inviteCode = inviteCode;
        this.callback = callback;
    }
    @Override
    public void onSuccess(String oldCode) {
        if (oldCode == null) {
            GroupInvites.createInviteEntry(uid, inviteCode, callback);
        } else {
            DatabasePaths.inviteLinks.child(oldCode).removeValue().addOnCompleteListener(new InviteWriteListener(this));
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
