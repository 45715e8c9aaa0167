package app.match.listener;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks for one match page (MatchFragment's football, basketball and collection pages); each
 * page overrides the ones it uses.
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

    default void onConnected() {}

    default void onDisconnected() {}

    default void onEvents(JSONArray jSONArray) {}

    default void onLoginChanged(boolean isLogin) {}

    default void onIncidents(JSONArray jSONArray) {}

    default void onLineups(JSONArray jSONArray) {}

    default void onLiveChanged(boolean z) {}

    default void onMessage(JSONObject jSONObject, String str) {}

    default void onRefresh() {}

    default void onStart(long j, int i, int i2) {}

    default void onStateChanged(int i) {}

    default void onStats(JSONArray jSONArray) {}

    /** The match page is shown again (after the settings screen): reload it. */
    default void onStart() {}

    /** A match was finished from its detail screen. */
    default void onFinish() {}

    /** A match's attention (favourite) flag changed: match id, ball type, 1 followed or 0. */
    default void onAttentionChanged(long id, int ballType, int isAttention) {}
}
