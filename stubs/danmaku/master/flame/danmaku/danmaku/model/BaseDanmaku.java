// Stand-in for DanmakuFlameMaster's BaseDanmaku: one bullet comment and how it looks.
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here, with the type held in a field; the library's BaseDanmaku is abstract.
 */
public class BaseDanmaku {
    public final int type;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public int borderColor;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
