/*
 * Holds a non-null FootBallLiveData.TLiveData plus an optional tag, a ready flag and an optional
 * note. getLiveData exposes the data field under a different name.
 */
package app.event;

import com.ixnelin.moment.entity.FootBallLiveData;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class LiveDataEvent {
    public final FootBallLiveData.TLiveData data;
    public final String tag;
    public final boolean ready;
    public final String note;

    public final FootBallLiveData.TLiveData getLiveData() {
        return this.data;
    }
    
    public final String getTag() {
        return this.tag;
    }
    
    public final String getNote() {
        return this.note;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public LiveDataEvent(FootBallLiveData.TLiveData data, String tag, boolean ready, String note) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        this.tag = tag;
        this.ready = ready;
        this.note = note;
    }

    // Fills in defaults for the arguments flagged in mask.
    public LiveDataEvent(FootBallLiveData.TLiveData data, String tag, boolean ready, String note, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // data always passes through. Bit 2 nulls tag, bit 4 clears ready and bit 8 nulls note, so
        // mask 14 on (d, t, true, n) yields (d, null, false, null).
        this(data, (mask & 2) != 0 ? null : tag, (mask & 4) != 0 ? false : ready, (mask & 8) != 0 ? null : note);
    }
}
