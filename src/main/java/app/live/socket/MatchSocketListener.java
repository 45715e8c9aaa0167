/*
 * Subscribes to one match's live feed and turns each server message into an EventBus event. The
 * init message names the task with a sport-specific prefix followed by groupId. handleMessage
 * parses each frame and ignores the exact ping frame. It then posts an OddsEvent, JsonEvent or
 * LiveDataEvent according to the type field. Every posted event carries groupId and withTag.
 */
package app.live.socket;

import android.content.Context;

import app.event.JsonEvent;
import app.event.LiveDataEvent;
import app.event.OddsEvent;

import com.alibaba.fastjson.JSON;
import com.ixnelin.moment.entity.FootBallLiveData;
import com.ixnelin.moment.entity.SocketOddsData;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * 比赛详情 WebSocket：按 task_id 初始化订阅，按消息类型通过事件总线分发数据。
 */
public final class MatchSocketListener extends BaseSocketListener {
    /**
     * Sport code as a string. It only selects the task prefix in buildInitMessage.
     */
    public final String sportType;
    public final String groupId;
    /**
     * Passed unchanged into every posted event.
     */
    public final boolean withTag;

    public MatchSocketListener(Context context, String sportType, String groupId, boolean withTag) {
        super(context);
        this.sportType = sportType;
        this.groupId = groupId;
        this.withTag = withTag;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        // The football prefix is the default. It covers a null sportType and any code not listed,
        // e.g. "5" gives "app_fmatches_" + groupId.
        String taskPrefix = "app_fmatches_";
        if (sportType != null) {
            switch (sportType) {
                case "2":
                    taskPrefix = "app_bmatches_";
                    break;
                case "1":
                    taskPrefix = "app_fmatches_";
                    break;
                case "8":
                    taskPrefix = "esport_lol_matches_";
                    break;
                case "9":
                    taskPrefix = "esport_kog_matches_";
                    break;
                case "10":
                    taskPrefix = "esport_dota2_matches_";
                    break;
                case "11":
                    taskPrefix = "esport_csgo_matches_";
                    break;
            }
        }
        // Example: sportType "2" and groupId "123" give
        // {"type":"init","task_id":"app_bmatches_123"}.
        return new JSONObject()
                .put("type", "init")
                .put("task_id", taskPrefix + groupId)
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            // Only an exact string match is skipped here. A ping with other spacing or key order
            // is parsed, has type "ping", and ends in the default branch.
            if ("{\"type\":\"ping\"}".equals(msg)) {
                return;
            }

            JSONObject jsonData = new JSONObject(msg);

            // getString throws JSONException when the type key is absent, and that error is
            // rethrown below.
            String type = jsonData.getString("type");
            if (type == null) {
                return;
            }

            switch (type) {
                case "odds":
                    // The result is parsed into SocketOddsData with fastjson. The marker and
                    // raw-text arguments stay null.
                    SocketOddsData oddsBean = JSON.parseObject(jsonData.getString("result"), SocketOddsData.class);
                    EventBus.getDefault().post(new OddsEvent(oddsBean, null, null, groupId, withTag));
                    break;
                case "WsLolOdds":
                case "WsCsgoOdds":
                case "WsKogOdds":
                // Esports odds are not parsed. They are passed on as raw JSON text with the "game"
                // marker.
                case "WsDota2Odds": {
                    String result = jsonData.getJSONObject("result").toString();
                    EventBus.getDefault().post(new OddsEvent(null, "game", result, groupId, withTag));
                    break;
                }
                case "matches":
                    // Match updates and technical stats are posted in the same JsonEvent shape.
                    // The event carries the result object but not the message type.
                    JSONObject jsonResult = jsonData.getJSONObject("result");
                    EventBus.getDefault().post(new JsonEvent(jsonResult, groupId, withTag));
                    break;
                case "ftechnicals":
                case "btechnicals":
                    EventBus.getDefault().post(new JsonEvent(jsonData.getJSONObject("result"), groupId, withTag));
                    break;
                case "text_live":
                case "btlive": {
                    // New text-live entries are posted with a null fourth argument. Update and
                    // delete messages below pass their type there, so the two cases can be told
                    // apart.
                    FootBallLiveData.TLiveData tvLiveBean = JSON.parseObject(jsonData.getString("result"),
                            FootBallLiveData.TLiveData.class);
                    EventBus.getDefault().post(new LiveDataEvent(tvLiveBean, groupId, withTag, null));
                    break;
                }
                case "text_live_update":
                case "text_live_del": {
                    FootBallLiveData.TLiveData tvLiveBean = JSON.parseObject(jsonData.getString("result"),
                            FootBallLiveData.TLiveData.class);
                    EventBus.getDefault().post(new LiveDataEvent(tvLiveBean, groupId, withTag, type));
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            // A malformed frame's JSON error is thrown unchecked out of handleMessage and
            // therefore out of onMessage.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
