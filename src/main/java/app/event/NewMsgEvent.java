package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

/**
 * A message to add at the newest end of the open chat.
 */
public final class NewMsgEvent {
    public final MsgBean msg;

    public NewMsgEvent(MsgBean msg) {
        this.msg = msg;
    }

    public final MsgBean getMsg() {
        return this.msg;
    }
}
