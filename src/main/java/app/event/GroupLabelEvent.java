package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only gid goes through Intrinsics.checkNotNullParameter; label is stored as given and may be null.
 */
@kotlin.Metadata
public final class GroupLabelEvent {
    public final String gid;
    public final String label;

    public final String getGid() {
        return this.gid;
    }

    public final String getLabel() {
        return this.label;
    }

    public GroupLabelEvent(String gid, String label) {
        Intrinsics.checkNotNullParameter(gid, "gid");
        this.gid = gid;
        this.label = label;
    }

}
