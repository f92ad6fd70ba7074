/*
 * selected holds one flag per member at the same index, all false at first, and its size is fixed
 * when the group is built.
 */
package app.groups

import app.expandable.GroupItem
import com.info.mymessenger.model.realms.PhoneNumber

/** A contact in a pick list: its numbers, each of which can be selected. */
class ChatGroup(val name: String, val members: List<PhoneNumber>) : GroupItem<PhoneNumber>(name, members) {
    val selected = BooleanArray(members.size)
}
