/*
 * Holds an int position, an optional content string and a required type string, all immutable
 * after construction.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class PositionedEvent {
    public final int position;
    public final String content;
    public final String type;

    public final int getPosition() {
        return this.position;
    }
    
    public final String getContent() {
        return this.content;
    }
    
    public final String getType() {
        return this.type;
    }

    public PositionedEvent(int position, String content, String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.position = position;
        this.content = content;
        this.type = type;
    }

    // Fills in defaults for the arguments flagged in mask.
    public PositionedEvent(int position, String content, String type, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 zeroes position, bit 2 nulls content and bit 4 sets type to group. Mask 5 on (3,
        // c, x) therefore yields (0, c, group).
        this((mask & 1) != 0 ? 0 : position, (mask & 2) != 0 ? null : content, (mask & 4) != 0 ? "group" : type);
    }

}
