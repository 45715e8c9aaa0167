/*
 * Has no fields, so instances carry no data beyond their type.
 */
package app.event;

@kotlin.Metadata
public final class Heartbeat {
    public Heartbeat(boolean enabled) {
    }
}
