/*
 * onCreate picks one of three modes. A shared contact from the "contact" extra shows its name and
 * members and stops there. Otherwise the stored user from "uid" sets isGroup and isBroadcast,
 * which decide the visible buttons and whether the list holds group users or broadcast recipients.
 * Tapping a member builds a PopupMenu whose items depend on admin status, and
 * MemberMenuClickListener calls back the package-private methods here. Each change goes through
 * GroupRepository or ChatRepository and ends in refresh. Subscriptions are added to the base
 * class's disposables.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.ChatRepository;
import app.chat.GroupInvites;
import app.home.ContactDetailsAdapter;
import app.home.UserListAdapter;
import app.status.AuthSession;
import app.status.GroupRepository;
import chat.BaseChatActivity;
import io.realm.Realm;
import views.ViewIds;

/**
 * Details of a user (extra "uid"): name, photo and number, and the chat's media; a group's members,
 * each with a menu, and (for its admins) its invite link to share; a broadcast list's recipients;
 * or a shared contact's numbers (extra "contact").
 */
public class UserDetailsActivity extends BaseChatActivity implements UserListAdapter.OnUserClickListener {
    /**
     * Set once in onCreate and left false for a shared contact. They are package-visible, unlike
     * user.
     */
    boolean isGroup;
    boolean isBroadcast;
    private User user;
    private final GroupRepository groupRepository = new GroupRepository();

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        TextView name = findViewById(ViewIds.detailsName);
        TextView phone = findViewById(ViewIds.detailsPhone);
        RecyclerView list = findViewById(ViewIds.detailsList);
        list.setLayoutManager(new LinearLayoutManager(this));

        ChatGroup contact = getIntent().getParcelableExtra("contact");
        // A shared contact returns before user is set, so no media, invite, leave or member
        // handling is wired.
        if (contact != null) {
            name.setText(contact.getAddressText());
            list.setAdapter(new ContactDetailsAdapter(contact.getMembers()));
            return;
        }
        user = ChatRepository.getInstance().findUser(getIntent().getStringExtra("uid"));
        if (user == null) {
            finish();
            return;
        }
        isGroup = user.isGroupBool();
        isBroadcast = user.isBroadcastBool();
        name.setText(user.getUserName());
        // Groups and broadcast lists have no number, so the phone text is cleared for them.
        phone.setText(isGroup || isBroadcast ? "" : user.getPhone());
        // A null or empty thumbnail leaves whatever image the layout already shows.
        if (user.getThumbImg() != null && !user.getThumbImg().isEmpty()) {
            Glide.with(this).load(user.getThumbImg()).into((ImageView) findViewById(ViewIds.detailsPhoto));
        }
        View media = findViewById(R.id.btn_media);
        media.setVisibility(View.VISIBLE);
        media.setOnClickListener(v -> startActivity(new Intent(this, MediaGalleryActivity.class).putExtra("uid", user.getUid())));
        // Having the user's own uid among the group's tags is read as being an admin throughout
        // this class. Only then is the invite share button shown.
        if (isGroup && user.getGroup().getTags().contains(AuthSession.getUid())) {
            View share = findViewById(R.id.btn_share_invite);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(v -> shareInviteLink());
        }
        if (isGroup && user.getGroup().isActive()) {
            View leave = findViewById(R.id.btn_leave_group);
            leave.setVisibility(View.VISIBLE);
            leave.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(R.string.leave_group)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, (dialog, which) -> leaveGroup(v)).show());
        }
        // A plain user gets no list adapter, so the list stays empty.
        if (isGroup) {
            list.setAdapter(new UserListAdapter(user.getGroup().getUsers(), false, this));
        } else if (isBroadcast) {
            list.setAdapter(new UserListAdapter(broadcast().getUsers(), false, this));
        }
    }

    /** The group's invite link (made when it has none yet), sent through the share sheet. */
    private void shareInviteLink() {
        // On success the code becomes a link through buildInviteLink and goes to the share
        // chooser. Any failure shows an error toast.
        GroupInvites.resolveInvite(user.getUid(), new GroupInvites.InviteCallback() {
            @Override
            public void onSuccess(String code) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, GroupInvites.buildInviteLink(code));
                startActivity(Intent.createChooser(send, getString(R.string.share_invite_link)));
            }

            @Override
            public void onFailure() {
                Toast.makeText(UserDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private ReadReceipt broadcast() {
        // Finds the recipients' record whose broadcastId equals this list's uid. findFirst gives
        // the first match or null.
        return Realm.getDefaultInstance().where(ReadReceipt.class).equalTo("broadcastId", user.getUid()).findFirst();
    }

    /** A member's menu: remove, make or unmake admin (admins of a group only), message. */
    @Override
    public void onUserClick(User member) {
        // Tapping your own row opens no menu.
        if (member.getUid().equals(AuthSession.getUid())) return;
        // The menu is anchored to the whole list view, not to the tapped row.
        View row = findViewById(ViewIds.detailsList);
        PopupMenu menu = new PopupMenu(this, row);
        menu.inflate(R.menu.menu_member);
        // In a broadcast list the user always counts as admin. In a group, being admin means the
        // user's uid is among the tags.
        boolean iAmAdmin = isBroadcast || user.getGroup().getTags().contains(AuthSession.getUid());
        boolean isAdmin = isGroup && user.getGroup().getTags().contains(member.getUid());
        menu.getMenu().findItem(R.id.delete_group_member).setVisible(iAmAdmin);
        // The admin item shows only to group admins, and its title follows the member's current
        // status. For example, a member already in the tags shows "dismiss admin", and clicking it
        // calls setGroupAdmin(member, false).
        menu.getMenu().findItem(R.id.make_group_admin).setVisible(isGroup && iAmAdmin)
                .setTitle(isAdmin ? R.string.dismiss_admin : R.string.make_admin);
        menu.setOnMenuItemClickListener(new MemberMenuClickListener(this, member, isAdmin));
        menu.show();
    }

    @Override
    public void onUserPhotoClick(User member) {
        onUserClick(member);
    }

    void removeGroupMember(User member) {
        // Refreshes the list on success. Errors are ignored, and the list stays as it was.
        getDisposables().add(groupRepository.removeMember(user.getUid(), member.getUid())
                .subscribe(this::refresh, error -> { }));
    }

    private void leaveGroup(View leave) {
        getDisposables().add(groupRepository.leaveGroup(user.getUid()).subscribe(() -> {
            leave.setVisibility(View.GONE);
            refresh();
        }, error -> { }));
    }

    void removeBroadcastMember(String uid) {
        // The local removal finishes before the call returns, so the list is refreshed right away.
        ChatRepository.getInstance().removeBroadcastRecipient(user.getUid(), uid);
        refresh();
    }

    void setGroupAdmin(User member, boolean admin) {
        getDisposables().add(groupRepository.setAdmin(user.getUid(), member.getUid(), admin)
                .subscribe(this::refresh, error -> { }));
    }

    void messageMember(User member) {
        // Adds the member's chat to the repository before ChatActivity opens it by uid.
        ChatRepository.getInstance().addUserChat(member);
        startActivity(new Intent(this, ChatActivity.class).putExtra("uid", member.getUid()));
    }

    private void refresh() {
        RecyclerView list = findViewById(ViewIds.detailsList);
        // Rebinds every row from the list the adapter already holds. No new list is loaded.
        list.getAdapter().notifyDataSetChanged();
    }
}
