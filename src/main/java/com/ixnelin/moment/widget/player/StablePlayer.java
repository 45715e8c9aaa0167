/*
 * Video player with its own layout, an error overlay and a scanning indicator. onError shows the
 * overlay, with the picture chosen by errorType, and startPlayLogic hides it again when a new
 * attempt starts. Each UI state change shows the indicator only when the overlay is hidden and the
 * state is playing, and the clear and hide states make it invisible. Overlay views are reached
 * through findCachedView, which caches lookups by id.
 */
package com.ixnelin.moment.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixnelin.moment.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StablePlayer extends BasePlayer {

    /**
     * Lookup cache filled lazily by findCachedView, keyed by view resource id.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    /**
     * Value 1 selects the no-signal picture and any other value the not-started one; both
     * constructors default it to 1.
     */
    public int errorType;

    @Override
    public int getLayoutId() {
        return R.layout.layout_stable_video;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void reset() {

    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The error picture is chosen before the overlay is shown, so it reflects the errorType
        // set beforehand.
        updateErrorView();
        findCachedView(R.id.rlError).setVisibility(View.VISIBLE);
    }

    @Override
    public void setErrorType(int errorType){
        this.errorType = errorType;
    }

    public StablePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a static GSYVideoType setting, so constructing this player changes the display
        // type for every player in the process.
        GSYVideoType.setShowType(4);
        errorType = 1;

    }

    public void updateErrorView() {
    // The overlay image is hidden so the error picture is not covered.
    findCachedView(R.id.ivOverlay).setVisibility(View.GONE);
    if (errorType == 1) {
        ((ImageView) findCachedView(R.id.ivError)).setImageResource(R.mipmap.video_no_signal);
    } else {
        ((ImageView) findCachedView(R.id.ivError)).setImageResource(R.mipmap.icon_un_start);
    }
    findCachedView(R.id.rlError).setVisibility(View.VISIBLE);
    }

    public StablePlayer(Context context) {
        super(context);
        GSYVideoType.setShowType(4);
        errorType = 1;
    }

    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
    // Runs after the base start so a new play attempt removes any error shown by an earlier
    // failure.
    findCachedView(R.id.rlError).setVisibility(View.GONE);
    }



    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.video_enlarge;
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // The cast requires rlError to be a RelativeLayout in the layout; the indicator appears
        // only with no error showing and a playing state.
        if (((RelativeLayout) findCachedView(R.id.rlError)).getVisibility() != View.VISIBLE) {
            if(getCurrentState() == CURRENT_STATE_PLAYING){
                findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (((RelativeLayout) findCachedView(R.id.rlError)).getVisibility() != View.VISIBLE) {
            if(getCurrentState() == CURRENT_STATE_PLAYING){
                findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (((RelativeLayout) findCachedView(R.id.rlError)).getVisibility() != View.VISIBLE) {
            if(getCurrentState() == CURRENT_STATE_PLAYING){
                findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
            }
        }
    }


    @Override
    public void changeUiToClear() {
        super.changeUiToClear();
        // INVISIBLE keeps the indicator's layout space, so surrounding views do not shift when it
        // returns.
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);

    }

    @Override
    public void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        if (((RelativeLayout) findCachedView(R.id.rlError)).getVisibility() != View.VISIBLE) {
            if(getCurrentState() == CURRENT_STATE_PLAYING){
                findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        if (((RelativeLayout) findCachedView(R.id.rlError)).getVisibility() != View.VISIBLE) {
            if(getCurrentState() == CURRENT_STATE_PLAYING){
                findViewById(R.id.ivTvScan).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);
    }



    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
        findViewById(R.id.ivTvScan).setVisibility(INVISIBLE);

    }

    // 按 id 缓存 findViewById 的结果
    @Nullable
    public View findCachedView(int id) {
        View viewByList = (View) this.views.get(id);
        if (viewByList == null) {
            viewByList = this.findViewById(id);
            // A missing id is not cached, so it is searched again on each call and the caller gets
            // null.
            if (viewByList == null) {
                return null;
            }
            this.views.put(id, viewByList);
            return viewByList;
        } else {
            return viewByList;
        }
    }
}
