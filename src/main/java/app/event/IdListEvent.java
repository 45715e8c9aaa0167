/*
 * Bundles a non-null type string with an optional list of Integer ids and an int count. The list
 * is stored by reference and may be null.
 */
package app.event;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class IdListEvent {
    public final List<Integer> ids;
    public final int count;
    public final String type;

    public final int getCount() {
        return this.count;
    }

    public final List<Integer> getIds() {
        return this.ids;
    }

    public final String getType() {
        return this.type;
    }

    public IdListEvent(String type, List<Integer> ids, int count) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.ids = ids;
        this.count = count;
    }

    // Fills in defaults for the arguments flagged in mask.
    public IdListEvent(String type, List ids, int count, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 nulls ids and bit 4 zeroes count, so mask 6 turns (t, list, 7) into (t, null, 0).
        this(type, (mask & 2) != 0 ? null : ids, (mask & 4) != 0 ? 0 : count);
    }

}
