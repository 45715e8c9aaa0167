// Stand-in for DanmakuFlameMaster's Danmakus: bullet comments kept in time order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    /**
     * Returns void here; the library's addItem returns a boolean.
     */
    @Override
    public void addItem(BaseDanmaku item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) i--;
        items.add(i, item);
    }

    @Override
    public int size() {
        return items.size();
    }
}
