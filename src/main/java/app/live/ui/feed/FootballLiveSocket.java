/*
 * Subscribes to the fixed task "footballlive" and routes frames by type. "live" result arrays go
 * to onFootballLive. "tv" result objects go to onTvData tagged with code "1". Other types are
 * dropped.
 */
package app.live.ui.feed;

import android.content.Context;

import app.live.socket.BaseSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足球 feed：task_id footballlive，处理 live/tv 消息。
 */
public final class FootballLiveSocket extends BaseSocketListener {
    public final LiveDataListener listener;

    public FootballLiveSocket(Context context, LiveDataListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "footballlive")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            // The result shape depends on the type: an array for live, an object for tv. A
            // mismatch throws JSONException.
            if ("live".equals(type)) {
                listener.onFootballLive(json.getJSONArray("result"));
            } else if ("tv".equals(type)) {
                JSONObject result = json.getJSONObject("result");
                // "1" tags this tv data as football's. BasketballLiveSocket passes "2" for the
                // same callback.
                listener.onTvData(result, "1");
            }
        } catch (JSONException e) {
            // Rethrown unchecked because handleMessage declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
