/*
 * Adds a scrolling comment overlay and device controls to a standard GSY video player. init reads
 * the saved "barrageEnable" flag, finds the overlay view and builds its DanmakuContext; when the
 * video reports onPrepared the overlay is prepared with an empty parser, and the drawing
 * callback's prepared() starts it and applies the visibility flag. Pause, resume, start clicks and
 * completion are forwarded to the overlay. On entering fullscreen the new player copies the seek
 * position and flag and prepares its own overlay; on returning, the fullscreen player's overlay is
 * released. UI state changes show the scan icon and, when Google Play services is available, the
 * media route button.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.mediarouter.app.MediaRouteButton;

import com.ixnelin.moment.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import app.news.adapter.ClickListenerAdapter;
import app.util2.PrefsUtils;
import app.util2.Utils;

import java.io.File;
import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * 弹幕播放器
 */

public class DanmakuVideoPlayer extends StandardGSYVideoPlayer {
    public IDanmakuView danmakuView;
    public BaseDanmakuParser parser;
    public DanmakuContext danmakuContext;
    /**
     * Whether the overlay should be visible; loaded from preferences in init, flipped by the
     * toggle button and copied between the inline and fullscreen players.
     */
    public boolean danmaKuShow = true;
    /**
     * -1 means no pending position; fullscreen entry sets it to the current playback position and
     * the overlay's prepared callback resets it to -1.
     */
    public long danmakuStartSeekPosition = -1;
    /**
     * Only carried between players by cloneParams.
     */
    public File cacheFile;
    /**
     * Set by releaseVideo; once true, onCompletion no longer releases the overlay.
     */
    public boolean released = false;

    /**
     * Callbacks for the scan icon and the device panel's change and quit entries.
     */
    public interface OnDevicesListener {
        void onScanClick();
        void onChangeClick();
        void onQuitClick();
    }
    public OnDevicesListener devicesListener;
    /**
     * Only the AttributeSet constructor sets this; players built with the other two constructors
     * keep false and never show the media route button.
     */
    public boolean googlePlayAvailable = false;
    public DanmakuVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        // The parser yields an empty Danmakus, so the overlay starts with no comments and gets
        // content only through addDanmaku, as in sendBarrage.
        parser = new BaseDanmakuParser() {
            @Override
            public Danmakus parse() {
                return new Danmakus();
            }
        };
    }

    public DanmakuVideoPlayer(Context context) {
        super(context);
        parser = new BaseDanmakuParser() {
            @Override
            public Danmakus parse() {
                return new Danmakus();
            }
        };
    }

    public DanmakuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        parser = new BaseDanmakuParser() {
            @Override
            public Danmakus parse() {
                return new Danmakus();
            }
        };
        // Any result other than SUCCESS leaves the media route button hidden.
        googlePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.video_enlarge;
    }

    @Override
    public void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        // Each changeUiTo...Show override below follows this pattern: the scan icon is shown and
        // the media route button only when Google Play services is available.
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
        if (googlePlayAvailable) {
            findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToClear() {
        super.changeUiToClear();
        // INVISIBLE keeps the scan icon's space in the layout, while the route button is removed
        // with GONE regardless of Google Play availability.
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);
        findViewById(R.id.media_route_button).setVisibility(View.GONE);
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
        if (googlePlayAvailable) {
            findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
        if (googlePlayAvailable) {
            findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
        if (googlePlayAvailable) {
            findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
        if (googlePlayAvailable) {
            findViewById(R.id.media_route_button).setVisibility(View.VISIBLE);
        }
    }

    private void onScanClick(View v) {
        if (devicesListener != null) {
            devicesListener.onScanClick();
        }
    }

    private void onRefreshClick(View v) {
        startPlayLogic();
    }

    /**
     * Branches on the clicked view's id, so the view passed in must be the inner tv_change,
     * tv_quit or ivClose view; a click reported with deviceView's own id matches no branch.
     */
    private void onDeviceViewClick(View v) {
        if (v.getId() == R.id.tv_change) {
            if (devicesListener != null) {
                devicesListener.onChangeClick();
            }
        } else if (v.getId() == R.id.tv_quit) {
            if (devicesListener != null) {
                devicesListener.onQuitClick();
            }
        } else if (v.getId() == R.id.ivClose) {
            // Closing the panel acts exactly like pressing the player's back button.
            getBackButton().performClick();
        }
    }

    private void onBarrageToggleClick(View v) {
        // Flips the flag, mirrors it on the button's selected state, saves it so later players and
        // the prepared callback read the same value, then applies it.
        danmaKuShow = !danmaKuShow;
        v.setSelected(danmaKuShow);
        PrefsUtils.putBoolean(getContext(), "barrageEnable", danmaKuShow);
        postDanmakuVisibility();
    }

    public final void postDanmakuVisibility() {
        // post defers the show or hide to the view's message queue, so it runs after the current
        // work on the UI thread.
        post(this::applyDanmakuVisibility);
    }

    /**
     * Calls show or hide only when the overlay's current state differs from the flag.
     */
    private void applyDanmakuVisibility() {
        if (danmaKuShow) {
            if (!getDanmakuView().isShown()) {
                getDanmakuView().show();
            }
        } else if (getDanmakuView().isShown()) {
            getDanmakuView().hide();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.danmaku_layout;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Defaults to true, so the overlay is on until the user turns it off.
        danmaKuShow = PrefsUtils.getBoolean2(context, "barrageEnable", true);
        // danmakuView must be assigned before initDanmaku, which passes it to ClickListenerAdapter
        // and installs the drawing callback on it.
        danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        initDanmaku();
        findViewById(R.id.ivTvScan).setOnClickListener(this::onScanClick);
        findViewById(R.id.ivRefresh).setOnClickListener(this::onRefreshClick);
        findViewById(R.id.deviceView).setOnClickListener(this::onDeviceViewClick);
        findViewById(R.id.ivBarrageEnable).setSelected(danmaKuShow);
        findViewById(R.id.ivBarrageEnable).setOnClickListener(this::onBarrageToggleClick);
    }
    public final void initDanmaku() {

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Key 1 is also the type sendBarrage creates with createDanmaku(1), so this seven-line
        // limit applies to sent comments.
        maxLinesPair.put(1, 7); //滚动弹幕最大显示7行

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        ClickListenerAdapter clickListenerAdapter = new ClickListenerAdapter(danmakuView);
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, 3.0f);
        // Merging is off, so identical texts sent repeatedly each appear on screen.
        danmakuContext.setDuplicateMergingEnabled(false);
        danmakuContext.setScrollSpeedFactor(1.2f);
        danmakuContext.setScaleTextSize(1.2f);
        danmakuContext.setCacheStuffer(new SpannedCacheStuffer(), clickListenerAdapter);
        danmakuContext.setMaximumLines(maxLinesPair);
        danmakuContext.preventOverlapping(overlappingEnablePair);
        // Without the view the context is still built, but no callback is installed and the
        // overlay never starts.
        if (danmakuView != null) {
            danmakuView.enableDanmakuDrawingCache(false);
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    if (getDanmakuView() != null) {
                        getDanmakuView().start();
                        // The pending fullscreen seek position is cleared once the overlay is
                        // running.
                        if (getDanmakuStartSeekPosition() != -1) {
                            setDanmakuStartSeekPosition(-1);
                        }
                        // Re-reads the saved preference, so a flag copied into a fullscreen player
                        // by setDanmaKuShow is replaced by the stored value once that player's
                        // overlay is prepared.
                        setBarrageEnabled(DanmakuVideoPlayer.this,PrefsUtils.getBoolean2(getContext(),"barrageEnable",true));
                        refreshDanmakuVisibility(DanmakuVideoPlayer.this);
                    }
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
        }
    }

    public final void attachDanmaku(DanmakuVideoPlayer player) {
        // Prepares at most once per overlay: skipped when it is already prepared, when there is no
        // view or when the parser is null, and it uses the target player's own parser and context.
        if (player.getDanmakuView() != null && !player.getDanmakuView().isPrepared() && player.getParser() != null) {
            player.getDanmakuView().prepare(player.getParser(), player.getDanmakuContext());
        }
    }

    /**
     * 释放操作
     */
    public final void releaseDanmaku(DanmakuVideoPlayer danmakuVideoPlayer) {
        if (danmakuVideoPlayer != null && danmakuVideoPlayer.getDanmakuView() != null) {
            // Clears all queued comments before releasing the view; a null player or view is
            // ignored.
            danmakuVideoPlayer.getDanmakuView().removeAllDanmakus(true);
            danmakuVideoPlayer.getDanmakuView().release();
        }
    }

    @Override
    public void onVideoResume(boolean seek) {
        super.onVideoResume(seek);
        resumeDanmaku();
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        pauseDanmaku();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Playback completion releases the overlay unless releaseVideo has already run.
        if (!released) releaseDanmaku(this);
    }

    @Override
    public void clickStartIcon() {
        super.clickStartIcon();
        // Runs after super has toggled playback, so the resulting state decides whether the
        // overlay resumes or pauses.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            resumeDanmaku();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            pauseDanmaku();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The overlay is prepared only once the video is prepared, so comments start together with
        // playback.
        attachDanmaku(this);
    }

    public void releaseVideo() {
        // Detaching the manager listener stops this player from getting playback callbacks;
        // released then keeps onCompletion from touching the overlay.
        getGSYVideoManager().setListener(null);
        released = true;
    }

    @Override
    public boolean backFromFull(Context context) {
        boolean r = super.backFromFull(context);
        return r;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The height is set on attach, when layout params are present.
        adjustHeight();
    }

    public final void adjustHeight() {
        final int w = Utils.Companion.getScreenWidth(getContext());
        final int h = Utils.Companion.getScreenHeight(getContext());
        // Height is 0.5629 times the shorter screen side, rounded, close to a 9:16 ratio: on a
        // 1080 by 2340 screen, 0.5629 × 1080 + 0.5 = 608.43, giving 608 px.
        getLayoutParams().height = (int) (0.5629f * Math.min(w, h) + 0.5f);
    }

    public void hideOverlayViews() {
        // Hides the overlay view by visibility and every control, separate from the flag-driven
        // show and hide of the overlay.
        findViewById(R.id.danmaku_view).setVisibility(GONE);
        findViewById(R.id.thumb).setVisibility(GONE);
        findViewById(R.id.layout_bottom).setVisibility(GONE);
        findViewById(R.id.bottom_progressbar).setVisibility(GONE);
        findViewById(R.id.back_tiny).setVisibility(GONE);
        findViewById(R.id.layout_top).setVisibility(GONE);
        findViewById(R.id.start).setVisibility(GONE);
        findViewById(R.id.small_close).setVisibility(GONE);
        findViewById(R.id.lock_screen).setVisibility(GONE);
        findViewById(R.id.ivTvScan).setVisibility(GONE);
        findViewById(R.id.media_route_button).setVisibility(GONE);
        findViewById(R.id.deviceView).setVisibility(GONE);
    }
    @Override
    public void hideAllWidget() {
        // Same extra hiding as changeUiToClear.
        super.hideAllWidget();
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);
        findViewById(R.id.media_route_button).setVisibility(View.GONE);
    }
    public void releaseSelfDanmaku() {
        releaseDanmaku(this);
    }
    public void pauseDanmaku() {
        // Pausing and resuming act only on a prepared overlay, and resume only when it is actually
        // paused.
        if (danmakuView != null && danmakuView.isPrepared()) danmakuView.pause();
    }

    public void resumeDanmaku() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            if (danmakuView.isPaused()) {
                danmakuView.resume();
            }
        }
    }
    public void sendBarrage(String message) {
        try {
            // Uses type 1, the type limited to seven lines in initDanmaku; a null factory result
            // or missing view drops the message, and any exception, such as a null message failing
            // on length(), is caught and logged.
            BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
            if (danmaku == null || danmakuView == null) {
                return;
            }

            // Text is capped at 30 characters: a 45-character message keeps its first 30.
            danmaku.text = message.length() > 30 ? message.substring(0, 30) : message;
            danmaku.padding = 5;
            danmaku.priority = 8;
            danmaku.isLive = false;
            danmaku.underlineColor = 0;
            // Scheduled 500 ms after the overlay's current time, so it appears just ahead of the
            // playback point.
            danmaku.setTime(danmakuView.getCurrentTime() + 500);
            // Size scales with the displayer's density: at density 3.0 the text is 39 px.
            danmaku.textSize = parser.getDisplayer().getDensity() * 13;
            danmaku.textColor = Color.WHITE;
            danmaku.textShadowColor = 0;
            danmaku.borderColor = 0;
            danmakuView.addDanmaku(danmaku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public long getDanmakuStartSeekPosition() {
        return danmakuStartSeekPosition;
    }

    public void setDanmakuStartSeekPosition(long danmakuStartSeekPosition) {
        this.danmakuStartSeekPosition = danmakuStartSeekPosition;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // super returns the new fullscreen player, which the cast requires to be a
        // DanmakuVideoPlayer; it gets the current playback position, the visibility flag and its
        // own prepared overlay.
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer != null) {
            @SuppressLint("WrongViewCast") DanmakuVideoPlayer danmakuVideoPlayer = (DanmakuVideoPlayer) gsyBaseVideoPlayer;
            danmakuVideoPlayer.setDanmakuStartSeekPosition(getCurrentPositionWhenPlaying());
            danmakuVideoPlayer.setDanmaKuShow(getDanmaKuShow());
            attachDanmaku(danmakuVideoPlayer);
        }
        return gsyBaseVideoPlayer;
    }

    @Override
    public void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // On leaving fullscreen, the fullscreen player's flag is taken over here; if its overlay
        // was prepared, this player's visibility is applied and that overlay is released.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            DanmakuVideoPlayer danmakuVideoPlayer = (DanmakuVideoPlayer) gsyVideoPlayer;
            setDanmaKuShow(danmakuVideoPlayer.getDanmaKuShow());
            if (danmakuVideoPlayer.getDanmakuView() != null
                    && danmakuVideoPlayer.getDanmakuView().isPrepared()) {
                postDanmakuVisibility();
                releaseDanmaku(danmakuVideoPlayer);
            }
        }
    }

    /**
     * 将弹幕设置为隐藏还是展示
     */
    public static void refreshDanmakuVisibility(DanmakuVideoPlayer player) {
        // Applies the player's current flag on its next frame.
        player.postDanmakuVisibility();
    }

    public boolean getDanmaKuShow() {
        return danmaKuShow;
    }

    public void setDanmaKuShow(boolean danmaKuShow) {
        this.danmaKuShow = danmaKuShow;
    }

    public IDanmakuView getDanmakuView() {
        return danmakuView;
    }

    public BaseDanmakuParser getParser() {
        return parser;
    }

    /**
     * Only stores the flag without showing or hiding anything; the returned value is simply the
     * flag passed in.
     */
    public static boolean setBarrageEnabled(DanmakuVideoPlayer player, boolean show) {
        player.danmaKuShow = show;
        return show;
    }

    /**
     * Copies cacheFile before the base fields; both players must be DanmakuVideoPlayer instances
     * or the casts throw ClassCastException.
     */
    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        ((DanmakuVideoPlayer) to).cacheFile = ((DanmakuVideoPlayer) from).cacheFile;
        super.cloneParams(from, to);
    }

    public void hideDeviceAndPause() {
        findViewById(R.id.deviceView).setVisibility(View.GONE);
        // Both hideDeviceAndPause and showDeviceView pause playback and the overlay; only
        // hideDeviceView resumes.
        onVideoPause();
    }
    public void showDeviceView() {
        findViewById(R.id.deviceView).setVisibility(View.VISIBLE);
        onVideoPause();
    }

    public void setOnDevicesListener(OnDevicesListener devicesListener) {
        this.devicesListener = devicesListener;
    }

    public void hideDeviceView() {
        findViewById(R.id.deviceView).setVisibility(View.GONE);
        // Resumes through the base no-argument onVideoResume.
        onVideoResume();
    }

    public MediaRouteButton getMediaButton() {
        // Returns null if the layout has no view with this id.
        return findViewById(R.id.media_route_button);
    }

    public DanmakuContext getDanmakuContext() {
        return danmakuContext;
    }

}
