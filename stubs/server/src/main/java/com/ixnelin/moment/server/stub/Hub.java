package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stands in for the app's socket servers, one WebSocket server by path:
 * /im   chat socket: {"event":"auth","data":{"uid","token"}} first (answered with connection_established
 *       and init), then pushes
 *       {"event","channel":"presence-<uid>"|"group-<gid>","data":"<json string>"}; ping → pong.
 * /room live-room chat (?t=<ws_token>): woker:ping / woker:subscribe / woker:unsubscribe;
 *       pushes woker:connection_established, roomMsg, room, delRoomMsg, banUser.
 * /ball score data: {"type":"init","task_id"} then pushes {"type","result"} for that task.
 */
public class Hub extends WebSocketServer {
    /** What one connection is: its path, its user (after auth / token) and what it listens to. */
    static class Conn {
        String kind, uid;
        final Set<String> channels = new HashSet<>();
    }

    static final SerializerFeature NO_REFS = SerializerFeature.DisableCircularReferenceDetect;
    private final Store store;

    Hub(int port, Store store) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake hs) {
        String res = hs.getResourceDescriptor();
        Conn c = new Conn();
        c.kind = res.replaceFirst("\\?.*", "").replaceAll("^/+|/+$", "");
        ws.setAttachment(c);
        if (c.kind.equals("room")) {
            String t = query(res, "t");
            JSONObject tok = t == null ? null : store.byField("ws_tokens", "t", t);
            if (tok != null) c.uid = tok.getString("uid");
            ws.send(frame("woker:connection_established", null, new JSONObject()));
        } else if (!c.kind.equals("im") && !c.kind.equals("ball")) {
            ws.close(1008, "unknown path");
        }
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        Conn c = ws.getAttachment();
        JSONObject m;
        try { m = JSON.parseObject(text); } catch (Exception e) { return; }
        if (m == null) return;
        String event = m.getString("event");
        JSONObject data = m.get("data") instanceof String ? JSON.parseObject(m.getString("data")) : m.getJSONObject("data");
        switch (c.kind) {
            case "room":
                if ("woker:ping".equals(event)) ws.send("{}");
                else if ("woker:subscribe".equals(event) && data != null) c.channels.add(data.getString("channel"));
                else if ("woker:unsubscribe".equals(event) && data != null) c.channels.remove(data.getString("channel"));
                break;
            case "im":
                if ("ping".equals(event)) ws.send("{\"event\":\"pong\"}");
                else if ("auth".equals(event) && data != null) {
                    JSONObject tok = store.byField("tokens", "token", data.getString("token"));
                    if (tok == null) { ws.send(frame("auth_failed", null, new JSONObject())); ws.close(); return; }
                    c.uid = tok.getString("uid");
                    c.channels.add("presence-" + c.uid);
                    ws.send(frame("connection_established", "presence-" + c.uid, JSON.parseObject("{\"uid\":\"" + c.uid + "\"}")));
                    // "init": the app reloads its groups, user and chats (and with them its push tags).
                    ws.send(frame("init", "presence-" + c.uid, new JSONObject()));
                }
                break;
            case "ball":
                if ("init".equals(m.getString("type"))) {
                    String task = m.getString("task_id");
                    c.channels.add(task);
                    Sports.initialPush(store, this, task);
                }
                break;
            default:
        }
    }

    static String frame(String event, String channel, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("event", event);
        if (channel != null) o.put("channel", channel);
        o.put("data", data instanceof String ? data : JSON.toJSONString(data, NO_REFS));
        return JSON.toJSONString(o, NO_REFS);
    }

    /** Pushes an event to every /im socket of this user; channel is presence-<uid> or group-<gid>. */
    void toUser(String uid, String event, String channel, Object data) {
        sendTo(c -> "im".equals(c.kind) && uid.equals(c.uid), frame(event, channel == null ? "presence-" + uid : channel, data));
    }

    boolean online(String uid) {
        return !sockets(c -> "im".equals(c.kind) && uid.equals(c.uid)).isEmpty();
    }

    int listeners(String channel) {
        return sockets(c -> c.channels.contains(channel)).size();
    }

    private List<WebSocket> sockets(Predicate<Conn> which) {
        List<WebSocket> out = new ArrayList<>();
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && which.test(c)) out.add(ws);
        }
        return out;
    }

    /** A socket that closes while a push goes out is a client gone: it is skipped, and the request that pushed still succeeds. */
    private void sendTo(Predicate<Conn> which, String frame) {
        for (WebSocket ws : sockets(which)) {
            try {
                ws.send(frame);
            } catch (WebsocketNotConnectedException gone) {
                // closed since it was listed
            }
        }
    }

    /** Pushes a live-room event to the sockets subscribed to room-<roomId>. */
    void toRoom(String roomId, String event, Object data) {
        String ch = "room-" + roomId;
        sendTo(c -> "room".equals(c.kind) && c.channels.contains(ch), frame(event, ch, data));
    }

    /** Pushes {"type","result"} to the score sockets that were initialised with this task. */
    void toBall(String task, String type, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("result", result);
        sendTo(c -> "ball".equals(c.kind) && c.channels.contains(task), JSON.toJSONString(o, NO_REFS));
    }

    void toBall(WebSocket ws, String type, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("result", result);
        ws.send(JSON.toJSONString(o, NO_REFS));
    }

    private static String query(String res, String key) {
        int q = res.indexOf('?');
        if (q < 0) return null;
        for (String pair : res.substring(q + 1).split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) { }
    @Override public void onError(WebSocket ws, Exception ex) { }
    @Override public void onStart() { }
}
