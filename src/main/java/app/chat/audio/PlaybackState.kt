package app.chat.audio

/**
 * A message's audio as the player reports it: the time to show (null: keep the stored duration),
 * progress and max of the seek bar (-1: unknown), whether it plays, and the last waveform.
 */
class PlaybackState(
    val durationText: String?,
    val progress: Int,
    val max: Int,
    val isPlaying: Boolean,
    val waveData: ByteArray?
)
