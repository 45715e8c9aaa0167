/*
 * Carries no fields, so only the type of an instance signals anything.
 */
package app.event;

@kotlin.Metadata
public final class LeaveEvent {
}
