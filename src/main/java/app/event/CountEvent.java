/*
 * Holds a single int count given at construction and read via getCount.
 */
package app.event;

@kotlin.Metadata
public final class CountEvent {
    public int count;

    public final int getCount() {
        return this.count;
    }

    public CountEvent(int count) {
        this.count=count;
    }

}
