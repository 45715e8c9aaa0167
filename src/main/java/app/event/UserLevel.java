/*
 * Associates a non-null uid with an int level. Both are final and set only in the constructor,
 * which takes uid before level.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class UserLevel {
    public final int level;
    public final String uid;

    public final int getLevel() {
        return this.level;
    }
    
    public final String getUid() {
        return this.uid;
    }

    public UserLevel(String uid, int level) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        this.uid = uid;
        this.level = level;
    }

}
