// Stand-in for GSYVideoPlayer's GSYMediaPlayerListener: the player view that GSYVideoManager drives.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onCompletion();

    void onError(int what, int extra);

    void onVideoPause();

    void onVideoResume(boolean seek);

    void onBackFullscreen();
}
