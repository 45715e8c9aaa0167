/*
 * Holds one RoomBean, passed in as msg and null-checked under that name, and returns it from
 * getRoom.
 */
package app.event;

import com.ixnelin.moment.entity.RoomBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class RoomInfoEvent {
    public final RoomBean room;

    public final RoomBean getRoom() {
        return this.room;
    }
    
    public RoomInfoEvent(RoomBean msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.room = msg;
    }
}
