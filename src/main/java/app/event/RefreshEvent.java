/*
 * Declares no members, so only the type of an instance carries meaning.
 */
package app.event;

@kotlin.Metadata
public final class RefreshEvent {
}
