/*
 * Holds one value string, stored unchecked, and returns it from getValue.
 */
package app.event;

@kotlin.Metadata
public final class ValueEvent {
    public final String value;

    public final String getValue() {
        return this.value;
    }

    public ValueEvent(String value) {
        this.value=value;
    }

}
