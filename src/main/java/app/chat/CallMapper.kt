package app.chat

import com.google.firebase.database.DataSnapshot
import calls.CallType
import com.info.mymessenger.model.realms.FireCall

/** Reads a call that arrived in the user's server queue (FireCall.toMap's keys). */
object CallMapper {
    /** The incoming call, or null when the entry is not a call of a known user. */
    fun mapToFireCall(snapshot: DataSnapshot): FireCall? {
        val callId = snapshot.child("callId").getValue(String::class.java) ?: return null
        val callerId = snapshot.child("callerId").getValue(String::class.java) ?: return null
        val caller = ChatRepository.getInstance().findUser(callerId) ?: return null
        val callType = snapshot.child("callType").getValue(Int::class.java) ?: CallType.VOICE.value
        return FireCall(
            callId, caller, 4,
            snapshot.child("timestamp").getValue(Long::class.java) ?: System.currentTimeMillis(),
            snapshot.child("phoneNumber").getValue(String::class.java),
            callType == CallType.VIDEO.value || callType == CallType.CONFERENCE_VIDEO.value,
            callType,
            snapshot.child("channel").getValue(String::class.java)
        )
    }
}
