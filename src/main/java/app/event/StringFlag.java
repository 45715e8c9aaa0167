package app.event;

/**
 * A news item (text is its id) was liked (enabled) or unliked elsewhere.
 */
public final class StringFlag {
    public final String text;
    public final boolean enabled;

    public StringFlag(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
