/*
 * Holds one name string, stored unchecked, so it may be null.
 */
package app.event;

@kotlin.Metadata
public final class NameEvent {
    public final String name;

    public final String getName() {
        return this.name;
    }
    
    public NameEvent(String name) {
        this.name=name;
    }

}
