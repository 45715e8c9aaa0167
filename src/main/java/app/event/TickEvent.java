/*
 * Contains no state, so an instance signals only through its type.
 */
package app.event;

@kotlin.Metadata
public final class TickEvent {
}
