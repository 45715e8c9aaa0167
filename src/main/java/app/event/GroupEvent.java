package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both gid and name go through Intrinsics.checkNotNullParameter and are final, with no setters.
 */
@kotlin.Metadata
public final class GroupEvent {
    public final String gid;
    public final String name;

    public final String getGid() {
        return this.gid;
    }

    public final String getName() {
        return this.name;
    }

    public GroupEvent(String gid, String name) {
        Intrinsics.checkNotNullParameter(gid, "gid");
        Intrinsics.checkNotNullParameter(name, "name");
        this.gid = gid;
        this.name = name;
    }
}
