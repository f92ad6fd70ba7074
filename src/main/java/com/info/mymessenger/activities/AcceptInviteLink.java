/*
 * Opens a group invite link. The join dialog is shown at once, the link's last path segment is
 * resolved to a group uid, and the dialog is then filled with the group and its member count.
 * Before that, the code stops with a toast if the current user already appears among the group's
 * users locally or is banned. The resolved uid is kept in groupUid, which joinGroup needs to
 * accept the invite and open the chat. Each failure shows a toast and finishes the activity.
 */
package com.info.mymessenger.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import chat.BaseChatActivity;

import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.status.AuthSession;
import app.status.GroupRepository;

import dialogs.JoinDialog;

import app.chat.ChatRepository;
import app.chat.GroupInvites;
import app.chat.UserListUtils;
import helpers.ToastUtils;

import kotlin.Pair;

public class AcceptInviteLink extends BaseChatActivity implements JoinDialog.JoinDialogListener {
    private JoinDialog joinDialog;

    /**
     * Serves the ban check, the membership fetch and the invite acceptance.
     */
    private GroupRepository inviteRepository = new GroupRepository();

    /**
     * Null until loadInvite succeeds; joinGroup does nothing while it is null.
     */
    String groupUid;

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        // Devices that ToastUtils does not report as tablets are held to portrait, set before
        // super.onCreate.
        if (!ToastUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        joinDialog = new JoinDialog();
        // The dialog appears before the link resolves, so it is on screen while the lookups run.
        // Dismissing it ends the activity through onDismiss.
        joinDialog.show(getSupportFragmentManager(), "");

        // Both the data URI and its last segment must exist. A link whose path ends in /abc passes
        // "abc" to loadInvite, and a link without a segment is reported as invalid.
        if (intent.getData() != null && intent.getData().getLastPathSegment() != null) {
            // Resolve the invite link, check the ban state, then load the group for the dialog
            GroupInvites.loadInvite(intent.getData().getLastPathSegment(), new GroupInvites.InviteLoadCallback() {
                @Override
                public void onSuccess(String uid) {

                    groupUid = uid;
                    User existingUser = ChatRepository.getInstance().findUser(uid);
                    // A local record showing membership (the user among the group's users)
                    // short-circuits the join with an "already joined" message.
                    if (existingUser != null && existingUser.getGroup() != null
                            && UserListUtils.findUserByUid(AuthSession.getUid(), existingUser.getGroup().getUsers()) != null) {
                        showAlreadyJoined();
                    } else {
                        // Subscriptions go into the activity's disposables.
                        getDisposables().add(
                                inviteRepository
                                        .isBanned(uid, AuthSession.getUid())
                                        .subscribe(
                                                isBanned -> checkBanned(uid, isBanned),
                                                this::onJoinError
                                        ));
                    }
                }

                @Override
                public void onFailure() {
                    showInvalidLink();
                }

                private void checkBanned(String uid, boolean isBanned) {
                    // A banned user is sent away, and the return keeps the membership fetch from
                    // starting.
                    if (isBanned) {
                        Toast.makeText(AcceptInviteLink.this, R.string.banned_from_group, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    getDisposables().add(
                            inviteRepository.fetchMembership(uid)
                                    .subscribe(
                                            (pair) -> onUserJoined(pair),
                                            (throwable) -> onLookupError(throwable)
                                    ));

                }

                private void onUserJoined(Pair<User, Integer> pair) {
                    // The first value is the group user and the second is the member count.
                    User group = pair.getFirst();
                    int membersCount = pair.getSecond();

                    joinDialog.setJoinedUser(group, membersCount);
                }

                // Error handler for the ban check; onLookupError below handles the membership
                // fetch, and both toast and finish the same way.
                private void onJoinError(Throwable throwable) {
                    Toast.makeText(AcceptInviteLink.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    finish();
                }

                private void onLookupError(Throwable throwable) {
                    Toast.makeText(AcceptInviteLink.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            showInvalidLink();
        }
    }

    private void showInvalidLink() {
        Toast.makeText(this, getString(R.string.invalid_group_link), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showAlreadyJoined() {
        Toast.makeText(this, R.string.you_are_already_joined_the_group, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showError(Throwable throwable) {
        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void joinGroup() {
        // A tap before the invite resolves, or after it failed, has no group to join.
        if (groupUid == null)
            return;

        // Shows progress in the dialog while the acceptance runs. On success it calls openChat; on
        // error it calls showError, which toasts and finishes.
        if (joinDialog != null) {
            joinDialog.showLoading();
        }
        getDisposables().add(
                inviteRepository.acceptInvite(groupUid)
                        .subscribe(this::openChat, this::showError));
    }

    private void openChat() {
        Intent intent = new Intent(AcceptInviteLink.this, ChatActivity.class);
        // ChatActivity receives the group uid under "uid", and finishing afterwards drops this
        // screen from the back stack.
        intent.putExtra("uid", groupUid);
        startActivity(intent);
        finish();
    }
}
