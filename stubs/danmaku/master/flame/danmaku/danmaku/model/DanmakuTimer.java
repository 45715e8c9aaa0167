// Stand-in for DanmakuFlameMaster's DanmakuTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
