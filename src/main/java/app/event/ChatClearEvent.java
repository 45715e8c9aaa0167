package app.event;

/**
 * The history of one chat was cleared: type "friend" or "group", id the uid or gid.
 */
public final class ChatClearEvent {
    public final String type;
    public final String id;

    public ChatClearEvent(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public final String getType() {
        return this.type;
    }

    public final String getId() {
        return this.id;
    }
}
