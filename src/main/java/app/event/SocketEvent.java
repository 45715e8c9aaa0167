/*
 * Carries a required type string, an optional SocketEventBean, a fresh flag and an optional list
 * of id strings. The list is stored by reference and may be null.
 */
package app.event;

import com.ixnelin.moment.entity.socket.SocketEventBean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class SocketEvent {
    public final List<String> ids;
    public final String type;
    public final boolean fresh;
    public final SocketEventBean bean;

    public final String getType() {
        return this.type;
    }

    public final boolean isFresh() {
        return this.fresh;
    }

    public final SocketEventBean getBean() {
        return this.bean;
    }

    public final List<String> getIds() {
        return this.ids;
    }

    public SocketEvent(String type, SocketEventBean bean, boolean fresh, List<String> ids) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.bean = bean;
        this.fresh = fresh;
        this.ids = ids;
    }

    // Kotlin callers' SocketEvent(type, bean): the defaults fresh = false, ids = null.
    public SocketEvent(String type, SocketEventBean bean) {
        this(type, bean, false, null);
    }

    // Fills in defaults for the arguments flagged in mask.
    public SocketEvent(String type, SocketEventBean bean, boolean fresh, List ids, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // type and bean always pass through. Bit 4 clears fresh and bit 8 nulls ids. Mask 12 on
        // (t, b, true, list) yields (t, b, false, null), the same as the two-argument form.
        this(type, bean, (mask & 4) != 0 ? false : fresh, (mask & 8) != 0 ? null : ids);
    }
}
