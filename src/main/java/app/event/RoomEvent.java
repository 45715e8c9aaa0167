/*
 * Wraps a single roomId string that must not be null, and getRoomId returns it as stored.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class RoomEvent {
    public final String roomId;

    public final String getRoomId() {
        return this.roomId;
    }

    public RoomEvent(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.roomId = roomId;
    }

}
