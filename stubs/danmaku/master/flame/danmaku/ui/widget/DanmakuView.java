// Stand-in for DanmakuFlameMaster's DanmakuView, a bullet-comment renderer. It draws nothing: it
// keeps its state, its clock and the comments added to it.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared, started, paused;
    private long time, resumedAt;
    private boolean drawingCache;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Parses on the calling thread here; the library parses on its own draw thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(() -> density);
        parser.getDanmakus();
        prepared = true;
        if (callback != null) post(() -> {
            if (prepared && callback != null) callback.prepared();
        });
    }

    @Override public boolean isPrepared() { return prepared; }

    @Override public boolean isPaused() { return paused; }

    /**
     * Changes the View's visibility here; the library's show and hide only start or stop drawing
     * the comments.
     */
    @Override public void show() { setVisibility(VISIBLE); }

    @Override public void hide() { setVisibility(GONE); }

    @Override
    public void start() {
        started = true;
        paused = false;
        time = 0;
        resumedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        if (!started || paused) return;
        time = getCurrentTime();
        paused = true;
    }

    @Override
    public void resume() {
        if (!paused) return;
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void release() {
        prepared = false;
        started = false;
        paused = false;
        danmakus.clear();
    }

    @Override public void removeAllDanmakus(boolean isClearDanmakusOnScreen) { danmakus.clear(); }

    @Override public void enableDanmakuDrawingCache(boolean enable) { drawingCache = enable; }

    /** Keeps the comment and tells the callback it is shown. */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
        if (callback != null) callback.danmakuShown(item);
    }

    /**
     * Does nothing here; the library re-measures and redraws the comment.
     */
    @Override public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {}

    @Override
    public long getCurrentTime() {
        if (!started) return 0;
        return paused ? time : time + SystemClock.uptimeMillis() - resumedAt;
    }

    @Override public void setCallback(DrawHandler.Callback callback) { this.callback = callback; }
}
