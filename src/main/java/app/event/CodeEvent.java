/*
 * Holds one int code, set once at construction and read through getCode.
 */
package app.event;

@kotlin.Metadata
public final class CodeEvent {
    public final int code;

    public final int getCode() {
        return this.code;
    }
    public CodeEvent(int code) {
        this.code=code;
    }

}
