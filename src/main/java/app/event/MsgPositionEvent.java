package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MsgPositionEvent {
    public final MsgBean msg;
    public final int position;

    public final MsgBean getMsg() {
        return this.msg;
    }

    public final int getPosition() {
        return this.position;
    }
    public final Integer getScene() {
        return this.scene;
    }
    /**
     * Boxed Integer, so a null scene is distinct from 0; the chat screens skip scene 2.
     */
    public final Integer scene;

    public MsgPositionEvent(MsgBean data, int position, Integer extra) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.msg = data;
        this.position = position;
        this.scene = extra;
    }

    public MsgPositionEvent(MsgBean data) {
        this(data, 0, null);
    }

    // Fills in defaults for the arguments flagged in mask.
    public MsgPositionEvent(MsgBean data, int position, Integer extra, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 sets position to 0 and bit 4 nulls scene; data is always as given. Mask 6 yields
        // (data, 0, null).
        this(data, (mask & 2) != 0 ? 0 : position, (mask & 4) != 0 ? null : extra);
    }

}
