/*
 * Pairs a String array, kept by reference and unchecked, with an int total that need not match the
 * array's length.
 */
package app.event;

@kotlin.Metadata
public final class ItemsEvent {
    public final int total;
    public final String[] items;

    public final String[] getItems() {
        return this.items;
    }

    public final int getTotal() {
        return this.total;
    }

    public ItemsEvent(String[] items, int total) {
        this.items=items;
        this.total=total;
    }

}
