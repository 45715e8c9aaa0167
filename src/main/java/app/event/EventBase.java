/*
 * A non-final class with no members, so a subclass gains nothing from it beyond Object's members.
 */
package app.event;

public class EventBase {
}
