/*
 * Immutable value for one popup menu entry: a title, an integer resource id and a PopType.
 * Equality, hash and string form all use these three fields.
 */
package app.chat.pop;

import com.ixnelin.moment.widget.chatPop.PopType;

import kotlin.jvm.internal.Intrinsics;

public final class PopItem {
    public final int resId;
    public final String title;
    public final PopType type;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PopItem)) {
            return false;
        }
        PopItem popItem = (PopItem) obj;
        // Null-tolerant equality, although the constructor never lets title be null.
        if (!Intrinsics.areEqual((Object) this.title, (Object) popItem.title)) {
            return false;
        }
        if (this.resId != popItem.resId) {
            return false;
        }
        return this.type == popItem.type;
    }

    @Override
    public int hashCode() {
        // Usual 31-multiplier combination in field order title, resId, type; it matches equals
        // because both use the same three fields.
        return (((this.title.hashCode() * 31) + this.resId) * 31) + this.type.hashCode();
    }

    @Override
    public String toString() {
        return "PopItem(title=" + this.title + ", resId=" + this.resId + ", type=" + this.type + ")";
    }

    /**
     * Throws if title or type is null, so hashCode can call their methods without checks.
     */
    public PopItem(String str, int i, PopType popType) {
        Intrinsics.checkNotNullParameter(str, "title");
        Intrinsics.checkNotNullParameter(popType, "type");
        this.title = str;
        this.resId = i;
        this.type = popType;
    }

    public final int getResId() {
        return this.resId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final PopType getType() {
        return this.type;
    }
}
