/*
 * Carries a non-null JSONObject together with an optional tag and a validity flag, all fixed at
 * construction. The JSONObject is held by reference, so edits made to it later are visible through
 * getJson.
 */
package app.event;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class JsonEvent {
    public final JSONObject json;
    public final String tag;
    public final boolean valid;

    public final JSONObject getJson() {
        return this.json;
    }

    public final String getTag() {
        return this.tag;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public JsonEvent(JSONObject json, String tag, boolean valid) {
        Intrinsics.checkNotNullParameter(json, "json");
        this.json = json;
        this.tag = tag;
        this.valid = valid;
    }

}
