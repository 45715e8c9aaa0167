/*
 * Records a type string, an id string and an int count. type and id are checked non-null on entry,
 * while count may be any int, negatives included.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class CountedEvent {
    public final int count;
    public final String type;
    public final String id;

    public final String getId() {
        return this.id;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getType() {
        return this.type;
    }

    public CountedEvent(String type, String id, int count) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(id, "id");
        this.type = type;
        this.id = id;
        this.count = count;
    }

    /**
     * The two-argument form delegates with count set to 0.
     */
    public CountedEvent(String type, String id) {
        this(type, id, 0);
    }

    // Fills in defaults for the arguments flagged in mask.
    public CountedEvent(String type, String id, int count, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only bit 4 is read: mask 4 turns (t, i, 9) into (t, i, 0), while mask 0 keeps 9.
        this(type, id, (mask & 4) != 0 ? 0 : count);
    }
}
