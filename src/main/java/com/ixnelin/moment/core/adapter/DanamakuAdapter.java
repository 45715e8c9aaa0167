/*
 * Serves as the DanmakuFlameMaster cache-stuffer proxy. When a danmaku item is prepared for
 * drawing, it asks the held danmaku view, if there is one, to invalidate that item. Releasing
 * resources does nothing.
 */
package com.ixnelin.moment.core.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class DanamakuAdapter extends BaseCacheStuffer.Proxy {//重写BaseCacheStuffer.Proxy的两个方法
    private IDanmakuView mDanmakuView;

    public DanamakuAdapter(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    @Override
    public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        if (mDanmakuView != null){
            mDanmakuView.invalidateDanmaku(danmaku, false);
        }
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {

    }
}
