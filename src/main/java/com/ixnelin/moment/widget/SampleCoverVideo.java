/*
 * Extends the standard player with a cover image, a small play/pause button and controls that stay
 * hidden until touched. loadCover and setCoverResource set the cover and also record its source,
 * so startWindowFullscreen can repeat it on the full-screen player. Because setViewShowState
 * refuses to hide the cover layout, only the surface callbacks hide it. touchedByUser is set by
 * taps and seeks and cleared when the UI returns to normal. While it is false, the playing and
 * buffering states keep the bottom bar and start button hidden.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixnelin.moment.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.yhao.floatwindow.FloatWindow;

/**
 * 带封面的播放器
 */

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public ImageView thumbImage;

    /**
     * True once the user taps the video or starts seeking. While false, the playing and buffering
     * UI states hide the controls the base class would show.
     */
    public boolean touchedByUser;

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImage = (ImageView) findViewById(R.id.thumbImage);
        // The cover is forced visible only before playback (state -1 or normal) or after an error.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        getBackButton().setVisibility(GONE);
        View playStatus = findViewById(R.id.ivSmallPlayStatus);
        // The small status button only switches between playing and paused. A tap in any other
        // state does nothing.
        playStatus.setOnClickListener((v)->{
            togglePlayPause(v);
        });
    }

    /** Loads the cover into thumbImage; res is shown while it loads and on error (0: none). */
    public void loadCoverImage(String url, int res) {
        Glide.with(getContext().getApplicationContext()).load(url)
                .placeholder(res).error(res).into(thumbImage);
    }

    private void togglePlayPause(View v) {
        if(mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        }else if(mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    @Override
    public int getEnlargeImageRes() {
        return 0;
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // With a non-texture render the cover is hidden as soon as the surface exists. With
        // texture rendering it waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // The base call builds the full-screen player from this class, so the cast holds. A cover
        // URL takes precedence over a resource id, and with neither set the new player keeps its
        // layout default.
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) gsyBaseVideoPlayer;
        if(this.coverUrl != null) {
            sampleCoverVideo.loadCover(this.coverUrl, this.placeholderRes);
        }else if(this.coverResId != 0) {
            sampleCoverVideo.setCoverResource(this.coverResId, this.placeholderRes);
        }
        return gsyBaseVideoPlayer;
    }

    @Override
    public void clearFullscreenLayout() {
        if (!mFullAnimEnd) {
            return;
        }

        mIfCurrentIsFullscreen = false;
        int delay = 0;
        if (mOrientationUtils != null) {
            // backToProtVideo returns how long to wait for the rotation back to portrait. That
            // delay is dropped when the full-screen animation is off, so backToNormal runs at
            // once.
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            if (mOrientationUtils != null) {
                mOrientationUtils.releaseListener();
                mOrientationUtils = null;
            }
        }
        if (!mShowFullAnimation) {
            delay = 0;
        }
        ViewGroup vp = (CommonUtil.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        // The full-screen copy is found by getFullId in the activity's content view and is also
        // marked as not full screen before backToNormal runs.
        final View oldF = vp.findViewById(getFullId());
        if (oldF != null) {
            SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) oldF;
            sampleCoverVideo.mIfCurrentIsFullscreen = false;
        }

        if (delay == 0) {
            backToNormal();
        } else {
            postDelayed(this::backToNormal, delay);
        }
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        SampleCoverVideo sf = (SampleCoverVideo) from;
        SampleCoverVideo st = (SampleCoverVideo) to;
        // The animation flag is carried over as well, so clearFullscreenLayout on the copy applies
        // the same delay rule.
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    @Override
    public void updateStartImage() {
        super.updateStartImage();
        ImageView view = (ImageView) findViewById(R.id.ivSmallPlayStatus);
        if(mCurrentState == CURRENT_STATE_PLAYING) {
            view.setImageResource(R.mipmap.icon_video_small_pause);
        }else if(mCurrentState == CURRENT_STATE_ERROR) {
            view.setImageResource(R.mipmap.icon_video_small_play);
        }else{
            view.setImageResource(R.mipmap.icon_video_small_play);
        }
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // Requests to hide the cover layout are dropped, so the base class cannot hide it during
        // state changes.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // 出错时切换为备用播放内核后重新播放
        if (!(PlayerFactory.getPlayManager() instanceof SystemPlayerManager)) {
            PlayerFactory.setPlayManager(SystemPlayerManager.class);
            startPlayLogic();
        }
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        // Right after preparing, only the thin bottom progress bar is shown.
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mStartButton, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    public void onClickUiToggle(MotionEvent e) {
        // With full screen locked, a tap only reveals the lock button and does not count as a user
        // touch.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        touchedByUser = true;
        super.onClickUiToggle(e);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchedByUser = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        touchedByUser = false;
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // Example: playback starts with touchedByUser false, so the bottom bar and start button
        // are hidden. After a tap, they stay as the base class shows them until changeUiToNormal.
        if (!touchedByUser) {
            setViewShowState(mBottomContainer, View.INVISIBLE);
            setViewShowState(mStartButton, View.INVISIBLE);
        }
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mStartButton, View.INVISIBLE);
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        if (!touchedByUser) {
            setViewShowState(mBottomContainer, View.INVISIBLE);
            setViewShowState(mStartButton, View.INVISIBLE);
        }
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.showSmallVideo(size, actionBar, statusBar);
        // The small floating copy gets no start button: it is hidden and the field is nulled on
        // that copy.
        sampleCoverVideo.mStartButton.setVisibility(GONE);
        sampleCoverVideo.mStartButton = null;
        return sampleCoverVideo;
    }

    @Override
    public void clickStartIcon() {
        try {
            View view = findViewById(R.id.layout_new_bottom);
            view.setVisibility(VISIBLE);
            // If a floating window already exists, either named or default, a toast says multiple
            // audio playback is not supported and playback does not start. Exceptions anywhere in
            // this path are swallowed.
            if(FloatWindow.get("float_window_video") != null || FloatWindow.get() != null) {
                Toast.makeText(getContext(), "不支持多种音频播放", Toast.LENGTH_SHORT).show();
                return;
            }
            super.clickStartIcon();
        }catch (Exception ignored) {}
    }

    public String coverUrl;
    public int coverResId = 0;

    public int placeholderRes;

    public void loadCover(String coverUrl, int placeholderRes) {
        this.coverUrl = coverUrl;
        this.placeholderRes = placeholderRes;

        // The URL and placeholder are stored so startWindowFullscreen can load the same cover in
        // the full-screen copy.
        loadCoverImage(coverUrl, placeholderRes);
    }

    public void setCoverResource(int resId, int placeholderRes) {
        this.coverResId = resId;
        this.placeholderRes = placeholderRes;

        // coverUrl is not cleared here. If a URL was loaded earlier, the full-screen copy still
        // uses that URL instead of this resource.
        thumbImage.setImageResource(resId);
    }
}
