/*
 * Subscribes to the fixed task "football_list". Only "on_time" frames are forwarded: their result
 * array goes to onOnTimeMatches. Every other type is ignored, and connection upkeep comes from
 * BaseSocketListener.
 */
package app.live.ui.feed;

import android.content.Context;

import app.live.socket.BaseSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足球 feed：task_id football_list，处理 on_time 消息。
 */
public final class FootballListSocket extends BaseSocketListener {
    public final LiveDataListener listener;

    public FootballListSocket(Context context, LiveDataListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "football_list")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            // A frame without a type field makes getString throw before this comparison. That
            // error is rethrown below.
            if ("on_time".equals(type)) {
                listener.onOnTimeMatches(json.getJSONArray("result"));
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
