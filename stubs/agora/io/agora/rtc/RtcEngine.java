// Stand-in for the Agora voice SDK's RtcEngine (the served SDK is native code that can't run on a
// JVM). No audio is sent or heard: joining a channel succeeds locally; another user of the channel
// (the other device of a call) is reported through remoteJoined/remoteLeft.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RtcEngine {
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private boolean speakerphone;
    private int recordingVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) instance = new RtcEngine(handler);
        return instance;
    }

    /** The voice service reports that another user joined the channel this engine is in. */
    public static synchronized void remoteJoined(final String channelName, final int uid) {
        final RtcEngine e = instance;
        if (e != null && channelName.equals(e.channel)) e.main.post(() -> e.handler.onUserJoined(uid, 0));
    }

    /** The voice service reports that another user left the channel this engine is in. */
    public static synchronized void remoteLeft(final String channelName, final int uid) {
        final RtcEngine e = instance;
        if (e != null && channelName.equals(e.channel)) e.main.post(() -> e.handler.onUserOffline(uid, 0));
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public int disableVideo() {
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        channel = channelName;
        if (handler != null) main.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }
}
