/*
 * Turns one DataSnapshot from the user's call queue into a FireCall. Missing optional fields are
 * filled with defaults, and the stored user is reused when one exists.
 */
package app.chat

import com.google.firebase.database.DataSnapshot
import calls.CallType
import com.info.mymessenger.model.realms.FireCall
import com.info.mymessenger.model.realms.User

/** Reads a call that arrived in the user's server queue (FireCall.toMap's keys). */
object CallMapper {
    /**
     * The incoming call, or null when the entry has no call or caller id. A group call is filed
     * under the group (toId), any other under the caller; one not stored here gets a user with
     * that uid and the caller's number.
     */
    fun mapToFireCall(snapshot: DataSnapshot): FireCall? {
        val callId = snapshot.child("callId").getValue(String::class.java) ?: return null
        val callerId = snapshot.child("callerId").getValue(String::class.java) ?: return null
        // A missing type counts as a voice call.
        val callType = snapshot.child("callType").getValue(Int::class.java) ?: CallType.VOICE.value
        val phone = snapshot.child("phoneNumber").getValue(String::class.java)
        // For example, a conference entry with toId g1 from caller u1 is filed under g1; without a
        // toId it falls back to u1.
        val uid = if (CallType.fromValue(callType).isConference()) snapshot.child("toId").getValue(String::class.java) ?: callerId else callerId
        val user = ChatRepository.getInstance().findUser(uid) ?: User().apply { this.uid = uid; this.phone = phone }
        return FireCall(
            callId, user, 4,
            snapshot.child("timestamp").getValue(Long::class.java) ?: System.currentTimeMillis(),
            phone,
            callType == CallType.VIDEO.value || callType == CallType.CONFERENCE_VIDEO.value,
            callType,
            snapshot.child("channel").getValue(String::class.java)
        )
    }
}
