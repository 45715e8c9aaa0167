/*
 * Describes a reply by its mid, the originMid it answers, a count, a uid and an optional remark.
 * All five fields are final and set only by the constructor.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * mid and remark are stored without checks; originMid and uid go through Intrinsics.checkNotNullParameter.
 */
@kotlin.Metadata
public final class ReplyEvent {
    public final String mid;
    public final int count;
    public final String uid;

    public final String getMid() {
        return this.mid;
    }
    
    public final String getRemark() {
        return this.remark;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getUid() {
        return this.uid;
    }
    
    public final String originMid;
    public final String remark;

    public final String getOriginMid() {
        return this.originMid;
    }
    public ReplyEvent(String mid, String originMid, int count, String uid, String remark) {
        Intrinsics.checkNotNullParameter(originMid, "originMid");
        Intrinsics.checkNotNullParameter(uid, "uid");
        this.mid = mid;
        this.originMid = originMid;
        this.count = count;
        this.uid = uid;
        this.remark = remark;
    }

    // Fills in defaults for the arguments flagged in mask.
    public ReplyEvent(String mid, String originMid, int count, String uid, String remark, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 nulls mid and bit 16 nulls remark, while originMid, count and uid always pass
        // through. Mask 17 on (m, o, 2, u, r) yields (null, o, 2, u, null).
        this((mask & 1) != 0 ? null : mid, originMid, count, uid, (mask & 16) != 0 ? null : remark);
    }
}
