package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the HTTP front of the app's API servers: routes each relative path of the API
 * (query for GET, HTML form body for POST, either is accepted) to its area, resolves the caller
 * from the "token" header, and wraps replies in the {"code","msg","data"} envelope. Also serves
 * the object-storage PUT /<bucket>/<key> or /<key>, GET /files/<key>, and the test calls under /_admin/.
 */
public class Http {
    /** A failed call: answered as {"code":code,"msg":msg}. */
    static class Err extends RuntimeException {
        final int code;
        Err(int code, String msg) { super(msg); this.code = code; }
    }

    /** A reply with its own code and message. */
    static class Reply {
        final int code; final String msg; final Object data;
        Reply(int code, String msg, Object data) { this.code = code; this.msg = msg; this.data = data; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        String uid, arg, method;
        JSONObject user;
        Store store;
        Hub hub;

        String s(String k) { return p.get(k); }
        String s(String k, String def) { String v = p.get(k); return v == null || v.isEmpty() ? def : v; }
        int i(String k, int def) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return def; } }
        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Err(400, "缺少参数 " + k);
            return v;
        }
        /** A value that the app sends under a blanked ("") form key or under its real name. */
        String either(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? p.get("") : v;
        }
    }

    /** This server's own address, as the app reaches it (used in upload and QR-code URLs). */
    static String base = "http://127.0.0.1:8990";
    private final HttpServer server;
    final Store store;
    final Hub hub;
    private final Map<String, Object[]> exact = new LinkedHashMap<>();
    private final Map<String, Object[]> prefixes = new LinkedHashMap<>();

    Http(int port, Store store, Hub hub) throws IOException {
        this.store = store;
        this.hub = hub;
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::serve);
    }

    void start() { server.start(); }

    /** Registers a path; a path ending in "/" also takes a suffix (Req.arg), as in detail_group/{gid}. */
    void on(String path, boolean auth, Handler h) {
        (path.endsWith("/") ? prefixes : exact).put(path, new Object[]{auth, h});
    }

    static Reply ok(Object data) { return new Reply(200, "success", data); }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (method.equals("PUT") || (method.equals("POST") && path.startsWith("moment/"))) {
                // by name the SDK puts /<key>, by IP /<bucket>/<key>
                String key = path.startsWith("moment/") ? path.substring(7) : path;
                store.files.put(URLDecoder.decode(key, StandardCharsets.UTF_8), body);
                // Real object storage returns the uppercase hex MD5 of the content as a simple
                // upload's ETag. This stub puts its CRC-64 in that header instead, while the
                // crc64ecma header below carries the unsigned decimal CRC-64, as the service does.
                ex.getResponseHeaders().set("ETag", "\"" + Long.toHexString(crc64(body)).toUpperCase() + "\"");
                ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
                ex.getResponseHeaders().set("x-oss-request-id", store.newId());
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("files/")) {
                byte[] f = store.files.get(URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, guessType(path), f);
                return;
            }
            if (path.equals("_admin/load")) {
                store.load(new String(body, StandardCharsets.UTF_8));
                json(ex, ok(null));
                return;
            }
            if (path.equals("_admin/match")) {
                JSONObject patch = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                JSONObject m = store.byField("matches", "tournament_id", patch.getString("tournament_id"));
                if (m == null) store.add("matches", m = patch); else m.putAll(patch);
                Sports.pushMatch(store, hub, m);
                json(ex, ok(m));
                return;
            }
            if (path.equals("_admin/tlive")) {
                JSONObject t = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (t.getString("id") == null) t.put("id", store.newId());
                store.add("tlive", t);
                Sports.pushText(store, hub, t);
                json(ex, ok(t));
                return;
            }
            if (path.equals("_admin/listeners")) { // how many sockets listen to ?channel=, so a test knows its subscribe was taken
                json(ex, ok(hub.listeners(ex.getRequestURI().getQuery().replaceFirst("^channel=", ""))));
                return;
            }
            if (path.equals("_admin/dump")) {
                send(ex, 200, "application/json; charset=utf-8", store.dump().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.method = method;
            r.store = store;
            r.hub = hub;
            parse(ex.getRequestURI().getRawQuery(), r.p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object[] route = exact.get(path);
            if (route == null) {
                for (Map.Entry<String, Object[]> e : prefixes.entrySet()) {
                    if (path.startsWith(e.getKey()) && path.length() > e.getKey().length()) {
                        route = e.getValue();
                        r.arg = URLDecoder.decode(path.substring(e.getKey().length()), StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
            if (route == null) {
                if (method.equals("HEAD") && path.equals("v3/get_version")) { send(ex, 200, "text/plain", null); return; }
                json(ex, new Reply(404, "no such api: " + path, null));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            JSONObject tok = token == null || token.isEmpty() ? null : store.byField("tokens", "token", token);
            if (tok != null) {
                r.user = store.byField("users", "uid", tok.getString("uid"));
                if (r.user != null) r.uid = r.user.getString("uid");
            }
            if ((Boolean) route[0] && r.user == null) {
                json(ex, new Reply(401, "登录已失效,请重新登录", null));
                return;
            }
            Object out = ((Handler) route[1]).handle(r);
            json(ex, out instanceof Reply ? (Reply) out : ok(out));
        } catch (Err e) {
            json(ex, new Reply(e.code, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, new Reply(500, "server error: " + e, null));
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String guessType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, Reply r) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("code", r.code);
        o.put("msg", r.msg);
        o.put("data", r.data);
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (b == null) { ex.sendResponseHeaders(status, -1); ex.close(); return; }
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** CRC-64/ECMA-182 as object storage reports it for an upload (reflected, all-ones start and end). */
    static long crc64(byte[] b) {
        long crc = -1L;
        for (byte x : b) {
            crc ^= x & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    /** Splits a list parameter sent as a JSON array or as comma-separated values. */
    static java.util.List<String> list(String v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v == null || v.isBlank()) return out;
        v = v.trim();
        if (v.startsWith("[")) {
            for (Object o : JSONArray.parseArray(v)) {
                if (o instanceof JSONObject) {
                    JSONObject j = (JSONObject) o;
                    out.add(j.getString(j.containsKey("uid") ? "uid" : "id"));
                } else out.add(String.valueOf(o));
            }
        } else {
            for (String s : v.split(",")) if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }
}
