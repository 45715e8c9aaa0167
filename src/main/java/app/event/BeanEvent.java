/*
 * Wraps one SocketEventBean, checked non-null at construction, in a holder whose getBean returns
 * that same instance.
 */
package app.event;

import com.ixnelin.moment.entity.socket.SocketEventBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class BeanEvent {
    public final SocketEventBean bean;

    public final SocketEventBean getBean() {
        return this.bean;
    }

    public BeanEvent(SocketEventBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        this.bean = bean;
    }

}
