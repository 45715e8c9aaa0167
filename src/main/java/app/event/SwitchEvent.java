/*
 * Holds one boolean enabled flag, set at construction and read through isEnabled.
 */
package app.event;

@kotlin.Metadata
public final class SwitchEvent {
    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean enabled;

    public SwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
