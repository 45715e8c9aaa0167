package app.event;

import com.ixnelin.moment.entity.msg.MsgBean;

/**
 * A stored message to insert into the chat its key names.
 */
public final class MsgInsertEvent {
    public final MsgBean msg;

    public MsgInsertEvent(MsgBean msg) {
        this.msg = msg;
    }

    public final MsgBean getMsg() {
        return this.msg;
    }
}
