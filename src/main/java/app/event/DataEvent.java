/*
 * Wraps one non-null string, taken from the parameter named array, and returns it from getData.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class DataEvent {
    public final String data;

    public final String getData() {
        return this.data;
    }

    public DataEvent(String array) {
        Intrinsics.checkNotNullParameter(array, "array");
        this.data = array;
    }
}
