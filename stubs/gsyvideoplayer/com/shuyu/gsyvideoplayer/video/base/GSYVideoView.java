// Stand-in for GSYVideoPlayer's GSYVideoView: a player view's state, url and the calls between it
// and GSYVideoManager (which plays nothing: see there).
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.Map;

public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static int fullId;

    protected Context mContext;
    protected int mCurrentState = -1;
    protected String mUrl;
    protected String mOriginUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mStartAfterPrepared = true;
    protected boolean mHadPlay;
    protected VideoAllCallBack mVideoAllCallBack;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** The id a fullscreen copy of a player gets in the activity's content. */
    public static synchronized int getFullId() {
        if (fullId == 0) fullId = View.generateViewId();
        return fullId;
    }

    public abstract int getLayoutId();

    public abstract void startPlayLogic();

    protected abstract void setStateAndUi(int state);

    public void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
    }

    /** A view of the inflated layout looked up by its id's name, or null. */
    protected View findStandardView(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mOriginUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setMapHeadData(Map<String, String> headers) { mMapHeadData = headers; }

    public void setPlayTag(String playTag) { mPlayTag = playTag; }

    public String getPlayTag() { return mPlayTag; }

    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }

    public int getPlayPosition() { return mPlayPosition; }

    public void setStartAfterPrepared(boolean start) { mStartAfterPrepared = start; }

    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }

    public int getCurrentState() { return mCurrentState; }

    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }

    /** Takes the manager over and opens this player's url. */
    public void prepareVideo() {
        GSYVideoManager m = getGSYVideoManager();
        if (m.listener() != null && m.listener() != this) m.listener().onCompletion();
        m.setListener(this);
        m.setPlayTag(mPlayTag);
        m.setPlayPosition(mPlayPosition);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        m.prepare(mUrl == null ? "" : mUrl);
    }

    public boolean isShowNetConfirm() {
        // Fixed at false in this stub, so no network prompt is ever requested; the GSYVideoPlayer
        // library checks the connection and returns true for a remote url when Wi-Fi is not
        // connected.
        return false;
    }

    public void showWifiDialog() {}

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mStartAfterPrepared) startAfterPrepared();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }

    public void startAfterPrepared() {
        getGSYVideoManager().start();
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START) return;
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        // The seek flag is ignored in this stub; in the GSYVideoPlayer library, true makes the
        // player seek back to the position saved at pause before it starts again.
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onBackFullscreen() {}

    /** Stops this player and leaves it ready to play again. */
    public void onVideoReset() {
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        if (getGSYVideoManager().listener() == this) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().releaseMediaPlayer();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public long getCurrentPositionWhenPlaying() {
        boolean mine = getGSYVideoManager().listener() == this;
        return mine && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)
                ? getGSYVideoManager().getCurrentPosition() : 0;
    }

    /** Network changes are not watched here, so there is nothing to let go. */
    public void releaseNetWorkState() {}

    /** Hooks for the video surface; no frames are drawn here, so the stand-in never calls them. */
    public void onSurfaceAvailable(Surface surface) {}

    public void onSurfaceUpdated(Surface surface) {}
}
