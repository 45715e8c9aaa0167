package app.match.listener;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks for one match feed. Java implementations must still declare every method.
 * onDisconnected, onFavoriteChanged, onMessage and onStart have no helper in DefaultImpls.
 */
public interface MatchListener {

    // Empty default bodies for the optional callbacks
    public final class DefaultImpls {
        /**
         * Each helper takes the listener as $this and does nothing but null checks. Delegating to
         * it throws on a null listener or a null json array.
         */
        public static void onStats(MatchListener $this, JSONArray jSONArray) {
            Intrinsics.checkNotNullParameter($this, "this");
            Intrinsics.checkNotNullParameter(jSONArray, "json");
        }

        public static void onStateChanged(MatchListener $this, int i) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onLineups(MatchListener $this, JSONArray jSONArray) {
            Intrinsics.checkNotNullParameter($this, "this");
            Intrinsics.checkNotNullParameter(jSONArray, "json");
        }

        public static void onIncidents(MatchListener $this, JSONArray jSONArray) {
            Intrinsics.checkNotNullParameter($this, "this");
            Intrinsics.checkNotNullParameter(jSONArray, "json");
        }

        public static void onEvents(MatchListener $this, JSONArray jSONArray) {
            Intrinsics.checkNotNullParameter($this, "this");
            Intrinsics.checkNotNullParameter(jSONArray, "json");
        }

        public static void onConnected(MatchListener $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onLiveChanged(MatchListener $this, boolean z) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onRefresh(MatchListener $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }
    }

    void onConnected();

    void onDisconnected();

    void onEvents(JSONArray jSONArray);

    void onFavoriteChanged(boolean z);

    void onIncidents(JSONArray jSONArray);

    void onLineups(JSONArray jSONArray);

    void onLiveChanged(boolean z);

    void onMessage(JSONObject jSONObject, String str);

    void onRefresh();

    void onStart(long j, int i, int i2);

    void onStateChanged(int i);

    void onStats(JSONArray jSONArray);
}
