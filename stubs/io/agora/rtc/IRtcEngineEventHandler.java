// Stand-in for the Agora RTC SDK 3.x (io.agora.rtc:full-sdk): the engine's event callbacks.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onConnectionStateChanged(int state, int reason) {}
}
