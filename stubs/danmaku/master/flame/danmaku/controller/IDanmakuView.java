// Stand-in for DanmakuFlameMaster's IDanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Declares only part of the library's IDanmakuView methods.
 */
public interface IDanmakuView {
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    boolean isPaused();

    boolean isShown();

    void show();

    void hide();

    void start();

    void pause();

    void resume();

    void release();

    void removeAllDanmakus(boolean isClearDanmakusOnScreen);

    void enableDanmakuDrawingCache(boolean enable);

    void addDanmaku(BaseDanmaku item);

    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    long getCurrentTime();

    void setCallback(DrawHandler.Callback callback);
}
