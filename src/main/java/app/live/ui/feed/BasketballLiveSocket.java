/*
 * Feeds basketball live data from a WebSocket to a LiveDataListener. The init message subscribes
 * to the fixed task "basketballlive". Each frame is parsed and its result goes by type: tv to
 * onTvData with code "2", live to onBasketballLive, odds to onBasketballOdds. Other types are
 * dropped. Reconnects and heartbeats come from BaseSocketListener.
 */
package app.live.ui.feed;

import android.content.Context;

import app.live.socket.BaseSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 篮球 feed：task_id basketballlive，按消息类型 tv/live/odds 分发给 LiveDataListener。
 */
public final class BasketballLiveSocket extends BaseSocketListener {
    /**
     * Called directly from onMessage; this class does no thread switch before calling it.
     */
    public final LiveDataListener listener;

    public BasketballLiveSocket(Context context, LiveDataListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "basketballlive")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            if (type == null) {
                return;
            }
            switch (type) {
                case "tv": {
                    LiveDataListener self = listener;
                    JSONObject result = json.getJSONObject("result");
                    // "2" tags this tv data as basketball's. FootballLiveSocket passes "1" for the
                    // same callback.
                    self.onTvData(result, "2");
                    break;
                }
                case "live": {
                    // live and odds carry arrays, while tv carries an object. A shape mismatch
                    // throws JSONException, which is rethrown below.
                    listener.onBasketballLive(json.getJSONArray("result"));
                    break;
                }
                case "odds": {
                    listener.onBasketballOdds(json.getJSONArray("result"));
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            // Rethrown unchecked because the overridden handleMessage declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
