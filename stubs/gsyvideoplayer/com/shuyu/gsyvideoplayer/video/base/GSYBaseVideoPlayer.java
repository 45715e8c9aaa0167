// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (with its GSYVideoControlView part): the
// player's controls, found in the layout by GSY's id names (start, thumb, layout_bottom, ...),
// its UI states, and the fullscreen and small-window copies of a player.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoView implements SeekBar.OnSeekBarChangeListener {
    protected View mStartButton;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected ProgressBar mBottomProgressBar;
    protected SeekBar mProgressBar;
    protected View mLockScreen;
    protected View mLoadingProgressBar;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;

    protected OrientationUtils mOrientationUtils;
    protected LockClickListener mLockClickListener;
    protected boolean mFullAnimEnd = true;
    protected boolean mShowFullAnimation = true;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mIsTouchWiget = true;
    protected boolean mIsTouchWigetFull = true;
    protected boolean mAutoFullWithSize;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mStartButton = findStandardView("start");
        mTopContainer = as(ViewGroup.class, findStandardView("layout_top"));
        mBottomContainer = as(ViewGroup.class, findStandardView("layout_bottom"));
        mThumbImageViewLayout = as(ViewGroup.class, findStandardView("thumb"));
        mBottomProgressBar = as(ProgressBar.class, findStandardView("bottom_progressbar"));
        mProgressBar = as(SeekBar.class, findStandardView("progress"));
        mLockScreen = findStandardView("lock_screen");
        mLoadingProgressBar = findStandardView("loading");
        mBackButton = as(ImageView.class, findStandardView("back"));
        mFullscreenButton = as(ImageView.class, findStandardView("fullscreen"));
        mTitleTextView = as(TextView.class, findStandardView("title"));
        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        if (mFullscreenButton != null) {
            if (getEnlargeImageRes() != 0) mFullscreenButton.setImageResource(getEnlargeImageRes());
            mFullscreenButton.setOnClickListener(v -> startWindowFullscreen(getContext(), true, true));
        }
        if (mBackButton != null) mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(getContext());
        });
        if (mLockScreen != null) mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
        });
    }

    private static <T> T as(Class<T> type, View view) {
        return type.isInstance(view) ? type.cast(view) : null;
    }

    public ImageView getBackButton() { return mBackButton; }

    public ImageView getFullscreenButton() { return mFullscreenButton; }

    public TextView getTitleTextView() { return mTitleTextView; }

    public int getEnlargeImageRes() { return 0; }

    public int getShrinkImageRes() { return 0; }

    public void setIsTouchWiget(boolean touch) { mIsTouchWiget = touch; }

    public void setIsTouchWigetFull(boolean touch) { mIsTouchWigetFull = touch; }

    public void setRotateViewAuto(boolean auto) { mRotateViewAuto = auto; }

    public void setLockLand(boolean lockLand) { mLockLand = lockLand; }

    public void setShowFullAnimation(boolean show) { mShowFullAnimation = show; }

    public void setNeedLockFull(boolean need) { mNeedLockFull = need; }

    public void setAutoFullWithSize(boolean auto) { mAutoFullWithSize = auto; }

    public void setLockClickListener(LockClickListener listener) { mLockClickListener = listener; }

    @Override
    public void startPlayLogic() {
        if (isShowNetConfirm()) {
            showWifiDialog();
            return;
        }
        prepareVideo();
    }

    /** The start button: play, pause or resume as the state is. */
    public void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume(false);
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        resolveUIState(state);
    }

    public void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            case CURRENT_STATE_ERROR: changeUiToError(); break;
            default: break;
        }
        updateStartImage();
    }

    public abstract void changeUiToNormal();

    public abstract void changeUiToPreparingShow();

    public abstract void changeUiToPlayingShow();

    public abstract void changeUiToPlayingBufferingShow();

    public abstract void changeUiToPauseShow();

    public abstract void changeUiToCompleteShow();

    public abstract void changeUiToError();

    public abstract void changeUiToClear();

    public abstract void changeUiToPrepareingClear();

    public abstract void hideAllWidget();

    public void updateStartImage() {}

    public void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** A tap on the player shows the controls, or hides them while playing. */
    public void onClickUiToggle(MotionEvent e) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        boolean controlsShown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        if (mCurrentState == CURRENT_STATE_PLAYING && controlsShown) changeUiToClear();
        else resolveUIState(mCurrentState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchable = mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget;
        // In this stub a touch only toggles the controls on release. The library also turns drags
        // into seeking and into volume and brightness changes.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onClickUiToggle(event);
            return true;
        }
        return touchable || super.onTouchEvent(event);
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Dragging the seek bar does nothing in this stub, while the library seeks the video to the
     * released position when tracking stops.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    /** Copies a video's settings and state from one player to the other. */
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mMapHeadData = from.mMapHeadData;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mStartAfterPrepared = from.mStartAfterPrepared;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mLockClickListener = from.mLockClickListener;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mRotateViewAuto = from.mRotateViewAuto;
        to.mLockLand = from.mLockLand;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mIsTouchWigetFull = from.mIsTouchWigetFull;
        to.mHadPlay = from.mHadPlay;
        to.mCurrentState = from.mCurrentState;
    }

    private ViewGroup content(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private GSYBaseVideoPlayer copy(Context context, boolean full) {
        try {
            return full ? getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true)
                    : getClass().getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("player copy needs a (Context" + (full ? ", Boolean)" : ")") + " constructor", e);
        }
    }

    /** A fullscreen copy of this player over the activity's content; it takes the video over. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar and statusBar flags are ignored here, while the library hides those bars
        // as the flags ask.
        ViewGroup vp = content(context);
        if (vp == null) return null;
        View old = vp.findViewById(getFullId());
        if (old != null) vp.removeView(old);
        GSYBaseVideoPlayer full = copy(context, true);
        full.setId(getFullId());
        full.mIfCurrentIsFullscreen = true;
        vp.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cloneParams(this, full);
        full.resolveUIState(full.mCurrentState);
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().setListener(full);
        getGSYVideoManager().setLastListener(this);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    /** The fullscreen copy of a player shown by this activity, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        ViewGroup vp = content(getContext());
        View full = vp == null ? null : vp.findViewById(getFullId());
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    public void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        if (mOrientationUtils != null) mOrientationUtils.backToProtVideo();
        backToNormal();
    }

    protected void backToNormal() {
        ViewGroup vp = content(getContext());
        if (vp == null) return;
        View oldF = vp.findViewById(getFullId());
        resolveNormalVideoShow(oldF, vp, oldF instanceof GSYVideoPlayer ? (GSYVideoPlayer) oldF : null);
    }

    /** Takes the video back from the fullscreen copy, which is removed. */
    public void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF.getParent() != null) vp.removeView(oldF);
        if (gsyVideoPlayer != null) {
            cloneParams(gsyVideoPlayer, this);
            if (getGSYVideoManager().listener() == gsyVideoPlayer) getGSYVideoManager().setListener(this);
        }
        getGSYVideoManager().setLastListener(null);
        mIfCurrentIsFullscreen = false;
        resolveUIState(mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }

    public boolean backFromFull(Context context) {
        return com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(context);
    }

    /** Turning the device to landscape goes fullscreen, back to portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen && getFullWindowPlayer() == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (getFullWindowPlayer() != null) {
            backFromFull(activity);
        }
    }

    /** A small copy of this player at the activity's bottom end; it takes the video over. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        // Here actionBar and statusBar are ignored and the small window cannot be dragged, while
        // the library uses the flags for placement and lets the user move the window.
        ViewGroup vp = content(getContext());
        if (vp == null) return null;
        GSYBaseVideoPlayer small = copy(getContext(), false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.x, size.y);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        vp.addView(small, lp);
        cloneParams(this, small);
        small.resolveUIState(small.mCurrentState);
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().setListener(small);
        getGSYVideoManager().setLastListener(this);
        return small;
    }
}
