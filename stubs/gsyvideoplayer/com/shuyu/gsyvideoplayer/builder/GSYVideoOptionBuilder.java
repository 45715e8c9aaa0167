// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: collects a video's options and puts them
// on a player.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.Map;

public class GSYVideoOptionBuilder {
    protected String url;
    protected String videoTitle = "";
    protected boolean cacheWithPlay;
    protected Map<String, String> mapHeadData;
    protected String playTag = "";
    protected int playPosition = -22;
    protected boolean isTouchWiget = true;
    protected boolean isTouchWigetFull = true;
    protected boolean rotateViewAuto = true;
    protected boolean lockLand;
    protected boolean showFullAnimation = true;
    protected boolean needLockFull;
    protected boolean autoFullWithSize;
    protected boolean hideKey = true;
    protected boolean soundTouch;
    protected boolean startAfterPrepared = true;
    protected VideoAllCallBack videoAllCallBack;
    protected LockClickListener lockClickListener;

    public GSYVideoOptionBuilder setUrl(String url) { this.url = url; return this; }

    public GSYVideoOptionBuilder setVideoTitle(String title) { this.videoTitle = title; return this; }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) { this.cacheWithPlay = cache; return this; }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) { this.mapHeadData = headers; return this; }

    public GSYVideoOptionBuilder setPlayTag(String playTag) { this.playTag = playTag; return this; }

    public GSYVideoOptionBuilder setPlayPosition(int playPosition) { this.playPosition = playPosition; return this; }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) { this.isTouchWiget = touch; return this; }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean touch) { this.isTouchWigetFull = touch; return this; }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean auto) { this.rotateViewAuto = auto; return this; }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { this.lockLand = lockLand; return this; }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) { this.showFullAnimation = show; return this; }

    public GSYVideoOptionBuilder setNeedLockFull(boolean need) { this.needLockFull = need; return this; }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean auto) { this.autoFullWithSize = auto; return this; }

    public GSYVideoOptionBuilder setHideKey(boolean hide) { this.hideKey = hide; return this; }

    public GSYVideoOptionBuilder setSoundTouch(boolean soundTouch) { this.soundTouch = soundTouch; return this; }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean start) { this.startAfterPrepared = start; return this; }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) { this.videoAllCallBack = callBack; return this; }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) { this.lockClickListener = listener; return this; }

    /**
     * hideKey and soundTouch are stored but not put on the player here, while the library's build
     * applies them too.
     */
    public void build(GSYBaseVideoPlayer player) {
        player.setPlayTag(playTag);
        player.setPlayPosition(playPosition);
        player.setIsTouchWiget(isTouchWiget);
        player.setIsTouchWigetFull(isTouchWigetFull);
        player.setRotateViewAuto(rotateViewAuto);
        player.setLockLand(lockLand);
        player.setShowFullAnimation(showFullAnimation);
        player.setNeedLockFull(needLockFull);
        player.setAutoFullWithSize(autoFullWithSize);
        player.setStartAfterPrepared(startAfterPrepared);
        player.setVideoAllCallBack(videoAllCallBack);
        player.setLockClickListener(lockClickListener);
        player.setMapHeadData(mapHeadData);
        if (url != null) player.setUp(url, cacheWithPlay, videoTitle);
    }
}
