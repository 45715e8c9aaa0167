/*
 * Carries optional SocketOddsData for a match together with a required type, an optional matchId,
 * an optional extra string and a live flag. Only type is null-checked, so odds itself may be null.
 */
package app.event;

import com.ixnelin.moment.entity.SocketOddsData;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class OddsEvent {
    public final SocketOddsData odds;
    public final String type;
    public final String matchId;
    public final String extra;
    public final boolean live;

    public final SocketOddsData getOdds() {
        return this.odds;
    }

    public final String getMatchId() {
        return this.matchId;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean isLive() {
        return this.live;
    }

    public OddsEvent(SocketOddsData odds, String type, String matchId, String extra, boolean live) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.odds = odds;
        this.type = type;
        this.matchId = matchId;
        this.extra = extra;
        this.live = live;
    }

    // Fills in defaults for the arguments flagged in mask.
    public OddsEvent(SocketOddsData odds, String type, String matchId, String extra, boolean live, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // odds always passes through. Bit 2 sets type to ball, bits 4 and 8 null matchId and
        // extra, and bit 16 clears live. Mask 30 on (o, x, m, e, true) yields (o, ball, null,
        // null, false).
        this(odds, (mask & 2) != 0 ? "ball" : type, (mask & 4) != 0 ? null : matchId, (mask & 8) != 0 ? null : extra, (mask & 16) != 0 ? false : live);
    }
}
