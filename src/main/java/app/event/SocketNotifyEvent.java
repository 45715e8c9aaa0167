/*
 * Wraps one SocketEventBean checked non-null at construction. getBean returns the very reference
 * that was passed in, with no copy made.
 */
package app.event;

import com.ixnelin.moment.entity.socket.SocketEventBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class SocketNotifyEvent {
    public final SocketEventBean bean;

    public final SocketEventBean getBean() {
        return this.bean;
    }

    public SocketNotifyEvent(SocketEventBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        this.bean = bean;
    }

}
