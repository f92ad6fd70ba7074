/*
 * Handles a dialog button by removing the outer listener's user from its activity's group, by user
 * object, or broadcast, by uid.
 */
package com.info.mymessenger.activities;

import android.content.DialogInterface;

class MemberActionClickListener implements DialogInterface.OnClickListener {

	final MemberMenuClickListener outer;

	MemberActionClickListener(MemberMenuClickListener memberMenuClickListener) {
		outer = memberMenuClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Group is checked first, so with both flags set only the group removal runs; with
		// neither, the click does nothing.
		if (outer.activity.isGroup) {
			outer.activity.removeGroupMember(outer.user);
		} else if (outer.activity.isBroadcast) {
			outer.activity.removeBroadcastMember(outer.user.getUid());
		}
	}
}
