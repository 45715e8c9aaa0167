/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package app.event;

@kotlin.Metadata
public final class ClearEvent {
}
