/*
 * Groups a list of MsgBean with a destination string to and a type string. All three are
 * null-checked, and the list is kept by reference.
 */
package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MsgBatchEvent {
    public final List<MsgBean> msgs;
    public final String to;
    public final String type;

    public final List<MsgBean> getMsgs() {
        return this.msgs;
    }
    
    public final String getTo() {
        return this.to;
    }

    public final String getType() {
        return this.type;
    }

    public MsgBatchEvent(List<? extends MsgBean> msgs, String to, String type) {
        Intrinsics.checkNotNullParameter(msgs, "msg");
        Intrinsics.checkNotNullParameter(to, "to");
        Intrinsics.checkNotNullParameter(type, "type");
        // The cast only changes the static element type. The same list object is stored, not a
        // copy.
        this.msgs = (List<MsgBean>) msgs;
        this.to = to;
        this.type = type;
    }

}
