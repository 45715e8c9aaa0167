/*
 * Wraps one MsgBean, rejected at construction when null, and returns the same object from getMsg
 * without copying it.
 */
package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MessageSentEvent {

    public final MsgBean msg;

    public MessageSentEvent(MsgBean msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.msg = msg;
    }

    public final MsgBean getMsg() {
        return this.msg;
    }
}
