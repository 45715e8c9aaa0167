package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the messaging service: one-to-one and group messages (table "messages", MsgBean
 * shape, type "friend" or "group"; to = peer uid or gid), sending ("send", form to|"" , type 1/2,
 * content_type, content, remark, verify, quote), forwarding, revoking, per-user deletion
 * ("hidden") and clearing ("clears"), read receipts, history sync and voice-call signalling.
 * New messages are pushed on the /im socket as event "message", channel presence-<uid> or group-<gid>.
 */
class Chat {
    static String type(String t) {
        return "2".equals(t) || "group".equals(t) ? "group" : "friend";
    }

    static JSONObject store(Req r, String type, String from, String to, String contentType, String content, String remark, String quote) {
        JSONObject u = r.store.byField("users", "uid", from);
        JSONObject m = new JSONObject(true);
        m.put("mid", r.store.newId());
        m.put("type", type);
        m.put("from", from);
        m.put("to", to);
        m.put("content_type", contentType);
        m.put("sub_type", "");
        m.put("content", content);
        m.put("remark", remark == null ? "" : remark);
        m.put("quote", quote == null ? "" : quote);
        m.put("timestamp", Store.now());
        m.put("revoked_at", 0);
        m.put("from_name", u == null ? "" : u.getString("nickname"));
        m.put("from_name_ios", u == null ? "" : u.getString("nickname"));
        m.put("from_avatar", u == null ? "" : u.getString("avatar"));
        if (type.equals("group")) {
            JSONObject g = r.store.byField("groups", "gid", to);
            m.put("gid", to);
            m.put("groupname", g == null ? "" : g.getString("groupname"));
            m.put("to_name", m.getString("groupname"));
            m.put("to_avatar", g == null ? "" : g.getString("avatar"));
        } else {
            // the recipient's name and avatar: a chat that starts with one's own message is named by them
            JSONObject t = r.store.byField("users", "uid", to);
            m.put("to_name", t == null ? "" : t.getString("nickname"));
            m.put("to_avatar", t == null ? "" : t.getString("avatar"));
        }
        r.store.add("messages", m);
        return m;
    }

    /** Pushes a stored message to its recipients' chat sockets. */
    static void push(Req r, JSONObject m) {
        if (m.getString("type").equals("group")) {
            for (JSONObject mem : r.store.all("members", x -> m.getString("to").equals(x.getString("gid")))) {
                if (!mem.getString("uid").equals(m.getString("from"))) r.hub.toUser(mem.getString("uid"), "message", "group-" + m.getString("to"), m);
            }
        } else r.hub.toUser(m.getString("to"), "message", null, m);
    }

    /** Checks that the caller may write to this chat, and stores the message. */
    static JSONObject send(Req r, String type, String to, String contentType, String content, String remark, String quote) {
        if (to == null || to.isEmpty()) throw new Err(400, "缺少参数 to");
        if (type.equals("friend")) {
            if (Contacts.friendRow(r.store, to, r.uid) == null) throw new Err(3016, "对方不是你的好友");
        } else {
            JSONObject g = Groups.group(r, to);
            JSONObject me = Groups.member(r, to, r.uid);
            if (me == null) throw new Err(400, "你不是该群成员");
            if (me.getIntValue("role") == 0 && (g.getIntValue("forbid_talk") == 1 || me.getLongValue("forbid_until") > Store.now())) throw new Err(400, "你已被禁言");
        }
        JSONObject m = store(r, type, r.uid, to, contentType, content, remark, quote);
        push(r, m);
        return m;
    }

    static boolean visible(Req r, JSONObject m) {
        String key = m.getString("type").equals("group") ? "group" + m.getString("to")
                : "friend" + (r.uid.equals(m.getString("from")) ? m.getString("to") : m.getString("from"));
        if (m.getString("type").equals("group")) {
            if (Groups.member(r, m.getString("to"), r.uid) == null) return false;
        } else if (!r.uid.equals(m.getString("from")) && !r.uid.equals(m.getString("to"))) return false;
        if (r.store.one("hidden", h -> r.uid.equals(h.getString("uid")) && m.getString("mid").equals(h.getString("mid"))) != null) return false;
        return r.store.one("clears", c -> r.uid.equals(c.getString("uid")) && (key.equals(c.getString("key")) || "*".equals(c.getString("key")))
                && c.getLongValue("time") >= m.getLongValue("timestamp")) == null;
    }

    static void register(Http h) {
        h.on("send", true, r -> {
            String type = type(r.s("type"));
            JSONObject m = send(r, type, r.either("to"), r.s("content_type", "txt"), r.s("content", ""), r.s("remark", ""), r.s("quote"));
            if (r.s("verify") != null) m.put("verify", r.s("verify"));
            if ("VOICE_CALL".equals(m.getString("content_type"))) voice(r, type, m.getString("to"), "create_voice", m.getString("remark"));
            return m;
        });
        h.on("message/forward", true, r -> {
            JSONArray msgs = JSONArray.parseArray(r.need("message"));
            JSONArray to = JSONArray.parseArray(r.need("to"));
            int max = r.store.config.getIntValue("forward_chat_count") > 0 ? r.store.config.getIntValue("forward_chat_count") : 9;
            if (to.size() > max) throw new Err(400, "最多转发给" + max + "个聊天");
            List<JSONObject> out = new ArrayList<>();
            for (Object t : to) {
                JSONObject target = (JSONObject) t;
                for (Object o : msgs) {
                    JSONObject m = (JSONObject) o;
                    out.add(send(r, type(target.getString("type")), target.getString("id"), m.getString("content_type"), m.getString("content"), m.getString("remark"), null));
                }
            }
            return out;
        });
        h.on("revoke", true, r -> {
            JSONObject m = r.store.byField("messages", "mid", r.need("mid"));
            if (m == null) throw new Err(400, "消息不存在");
            boolean mine = r.uid.equals(m.getString("from"));
            boolean admin = m.getString("type").equals("group") && Groups.member(r, m.getString("to"), r.uid) != null
                    && Groups.member(r, m.getString("to"), r.uid).getIntValue("role") > 0;
            if (!mine && !admin) throw new Err(400, "无权撤回该消息");
            if (mine && !admin && Store.now() - m.getLongValue("timestamp") > 120) throw new Err(400, "超过2分钟的消息不能撤回");
            m.put("revoked_at", Store.now());
            m.put("revoked_by", r.uid);
            JSONObject ev = new JSONObject(true);
            ev.put("mid", m.getString("mid"));
            ev.put("from", m.getString("from"));
            ev.put("to", m.getString("to"));
            ev.put("uid", r.uid);
            ev.put("type", m.getString("type"));
            if (m.getString("type").equals("group")) ev.put("id", m.getString("to"));
            notify(r, m, "revoke", ev);
            return null;
        });
        h.on("del_msg", true, r -> {
            for (String mid : Http.list(r.need("mid"))) {
                JSONObject hd = new JSONObject();
                hd.put("uid", r.uid);
                hd.put("mid", mid);
                r.store.add("hidden", hd);
            }
            return null;
        });
        h.on("del_msg_group/", true, r -> {
            Groups.requireAdmin(r, r.arg);
            List<String> mids = Http.list(r.need("mid"));
            for (JSONObject m : r.store.all("messages", m -> r.arg.equals(m.getString("to")) && "group".equals(m.getString("type")) && mids.contains(m.getString("mid")))) {
                JSONObject del = new JSONObject(true);
                del.put("mid", m.getString("mid"));
                del.put("gid", r.arg);
                del.put("to", r.arg);
                del.put("type", "group");
                del.put("time", Store.now());
                r.store.add("group_dels", del);
            }
            r.store.remove("messages", m -> r.arg.equals(m.getString("to")) && "group".equals(m.getString("type")) && mids.contains(m.getString("mid")));
            JSONObject ev = new JSONObject();
            ev.put("gid", r.arg);
            ev.put("mid", mids);
            for (JSONObject mem : r.store.all("members", x -> r.arg.equals(x.getString("gid")))) r.hub.toUser(mem.getString("uid"), "group_del_msg", "group-" + r.arg, ev);
            return null;
        });
        h.on("del_multi_chats", true, r -> {
            for (Object o : JSONArray.parseArray(r.need("chats"))) {
                String key;
                if (o instanceof JSONObject) {
                    JSONObject c = (JSONObject) o;
                    key = type(c.getString("type")) + c.getString(c.containsKey("id") ? "id" : "uid");
                } else key = String.valueOf(o);
                clear(r, key);
            }
            return null;
        });
        h.on("clear_msg", true, r -> {
            clear(r, "*");
            return null;
        });
        h.on("read_msg", true, r -> {
            String peer = r.need("uid");
            JSONObject ev = new JSONObject(true);
            ev.put("uid", r.uid);
            ev.put("from", r.uid);
            ev.put("id", r.uid);
            ev.put("type", "friend");
            String upTo = r.s("mid", "");
            for (JSONObject m : r.store.all("messages", m -> "friend".equals(m.getString("type")) && peer.equals(m.getString("from")) && r.uid.equals(m.getString("to")))) {
                if (r.s("mid", "").isEmpty() || m.getLongValue("mid") <= Long.parseLong(r.s("mid"))) {
                    m.put("read", 1);
                    if (m.getLongValue("mid") > (upTo.isEmpty() ? 0 : Long.parseLong(upTo))) upTo = m.getString("mid");
                }
            }
            ev.put("mid", upTo);
            JSONObject rd = (JSONObject) ev.clone();
            rd.put("peer", peer);
            rd.put("time", Store.now());
            r.store.add("reads", rd);
            r.hub.toUser(peer, "read", null, ev);
            return null;
        });
        h.on("offline_msg", true, Chat::offline);
        h.on("retrieve/chat/message", true, r -> {
            long since = Store.now() - 86400L * r.i("day", 7);
            return r.store.all("messages", m -> m.getLongValue("timestamp") >= since && visible(r, m));
        });
        h.on("retrieve/chat/partners", true, r -> {
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject m : r.store.all("messages", m -> visible(r, m))) {
                String id = m.getString("type").equals("group") ? m.getString("to") : r.uid.equals(m.getString("from")) ? m.getString("to") : m.getString("from");
                last.put(m.getString("type") + id, m);
            }
            List<JSONObject> partners = new ArrayList<>();
            for (JSONObject m : last.values()) {
                boolean g = m.getString("type").equals("group");
                String id = g ? m.getString("to") : r.uid.equals(m.getString("from")) ? m.getString("to") : m.getString("from");
                JSONObject p = new JSONObject(true);
                p.put("type", m.getString("type"));
                p.put("id", id);
                p.put("mid", m.getString("mid"));
                p.put("last_mid", m.getString("mid"));
                p.put("last_message_time", m.getLongValue("timestamp"));
                p.put("last_message_content", m.getString("content"));
                p.put("last_message_type", m.getString("content_type"));
                if (g) {
                    JSONObject grp = r.store.byField("groups", "gid", id);
                    JSONObject me = Groups.member(r, id, r.uid);
                    p.put("nickname", grp == null ? "" : grp.getString("groupname"));
                    p.put("groupname", p.getString("nickname"));
                    p.put("avatar", grp == null ? "" : grp.getString("avatar"));
                    p.put("role", me == null ? 0 : me.getIntValue("role"));
                    p.put("gid", id);
                    p.put("is_disturb", me == null ? 0 : me.getIntValue("is_disturb"));
                    p.put("is_top", me == null ? 0 : me.getIntValue("is_top"));
                } else {
                    JSONObject u = r.store.byField("users", "uid", id);
                    p.put("nickname", u == null ? "" : u.getString("nickname"));
                    p.put("avatar", u == null ? "" : u.getString("avatar"));
                    p.put("uid", id);
                    p.put("role", u == null ? 0 : u.getIntValue("role"));
                    JSONObject f = Contacts.friendRow(r.store, r.uid, id);
                    p.put("is_disturb", f == null ? 0 : f.getIntValue("is_disturb"));
                }
                partners.add(p);
            }
            partners.sort(Comparator.comparing((JSONObject p) -> p.getLongValue("last_message_time")).reversed());
            JSONObject d = new JSONObject();
            d.put("partners", partners);
            return d;
        });
        h.on("push_voice_event", true, r -> {
            String event = r.need("event");
            voice(r, "2".equals(r.s("type")) ? "group" : "friend", r.either("id"), event, null);
            return null;
        });
        h.on("group_voice_in", true, r -> {
            String gid = r.either("id");
            Groups.group(r, gid);
            String who = r.s("uid", r.uid);
            if ("add".equals(r.s("type"))) {
                r.store.remove("voice_rooms", v -> gid.equals(v.getString("gid")) && who.equals(v.getString("uid")));
                JSONObject v = new JSONObject();
                v.put("gid", gid);
                v.put("uid", who);
                r.store.add("voice_rooms", v);
                voice(r, "group", gid, "join_voice", null);
            } else {
                r.store.remove("voice_rooms", v -> gid.equals(v.getString("gid")) && who.equals(v.getString("uid")));
                voice(r, "group", gid, "user_leave_voice", null);
            }
            return null;
        });
    }

    /**
     * OffLineData: what happened for the caller since `time` (seconds): messages of its chats that
     * its device has not had (msg; those under 30 s old again in short_time_msg), friend requests
     * to it (apply), read receipts of its messages (read), revokes (revoke), messages deleted from
     * its groups (group_del_msg) and a desktop login waiting for its confirmation (pc_login).
     */
    static JSONObject offline(Req r) {
        long since = r.i("time", 0);
        long now = Store.now();
        // what the device (the one the caller last signed in on) has not had: not the history it found at its first sign-in
        JSONObject device = r.store.one("devices", d -> r.uid.equals(d.getString("uid")) && d.getString("device_id").equals(r.user.getString("device_id")));
        List<String> history = device == null ? new ArrayList<>() : device.getJSONArray("history").toJavaList(String.class);
        List<JSONObject> msgs = r.store.all("messages", m -> m.getLongValue("timestamp") >= since && visible(r, m) && !history.contains(m.getString("mid")));
        msgs.sort(Comparator.comparing((JSONObject m) -> m.getLongValue("timestamp")).thenComparing(m -> m.getLongValue("mid")));
        JSONArray shortTime = new JSONArray();
        for (JSONObject m : msgs) if (m.getLongValue("timestamp") + 30 > now) shortTime.add(m);
        JSONArray apply = new JSONArray();
        for (JSONObject q : r.store.all("friend_requests", q -> r.uid.equals(q.getString("to")) && q.getString("operation") == null
                && q.getLongValue("timestamp") >= since)) {
            JSONObject e = new JSONObject(true);
            e.put("mid", q.getString("nid"));
            e.put("type", "friendApply");
            e.put("id", q.getString("nid"));
            e.put("uid", q.getString("from"));
            e.put("from", q.getString("from"));
            apply.add(e);
        }
        JSONArray read = new JSONArray();
        for (JSONObject rd : r.store.all("reads", x -> r.uid.equals(x.getString("peer")) && x.getLongValue("time") >= since)) {
            JSONObject e = (JSONObject) rd.clone();
            e.remove("peer");
            e.remove("time");
            read.add(e);
        }
        JSONArray revoke = new JSONArray();
        for (JSONObject m : r.store.all("messages", m -> m.getLongValue("revoked_at") >= Math.max(since, 1) && visible(r, m))) {
            boolean g = m.getString("type").equals("group");
            JSONObject e = new JSONObject(true);
            e.put("mid", m.getString("mid"));
            e.put("type", m.getString("type"));
            e.put("id", m.getString("to"));
            // the chat is keyed by the peer for one-to-one messages, by the group id for groups
            e.put("uid", g ? m.getString("revoked_by") : r.uid.equals(m.getString("from")) ? m.getString("to") : m.getString("from"));
            e.put("from", m.getString("from"));
            revoke.add(e);
        }
        JSONArray groupDel = new JSONArray();
        for (JSONObject d : r.store.all("group_dels", d -> d.getLongValue("time") >= since && Groups.member(r, d.getString("gid"), r.uid) != null)) {
            JSONObject e = (JSONObject) d.clone();
            e.remove("time");
            groupDel.add(e);
        }
        JSONObject pc = null;
        for (JSONObject c : r.store.all("pc_codes", c -> r.uid.equals(c.getString("uid")) && c.getIntValue("status") == 0 && c.getLongValue("date") >= since)) {
            pc = new JSONObject(true);
            pc.put("uid", r.uid);
            pc.put("code", c.getString("code"));
            pc.put("date", c.getIntValue("date"));
        }
        JSONObject d = new JSONObject(true);
        d.put("msg", msgs);
        d.put("msg2", new JSONArray());
        d.put("short_time_msg", shortTime);
        d.put("apply", apply);
        d.put("read", read);
        d.put("revoke", revoke);
        d.put("group_del_msg", groupDel);
        d.put("pc_login", pc);
        return d;
    }

    private static void clear(Req r, String key) {
        JSONObject c = new JSONObject();
        c.put("uid", r.uid);
        c.put("key", key);
        c.put("time", Store.now());
        r.store.add("clears", c);
    }

    /** Sends an event about a message to the other side of its chat (the peer, or the group's members). */
    private static void notify(Req r, JSONObject m, String event, JSONObject ev) {
        if (m.getString("type").equals("group")) {
            for (JSONObject mem : r.store.all("members", x -> m.getString("to").equals(x.getString("gid")))) r.hub.toUser(mem.getString("uid"), event, "group-" + m.getString("to"), ev);
        } else {
            r.hub.toUser(m.getString("to"), event, null, ev);
            r.hub.toUser(m.getString("from"), event, null, ev);
        }
    }

    /** Voice-call signalling: create_voice, accept_voice, refuse_voice, cancel_voice, end_voice, busy_voice, time_out_voice, join_voice, user_leave_voice. */
    static void voice(Req r, String type, String id, String event, String remark) {
        JSONObject ev = new JSONObject(true);
        ev.put("event", event);
        ev.put("type", type);
        ev.put("uid", r.uid);
        ev.put("time", Store.now());
        if (remark != null && remark.startsWith("{")) {
            JSONObject rm = JSONObject.parseObject(remark);
            ev.put("uid_token", rm.getString("token"));
            ev.put("users", rm.getString("user_list"));
        }
        if (type.equals("group")) {
            ev.put("groupId", id);
            JSONArray users = new JSONArray();
            for (JSONObject v : r.store.all("voice_rooms", v -> id.equals(v.getString("gid")))) users.add(v.getString("uid"));
            ev.put("user", users);
            for (JSONObject mem : r.store.all("members", x -> id.equals(x.getString("gid")))) {
                if (!mem.getString("uid").equals(r.uid)) r.hub.toUser(mem.getString("uid"), event, "group-" + id, ev);
            }
        } else {
            if (id == null) throw new Err(400, "缺少参数 id");
            r.hub.toUser(id, event, "presence-" + r.uid, ev);
        }
    }
}
