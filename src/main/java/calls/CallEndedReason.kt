package calls

/** Why a call ended. */
enum class CallEndedReason { NO_ANSWER, LOCAL_REJECTED, REMOTE_REJECTED, REMOTE_HUNG_UP, LOCAL_HUNG_UP, ERROR }
