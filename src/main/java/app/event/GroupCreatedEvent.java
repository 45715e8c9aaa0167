package app.event;

/**
 * A group was created or joined; gid is the channel name "group-<gid>".
 */
public final class GroupCreatedEvent {
    public final String gid;

    public GroupCreatedEvent(String gid) {
        this.gid = gid;
    }

    public final String getGid() {
        return this.gid;
    }
}
