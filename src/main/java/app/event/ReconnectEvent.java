/*
 * Has no fields, so an instance conveys nothing beyond its class.
 */
package app.event;

@kotlin.Metadata
public final class ReconnectEvent {
}
