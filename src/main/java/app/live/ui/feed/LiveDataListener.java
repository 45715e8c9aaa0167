/*
 * Receives raw JSON from the live feed sockets. Each method gets the message's result field
 * unchanged.
 */
package app.live.ui.feed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接收直播 WebSocket 原始数据的回调（篮球 tv/live/odds，足球 live/tv/on_time）。
 */
public interface LiveDataListener {
    void onBasketballLive(JSONArray results);

    void onBasketballOdds(JSONArray results);

    /**
     * sportType is "1" from the football socket and "2" from the basketball socket.
     */
    void onTvData(JSONObject results, String sportType);

    void onFootballLive(JSONArray results);

    void onOnTimeMatches(JSONArray results);
}
