/*
 * Records an int index, an int level and a long time, each set once, with no argument checked.
 */
package app.event;

@kotlin.Metadata
public final class ProgressEvent {
    public final int index;
    public final int level;
    public final long time;

    public ProgressEvent(int index, int level, long time) {
        this.index = index;
        this.level = level;
        this.time = time;
    }

    public final long getTime() {
        return this.time;
    }

    public final int getIndex() {
        return index;
    }
    
    public final int getLevel() {
        return this.level;
    }

    // Fills in defaults for the arguments flagged in mask.
    public ProgressEvent(int index, int level, long time, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // index is never defaulted. Bit 2 zeroes level and bit 4 zeroes time, so mask 6 on (2, 5,
        // 900L) gives (2, 0, 0L).
        this(index, (mask & 2) != 0 ? 0 : level, (mask & 4) != 0 ? 0L : time);
    }
}
