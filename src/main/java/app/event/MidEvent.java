/*
 * Carries an int code, a required mid string and an optional extra string, all fixed at
 * construction.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MidEvent {
    public final int code;
    public final String mid;
    public final String extra;

    public final String getExtra() {
        return this.extra;
    }

    public final String getMid() {
        return mid;
    }
    
    public final int getCode() {
        return this.code;
    }

    public MidEvent(int code, String mid, String extra) {
        // Only mid is checked here, so extra may be null.
        Intrinsics.checkNotNullParameter(mid, "mid");
        this.code = code;
        this.mid = mid;
        this.extra = extra;
    }

    // Fills in defaults for the arguments flagged in mask.
    public MidEvent(int code, String mid, String extra, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only bit 4 matters and it nulls extra, so mask 4 on (200, m, x) gives (200, m, null).
        this(code, mid, (mask & 4) != 0 ? null : extra);
    }
}
