/*
 * Pairs a required type string with an optional value string, both final.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class TypedValueEvent {
    public final String type;
    public final String value;

    public final String getValue() {
        return this.value;
    }

    public final String getType() {
        return this.type;
    }

    public TypedValueEvent(String type, String value) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.value = value;
    }

    // Fills in defaults for the arguments flagged in mask.
    public TypedValueEvent(String type, String value, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // type always passes through and bit 2 nulls value, so mask 2 on (t, v) yields (t, null).
        this(type, (mask & 2) != 0 ? null : value);
    }

}
