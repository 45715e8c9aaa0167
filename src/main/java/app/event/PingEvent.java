/*
 * Carries no data, so a PingEvent is told apart only by its type.
 */
package app.event;

@kotlin.Metadata
public final class PingEvent {
}
