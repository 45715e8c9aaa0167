package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the databases behind the app's servers: named tables of JSON rows kept in
 * memory (users, friends, friend_requests, tags, groups, members, messages, favorites, emojis,
 * follows, matches, leagues, news, comments, ...), a settings object ("config") and the uploaded
 * files. Filled from a seed file, by POST /_admin/load, and by what the app sends.
 */
public class Store {
    final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    final JSONObject config = new JSONObject();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextId = 1000;

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized List<JSONObject> all(String name, Predicate<JSONObject> p) {
        return table(name).stream().filter(p).collect(Collectors.toList());
    }

    synchronized JSONObject one(String name, Predicate<JSONObject> p) {
        return table(name).stream().filter(p).findFirst().orElse(null);
    }

    JSONObject byField(String name, String field, Object value) {
        String v = String.valueOf(value);
        return one(name, r -> v.equals(r.getString(field)));
    }

    synchronized JSONObject add(String name, JSONObject row) {
        table(name).add(row);
        return row;
    }

    synchronized int remove(String name, Predicate<JSONObject> p) {
        List<JSONObject> t = table(name);
        int before = t.size();
        t.removeIf(p);
        return before - t.size();
    }

    /** Merges seed or test data: arrays are appended to the table of that name, "config" is merged, "reset":true empties first. */
    synchronized void load(String json) {
        JSONObject in = JSON.parseObject(json);
        if (in.getBooleanValue("reset")) {
            tables.clear();
            config.clear();
        }
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                for (Object o : (JSONArray) e.getValue()) {
                    JSONObject row = (JSONObject) o;
                    table(e.getKey()).add(row);
                    String id = row.getString(idField(e.getKey()));
                    if (id != null && id.matches("\\d{1,12}")) nextId = Math.max(nextId, Long.parseLong(id));
                }
            } else if (e.getKey().equals("config") && e.getValue() instanceof JSONObject) {
                config.putAll((JSONObject) e.getValue());
            }
        }
    }

    static String idField(String table) {
        switch (table) {
            case "users": return "uid";
            case "groups": return "gid";
            case "messages": return "mid";
            case "matches": return "tournament_id";
            case "leagues": return "league_id";
            default: return "id";
        }
    }

    synchronized String dump() {
        JSONObject out = new JSONObject(true);
        out.put("config", config);
        out.putAll(tables);
        return out.toJSONString();
    }
}
