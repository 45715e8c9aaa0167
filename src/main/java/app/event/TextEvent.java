/*
 * Holds one text string, stored unchecked, so getText may return null.
 */
package app.event;

@kotlin.Metadata
public final class TextEvent {
    public final String text;

    public final String getText() {
        return this.text;
    }
    
    public TextEvent(String text) {
        this.text=text;
    }

}
