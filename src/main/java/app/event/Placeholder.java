package app.event;

/**
 * Posted after messages were stored or read: the unread badges count again. No fields.
 */
public final class Placeholder {
}
