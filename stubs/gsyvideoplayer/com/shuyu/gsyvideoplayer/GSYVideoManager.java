// Stand-in for GSYVideoPlayer's GSYVideoManager. Video decoding is a device that a JVM lacks: the
// one "media player" here opens any url at once and keeps only its state (playing or paused, the
// position by the clock) for the player view that drives it.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;
    private IPlayerManager playerManager;
    private String playTag = "";
    private int playPosition = -22;
    private String url;
    private boolean playing;
    private long position;
    private long startedAt;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    public GSYMediaPlayerListener listener() { return listener; }

    public void setListener(GSYMediaPlayerListener listener) { this.listener = listener; }

    public GSYMediaPlayerListener lastListener() { return lastListener; }

    public void setLastListener(GSYMediaPlayerListener listener) { lastListener = listener; }

    public String getPlayTag() { return playTag; }

    public void setPlayTag(String playTag) { this.playTag = playTag; }

    public int getPlayPosition() { return playPosition; }

    public void setPlayPosition(int playPosition) { this.playPosition = playPosition; }

    public boolean isPlaying() { return playing; }

    /** Opens the url with the chosen core; the listener hears it is prepared. */
    public void prepare(String url) {
        // No media is opened: for any url, onPrepared is posted to the main looper, and it is
        // dropped if the listener or url changed before it runs. Unlike the library's core, this
        // stub never reports buffering, errors or a video's end to the listener.
        releaseMediaPlayer();
        this.url = url;
        playerManager = PlayerFactory.getPlayManager();
        final GSYMediaPlayerListener target = listener;
        main.post(() -> {
            if (target != null && target == listener && url.equals(this.url)) target.onPrepared();
        });
    }

    public void start() {
        if (url == null || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
    }

    public void seekTo(long ms) {
        position = ms;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        // While playing, the position grows with the clock without limit, because this stub knows
        // no duration, where the library's position stops at the video's end.
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void releaseMediaPlayer() {
        url = null;
        playerManager = null;
        playing = false;
        position = 0;
    }

    /** The stand-in caches no video data. */
    public void clearAllDefaultCache(Context context) {}

    /** Leaves a fullscreen player, if the activity shows one. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return false;
        ViewGroup vp = activity.findViewById(android.R.id.content);
        View full = vp == null ? null : vp.findViewById(GSYVideoView.getFullId());
        if (full == null) return false;
        GSYMediaPlayerListener small = instance().lastListener();
        if (small != null) small.onBackFullscreen();
        return true;
    }

    public static boolean isFullState(Activity activity) {
        ViewGroup vp = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        return vp != null && vp.findViewById(GSYVideoView.getFullId()) != null;
    }

    public static void onPause() {
        if (instance().listener() != null) instance().listener().onVideoPause();
    }

    public static void onResume(boolean seek) {
        if (instance().listener() != null) instance().listener().onVideoResume(seek);
    }

    public static void onResume() {
        onResume(true);
    }

    /** Stops every player: the playing view goes back to its normal state. */
    public static void releaseAllVideos() {
        GSYMediaPlayerListener l = instance().listener();
        instance().setListener(null);
        instance().setLastListener(null);
        instance().setPlayTag("");
        instance().setPlayPosition(-22);
        instance().releaseMediaPlayer();
        if (l != null) l.onCompletion();
    }
}
