/*
 * Carries a single MsgBean that the constructor rejects if null; getMsg hands back that same
 * reference unchanged.
 */
package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ChatMsgEvent {
    public final MsgBean msg;

    public ChatMsgEvent(MsgBean msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.msg = msg;
    }

    public final MsgBean getMsg() {
        return this.msg;
    }
}
