/*
 * Fixed encoder settings for video calls, read from Agora's encoder configuration: 640x360 frames
 * at 15 frames per second.
 */
package video

import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions

/** The video calls' encoder settings. */
object VideoPresets {
    fun dimensions(): VideoDimensions = VideoEncoderConfiguration.VD_640x360

    fun frameRate(): FRAME_RATE = FRAME_RATE.FRAME_RATE_FPS_15
}
