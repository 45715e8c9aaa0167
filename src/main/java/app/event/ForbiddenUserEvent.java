/*
 * Immutable record of a uid, a roomId and an int type, with equals, hashCode and toString computed
 * from all three. uid and roomId are null-checked at construction.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ForbiddenUserEvent {
    public final String uid;
    public final String roomId;
    public final int type;

    public final String getRoomId() {
        return this.roomId;
    }

    public final int getType() {
        return this.type;
    }

    public final String getUid() {
        return this.uid;
    }

    public ForbiddenUserEvent(String uid, String roomId, int type) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.uid = uid;
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForbiddenUserEvent)) {
            return false;
        }
        ForbiddenUserEvent forbiddenUserEvent = (ForbiddenUserEvent) obj;
        // Two instances are equal only when both strings match and the type ints are identical.
        return 
                Intrinsics.areEqual(this.uid, forbiddenUserEvent.uid) && Intrinsics.areEqual(this.roomId, forbiddenUserEvent.roomId) && this.type == forbiddenUserEvent.type;
    }

    @Override
    public int hashCode() {
        // The constructor guarantees that both strings are non-null, so these hashCode calls
        // cannot meet null. With a uid hash of 1, a roomId hash of 2 and type 3, the result is
        // (1*31+2)*31+3 = 1026.
        return (((this.uid.hashCode() * 31) + this.roomId.hashCode()) * 31) + this.type;
    }

    @Override
    public String toString() {
        return "ForbiddenUserEvent(uid=" + this.uid + ", roomId=" + this.roomId + ", type=" + this.type + ")";
    }
}
