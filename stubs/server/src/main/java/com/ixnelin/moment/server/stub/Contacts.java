package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the contacts service: friends (table "friends", one row per direction
 * {uid, fid, remark, is_disturb}), friend requests ("friend_requests" {nid, from, to, msg,
 * operation}), user search, and tags ("tags" {id, uid, title, users: "uid,uid"}) with tag
 * broadcasts ("tag_history").
 */
class Contacts {
    static JSONObject friendRow(Store s, String uid, String fid) {
        return s.one("friends", f -> uid.equals(f.getString("uid")) && fid.equals(f.getString("fid")));
    }

    static List<String> friendIds(Store s, String uid) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : s.all("friends", f -> uid.equals(f.getString("uid")))) out.add(f.getString("fid"));
        return out;
    }

    static void befriend(Store s, String a, String b) {
        for (String[] p : new String[][]{{a, b}, {b, a}}) {
            if (friendRow(s, p[0], p[1]) == null) {
                JSONObject f = new JSONObject();
                f.put("uid", p[0]);
                f.put("fid", p[1]);
                f.put("remark", "");
                f.put("is_disturb", 0);
                f.put("created_at", Store.now());
                s.add("friends", f);
            }
        }
    }

    static List<JSONObject> friends(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (String fid : friendIds(r.store, r.uid)) {
            JSONObject u = r.store.byField("users", "uid", fid);
            if (u != null && !u.getBooleanValue("cancelled")) out.add(Accounts.view(r, u));
        }
        out.sort(Comparator.comparing(u -> u.getString("nickname") == null ? "" : u.getString("nickname")));
        return out;
    }

    static List<JSONObject> searchUsers(Req r) {
        String k = r.need("keyword").trim();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : r.store.all("users", u -> !u.getBooleanValue("cancelled") && !u.getString("uid").equals(r.uid)
                && (k.equals(u.getString("phone")) || k.equals(u.getString("uid")) || k.equals(u.getString("username"))
                || (u.getString("nickname") != null && u.getString("nickname").contains(k))))) {
            out.add(Accounts.view(r, u));
        }
        return out;
    }

    /** The caller's friends whose nickname or remark holds the keyword, or whose uid or username is it (the contacts search). */
    static List<JSONObject> searchFriends(Req r) {
        String k = r.need("keyword").trim();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : friends(r)) {
            if (k.equals(u.getString("uid")) || k.equals(u.getString("username"))
                    || (u.getString("nickname") != null && u.getString("nickname").contains(k))
                    || (u.getString("remark") != null && u.getString("remark").contains(k))) out.add(u);
        }
        return out;
    }

    static void register(Http h) {
        h.on("get_friend_list", true, r -> {
            TreeMap<String, JSONArray> letters = new TreeMap<>(Comparator.comparing((String l) -> l.equals("#") ? "[" : l));
            for (JSONObject u : friends(r)) letters.computeIfAbsent(u.getString("letter"), l -> new JSONArray()).add(u);
            JSONObject d = new JSONObject();
            d.put("data", new JSONObject(new java.util.LinkedHashMap<>(letters)));
            return d;
        });
        h.on("get_friend_lists", true, Contacts::friends);
        h.on("search", true, Contacts::searchUsers);
        h.on("search_friend", true, Contacts::searchFriends);
        h.on("get_friend_info/", true, r -> Accounts.view(r, Accounts.user(r, r.arg)));
        h.on("get_friend_info_rev/", true, r -> {
            JSONObject d = Accounts.view(r, Accounts.user(r, r.arg));
            // the caller's tags that hold this user (TagBean: id, title)
            JSONArray tags = new JSONArray();
            for (JSONObject t : r.store.all("tags", t -> r.uid.equals(t.getString("uid")) && Http.list(t.getString("users")).contains(r.arg))) {
                JSONObject tb = new JSONObject(true);
                tb.put("id", t.getString("id"));
                tb.put("title", t.getString("title"));
                tags.add(tb);
            }
            d.put("tags", tags);
            return d;
        });
        h.on("remark_friend", true, r -> {
            JSONObject f = friendRow(r.store, r.uid, r.need("friend_uid"));
            if (f == null) throw new Err(400, "对方不是你的好友");
            f.put("remark", r.s("remark", ""));
            return null;
        });
        h.on("apply_friend/", true, r -> {
            JSONObject to = Accounts.user(r, r.arg);
            if (to.getString("uid").equals(r.uid)) throw new Err(400, "不能添加自己为好友");
            if (friendRow(r.store, r.uid, r.arg) != null) throw new Err(3005, "你们已经是好友了");
            r.store.remove("friend_requests", q -> r.uid.equals(q.getString("from")) && r.arg.equals(q.getString("to")) && q.getString("operation") == null);
            JSONObject q = new JSONObject(true);
            q.put("nid", r.store.newId());
            q.put("from", r.uid);
            q.put("to", r.arg);
            q.put("msg", r.s("msg", ""));
            q.put("timestamp", Store.now());
            r.store.add("friend_requests", q);
            JSONObject ev = Accounts.view(r, r.user);
            ev.put("nid", q.getString("nid"));
            ev.put("msg", q.getString("msg"));
            ev.put("type", "friendApply");
            r.hub.toUser(r.arg, "friendApply", null, ev);
            return null;
        });
        h.on("apply_friend_lists", true, r -> {
            List<JSONObject> qs = r.store.all("friend_requests", q -> r.uid.equals(q.getString("to")));
            qs.sort(Comparator.comparing((JSONObject q) -> q.getLongValue("timestamp")).reversed());
            int limit = r.i("limit", 20), page = Math.max(1, r.i("page", 1));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : qs.subList(Math.min(qs.size(), (page - 1) * limit), Math.min(qs.size(), page * limit))) {
                JSONObject d = Accounts.view(r, r.store.byField("users", "uid", q.getString("from")));
                d.put("nid", q.getString("nid"));
                d.put("msg", q.getString("msg"));
                d.put("operation", q.getString("operation"));
                d.put("timestamp", q.getString("timestamp"));
                out.add(d);
            }
            return out;
        });
        h.on("apply_friend_agree/", true, r -> {
            JSONObject q = request(r);
            q.put("operation", "agree");
            befriend(r.store, q.getString("from"), r.uid);
            JSONObject msg = Chat.store(r, "friend", r.uid, q.getString("from"), "txt", "我们已经是好友了,现在开始聊天吧", "", null);
            JSONObject me = Accounts.view(r, r.user);
            me.put("type", "addFriend");
            r.hub.toUser(q.getString("from"), "addFriend", null, me);
            JSONObject them = Accounts.view(r, r.store.byField("users", "uid", q.getString("from")));
            them.put("type", "addFriend");
            r.hub.toUser(r.uid, "addFriend", null, them);
            Chat.push(r, msg);
            return msg;
        });
        h.on("apply_friend_refuse/", true, r -> {
            request(r).put("operation", "refuse");
            return null;
        });
        h.on("del_friend/", true, r -> {
            if (friendRow(r.store, r.uid, r.arg) == null) throw new Err(400, "对方不是你的好友");
            r.store.remove("friends", f -> (r.uid.equals(f.getString("uid")) && r.arg.equals(f.getString("fid")))
                    || (r.arg.equals(f.getString("uid")) && r.uid.equals(f.getString("fid"))));
            JSONObject ev = new JSONObject();
            ev.put("uid", r.uid);
            ev.put("type", "removeFriend");
            r.hub.toUser(r.arg, "removeFriend", null, ev);
            return null;
        });

        // tags
        h.on("tag/get_list", true, r -> myTags(r));
        h.on("tag/get", true, r -> myTags(r));
        h.on("tag/create_title", true, r -> newTag(r, r.need("title"), ""));
        h.on("tag/create", true, r -> newTag(r, r.need("title"), String.join(",", Http.list(r.s("user_ids")))));
        h.on("tag/detail", true, r -> tagBean(r, tag(r, r.need("tag_id"))));
        h.on("tag/save", true, r -> {
            JSONObject t = tag(r, r.need("tag_id"));
            if (r.s("title") != null) t.put("title", r.s("title"));
            if (r.s("user_ids") != null) t.put("users", String.join(",", Http.list(r.s("user_ids"))));
            return null;
        });
        h.on("tag/delete", true, r -> {
            List<String> ids = Http.list(r.need("tag_id"));
            r.store.remove("tags", t -> r.uid.equals(t.getString("uid")) && ids.contains(t.getString("id")));
            return null;
        });
        h.on("tag/bind_tag", true, r -> {
            String user = r.need("user_id");
            List<String> ids = Http.list(r.s("tag_ids"));
            for (JSONObject t : r.store.all("tags", t -> r.uid.equals(t.getString("uid")))) {
                Set<String> us = new LinkedHashSet<>(Http.list(t.getString("users")));
                if (ids.contains(t.getString("id"))) us.add(user); else us.remove(user);
                t.put("users", String.join(",", us));
            }
            return null;
        });
        h.on("tag/choose_friend_list_rev", true, r -> {
            Set<String> seen = new LinkedHashSet<>();
            for (String gid : Http.list(r.s("gids"))) {
                for (JSONObject m : r.store.all("members", m -> gid.equals(m.getString("gid")))) seen.add(m.getString("uid"));
            }
            seen.remove(r.uid);
            List<JSONObject> out = new ArrayList<>();
            for (String uid : seen) out.add(Accounts.view(r, r.store.byField("users", "uid", uid)));
            return out;
        });
        h.on("tag/send_message", true, r -> {
            JSONObject t = tag(r, r.need("tag_id"));
            List<String> uids = Http.list(t.getString("users"));
            if (uids.isEmpty()) throw new Err(400, "标签下没有成员");
            String type = r.s("content_type", "txt");
            List<String> names = new ArrayList<>();
            for (String uid : uids) {
                JSONObject m = Chat.store(r, "friend", r.uid, uid, type, r.need("content"), r.s("remark", ""), null);
                Chat.push(r, m);
                JSONObject u = r.store.byField("users", "uid", uid);
                names.add(u == null ? uid : u.getString("nickname"));
            }
            JSONObject hst = new JSONObject(true);
            hst.put("id", r.store.newId());
            hst.put("tag_id", t.getString("id"));
            hst.put("from_id", r.uid);
            hst.put("content", r.s("content"));
            hst.put("content_type", type);
            hst.put("m_type", "friend");
            hst.put("sub_type", "");
            hst.put("verify", "");
            hst.put("remark", r.s("remark", ""));
            hst.put("uids", String.join(",", uids));
            hst.put("usernames", String.join(",", names));
            hst.put("user_count", String.valueOf(uids.size()));
            hst.put("created_at", Store.now());
            hst.put("updated_at", Store.now());
            r.store.add("tag_history", hst);
            return null;
        });
        h.on("tag/get_message_history_list", true, r -> {
            long last = r.s("last_id") == null || r.s("last_id").isEmpty() || r.s("last_id").equals("0") ? Long.MAX_VALUE : Long.parseLong(r.s("last_id"));
            List<JSONObject> l = r.store.all("tag_history", x -> r.uid.equals(x.getString("from_id")) && x.getLongValue("id") < last);
            l.sort(Comparator.comparing((JSONObject x) -> x.getLongValue("id")).reversed());
            if (l.size() > 20) l = l.subList(0, 20);
            JSONObject d = new JSONObject(true);
            d.put("list", l);
            String lastId = l.isEmpty() ? "" : l.get(l.size() - 1).getString("id");
            d.put("last_id", lastId);
            d.put("list_last_id", lastId);
            return d;
        });
    }

    private static JSONObject request(Req r) {
        JSONObject q = r.store.byField("friend_requests", "nid", r.arg);
        if (q == null || !r.uid.equals(q.getString("to"))) throw new Err(400, "好友申请不存在");
        if (q.getString("operation") != null) throw new Err(400, "该申请已处理");
        return q;
    }

    private static List<JSONObject> myTags(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : r.store.all("tags", t -> r.uid.equals(t.getString("uid")))) out.add(tagBean(r, t));
        return out;
    }

    /** The TagBean shape of a stored tag: id, title, users (user objects), count. */
    private static JSONObject tagBean(Req r, JSONObject t) {
        JSONObject d = new JSONObject(true);
        d.put("id", t.getString("id"));
        d.put("title", t.getString("title"));
        JSONArray users = new JSONArray();
        for (String uid : Http.list(t.getString("users"))) {
            JSONObject u = r.store.byField("users", "uid", uid);
            if (u != null && !u.getBooleanValue("cancelled")) users.add(Accounts.view(r, u));
        }
        d.put("users", users);
        d.put("count", users.size());
        return d;
    }

    private static Object newTag(Req r, String title, String users) {
        if (r.store.one("tags", t -> r.uid.equals(t.getString("uid")) && title.equals(t.getString("title"))) != null) throw new Err(400, "标签名称已存在");
        JSONObject t = new JSONObject(true);
        t.put("id", r.store.newId());
        t.put("uid", r.uid);
        t.put("title", title);
        t.put("users", users);
        r.store.add("tags", t);
        return null;
    }

    private static JSONObject tag(Req r, String id) {
        JSONObject t = r.store.one("tags", x -> id.equals(x.getString("id")) && r.uid.equals(x.getString("uid")));
        if (t == null) throw new Err(400, "标签不存在");
        return t;
    }
}
