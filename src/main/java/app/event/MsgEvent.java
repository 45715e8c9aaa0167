/*
 * Holds one non-null MsgBean, taken from the parameter named data and returned by getMsg.
 */
package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MsgEvent {
    public final MsgBean msg;

    public final MsgBean getMsg() {
        return this.msg;
    }

    public MsgEvent(MsgBean data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.msg = data;
    }

}
