package app.event;

/**
 * The user picked how many days of chat history to fetch after login: day, and the option's text.
 */
public final class SyncDayEvent {
    public final String day;
    public final String content;

    public SyncDayEvent(String day, String content) {
        this.day = day;
        this.content = content;
    }
}
