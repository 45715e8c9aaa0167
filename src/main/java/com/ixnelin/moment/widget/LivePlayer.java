/*
 * A GSYVideoPlayer subclass with its own layout that adds a scan button and a device panel and
 * forwards their clicks to an OnDevicesListener. It overrides the base player's UI-state hooks to
 * show the scan button in the preparing, playing, buffering, paused and complete states, and to
 * hide it when the UI is cleared or all widgets are hidden.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.widget.barrage.BarrageFloatingView;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class LivePlayer extends NormalGSYVideoPlayer {
    /**
     * Null until setOnDevicesListener is called; each click handler checks it before calling.
     */
    public LivePlayer.OnDevicesListener listener;
    public LivePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LivePlayer(Context context) {
        super(context);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this XML constructor calls initListeners; the other two leave the buttons without
        // these handlers.
        initListeners();
    }

    @Override
    public int getLayoutId() {
        // The base player inflates this layout, so every id looked up in this class comes from it.
        return R.layout.layout_live_player;
    }

    public void initListeners() {
        findViewById(R.id.ivTvScan).setOnClickListener(this::handleScanClick);
        findViewById(R.id.deviceView).setOnClickListener(this::handleDeviceClick);
        findViewById(R.id.ivBarrageEnable).setOnClickListener(v -> {
        });
    }

    private void handleScanClick(View v) {
        if (listener != null) listener.onScan();
    }

    /**
     * Chooses by the clicked view's id: tv_change calls onChange, tv_quit calls onQuit, and any
     * other id does nothing.
     */
    private void handleDeviceClick(View v) {
        if (v.getId() == R.id.tv_change && listener != null)
            listener.onChange();
        else if (v.getId() == R.id.tv_quit && listener != null) listener.onQuit();
    }

    @Override
    public void changeUiToClear() {
        super.changeUiToClear();
        // INVISIBLE keeps the button's space, so the layout does not shift when it is shown again.
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
    }

    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        BarrageFloatingView barrageView = findViewById(R.id.barrageView);
    }

    public void setOnDevicesListener(LivePlayer.OnDevicesListener listener) {
        // Replaces any earlier listener; passing null makes these clicks do nothing.
        this.listener = listener;
    }

    public interface OnDevicesListener{
        void onScan();
        void onQuit();
        void onChange();
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        return player;
    }
}
