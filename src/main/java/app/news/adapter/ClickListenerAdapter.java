/*
 * Cache-stuffer proxy that asks the held danmaku view to invalidate each item just before it is
 * drawn. Releasing resources does nothing, and a null view turns preparation into a no-op.
 */
package app.news.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class ClickListenerAdapter extends BaseCacheStuffer.Proxy {
    public IDanmakuView listener;

    public ClickListenerAdapter(IDanmakuView listener) {
        this.listener = listener;
    }


    @Override
    public void prepareDrawing(BaseDanmaku item, boolean pinned) {
        if (listener != null)
            listener.invalidateDanmaku(item, false);

    }

    @Override
    public void releaseResource(BaseDanmaku item) {
    }
}
