/*
 * Holds an int id, a float ratio and optional name and tag strings. Nothing is null-checked, and
 * every field is final.
 */
package app.event;

@kotlin.Metadata
public final class RatioEvent {
    public final int id;

    public final String tag;

    public final float ratio;
    public final String name;

    public final String getTag() {
        return this.tag;
    }
    
    public final float getRatio() {
        return this.ratio;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public RatioEvent(int id, float ratio, String name, String tag) {
        this.id=id;
        this.ratio = ratio;
        this.name = name;
        this.tag = tag;
    }

    // Fills in defaults for the arguments flagged in mask.
    public RatioEvent(int id, float ratio, String name, String tag, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // id always passes through. Bit 2 sets ratio to 0.0f, bit 4 nulls name and bit 8 nulls
        // tag. Mask 2 on (1, 0.5f, n, t) yields (1, 0.0f, n, t).
        this(id, (mask & 2) != 0 ? 0.0f : ratio, (mask & 4) != 0 ? null : name, (mask & 8) != 0 ? null : tag);
    }

}
