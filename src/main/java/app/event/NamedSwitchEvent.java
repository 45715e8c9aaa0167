/*
 * Pairs a name with an enabled flag, both fixed at construction. name is not null-checked and may
 * be null.
 */
package app.event;

@kotlin.Metadata
public final class NamedSwitchEvent {
    public final String name;

    public final boolean isEnabled() {
        return 
                this.enabled;
    }

    public final boolean enabled;

    public final String getName() {
        return this.name;
    }

    public NamedSwitchEvent(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

}
