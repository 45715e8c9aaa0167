// Stand-in for the Agora voice SDK's IRtcEngineEventHandler (the served SDK is native code).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onError(int err) {}

    public void onConnectionLost() {}

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}
}
