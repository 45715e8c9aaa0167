/*
 * Holds one int index, fixed at construction and exposed by getIndex.
 */
package app.event;

@kotlin.Metadata
public final class IndexEvent {
    public final int index;

    public final int getIndex() {
        return this.index;
    }

    public IndexEvent(int index) {
        this.index=index;
    }

}
