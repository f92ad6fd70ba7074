/*
 * Keeps the member and the admin flag that UserDetailsActivity captured when it built the menu,
 * and turns each clicked item into a call on that activity. The admin item goes to setGroupAdmin
 * and the message item to messageMember. For delete, the dialog's Yes button gets a
 * MemberActionClickListener built from this object, whose package-visible fields carry the
 * activity and member on. No just dismisses the dialog.
 */
package com.info.mymessenger.activities;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

/**
 * Handles a member's popup menu. Only delete asks for confirmation first; the other actions run at
 * once.
 */
class MemberMenuClickListener implements PopupMenu.OnMenuItemClickListener {

	final UserDetailsActivity activity;
	final User user;
	final boolean isAdmin;

	MemberMenuClickListener(UserDetailsActivity activity, User user, boolean isAdmin) {
		this.activity = activity;
		this.user = user;
		this.isAdmin = isAdmin;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.delete_group_member) {
			// Nothing is removed here. The removal waits for the Yes button.
			new AlertDialog.Builder(activity)
					.setTitle(R.string.delete_member)
					.setMessage(R.string.delete_member_message)
					.setNegativeButton(R.string.no, null)
					.setPositiveButton(R.string.yes, new MemberActionClickListener(this))
					.show();
		} else if (itemId == R.id.make_group_admin) {
			// isAdmin is the state captured when the menu was built, so this toggles it: an admin
			// is demoted and anyone else promoted.
			activity.setGroupAdmin(user, !isAdmin);
		} else if (itemId == R.id.message_member) {
			// UserDetailsActivity.messageMember adds the member's chat to the repository and then
			// opens ChatActivity for that uid.
			activity.messageMember(user);
		}
		// Returns true for every item, including unknown ones, so each click counts as consumed.
		return true;
	}
}
