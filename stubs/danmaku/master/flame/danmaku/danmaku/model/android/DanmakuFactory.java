// Stand-in for DanmakuFlameMaster's DanmakuFactory.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public static final int TYPE_SCROLL_RL = 1;

    /**
     * The library makes a subclass per type; here every type gives a plain BaseDanmaku.
     */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
