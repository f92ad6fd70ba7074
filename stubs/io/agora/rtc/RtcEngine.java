// Stand-in for the Agora RTC SDK 3.x (io.agora.rtc:full-sdk), whose media engine is native and
// Android-only: a device and media server in one. Joining a channel connects at once; the remote
// side (users joining, leaving, turning video off) is driven through RtcEngine.Remote.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine current;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int state = Constants.CONNECTION_STATE_DISCONNECTED;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // The context and app id are not checked, unlike Agora's create, which fails for an
        // invalid app id.
        return current = new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Joins at once: connecting, then connected. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        channel = channelName;
        // Both callbacks run on the caller's thread before joinChannel returns, whereas the SDK
        // delivers them later on its own callback thread.
        setState(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
        setState(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            setState(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        }
        return 0;
    }

    private void setState(int newState, int reason) {
        state = newState;
        handler.onConnectionStateChanged(newState, reason);
    }

    public int getConnectionState() {
        return state;
    }

    /**
     * These media calls do nothing and always return 0, so no camera, audio or video rendering is
     * used, unlike the native engine.
     */
    public int enableVideo() { return 0; }
    public int disableVideo() { return 0; }
    public int enableLocalVideo(boolean enabled) { return 0; }
    public int startPreview() { return 0; }
    public int stopPreview() { return 0; }
    public int setupLocalVideo(VideoCanvas local) { return 0; }
    public int setupRemoteVideo(VideoCanvas remote) { return 0; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }
    public int muteLocalAudioStream(boolean muted) { return 0; }
    public int muteLocalVideoStream(boolean muted) { return 0; }
    public int muteRemoteVideoStream(int uid, boolean muted) { return 0; }
    public int muteAllRemoteVideoStreams(boolean muted) { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int switchCamera() { return 0; }

    /** The other users of the channel the last created engine joined, as a test or run drives them. */
    public static final class Remote {
        private Remote() {
        }

        public static void join(int uid, boolean video) {
            IRtcEngineEventHandler h = joined().handler;
            h.onUserJoined(uid, 0);
            if (video) h.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
        }

        public static void leave(int uid) {
            joined().handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
        }

        public static void muteVideo(int uid, boolean muted) {
            joined().handler.onUserMuteVideo(uid, muted);
        }

        private static RtcEngine joined() {
            if (current == null || current.channel == null) throw new IllegalStateException("No channel joined");
            return current;
        }
    }
}
