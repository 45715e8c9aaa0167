/*
 * Wraps one SocketEventBean that must be non-null. The stored reference is final, and getBean
 * returns it unchanged.
 */
package app.event;

import com.ixnelin.moment.entity.socket.SocketEventBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class SocketBeanEvent {
    public final SocketEventBean bean;

    public final SocketEventBean getBean() {
        return this.bean;
    }

    public SocketBeanEvent(SocketEventBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        this.bean = bean;
    }
}
