/*
 * Registers the HTTP handlers for start-up settings, version lookup, the chat-room switch, the
 * sync permission, the storage token, favourites, stickers and feedback, all reading and writing
 * the shared Store through the request. Numeric settings come from store.config through cfg, which
 * falls back to the given default when a key is absent. get_version keeps the highest ver among
 * the rows whose channel matches the request or is null, ranked by compareVer. Favourites and
 * stickers are kept per calling uid and refuse duplicates, and the token handler hands back fixed
 * local credentials that point at this server.
 */
package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's start-up and "Me" services: config, version ("versions" {channel, ver,
 * state, content, force_ver, url, md5_sign}), chat-room switch, clear time, favourites
 * ("favorites", owner = the saving user), stickers ("emojis"), feedback ("feedback"), history-sync permission and the
 * object-storage token (uploads go to this server: PUT /moment/<key>, read back at /files/<key>).
 */
class Me {
    static int cfg(Req r, String k, int def) {
        return r.store.config.containsKey(k) ? r.store.config.getIntValue(k) : def;
    }

    /** Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0. */
    static int compareVer(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(verPart(pa, i), verPart(pb, i));
            if (c != 0) return c;
        }
        return 0;
    }

    static long verPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static void register(Http h) {
        h.on("config", false, r -> {
            JSONObject d = new JSONObject(true);
            d.put("group_member_limit", cfg(r, "group_member_limit", 500));
            d.put("forward_message_count", cfg(r, "forward_message_count", 100));
            d.put("forward_chat_count", cfg(r, "forward_chat_count", 9));
            d.put("domain_replace", r.store.config.getBooleanValue("domain_replace"));
            d.put("original_domain", r.store.config.getString("original_domain"));
            d.put("new_domain", r.store.config.getString("new_domain"));
            return d;
        });
        h.on("get_version", false, r -> {
            String ch = r.s("channel", "");
            JSONObject best = null;
            for (JSONObject v : r.store.all("versions", v -> ch.equals(v.getString("channel")) || v.getString("channel") == null)) {
                if (best == null || compareVer(v.getString("ver"), best.getString("ver")) > 0) best = v;
            }
            if (best == null) throw new Err(404, "暂无版本信息");
            return best;
        });
        h.on("chatroom_status", false, r -> {
            JSONObject d = new JSONObject();
            d.put("status", cfg(r, "chat_status", 1));
            d.put("notice", r.store.config.getString("notice"));
            return d;
        });
        h.on("get_clear_time", false, r -> {
            JSONObject d = new JSONObject();
            d.put("time", cfg(r, "clear_time", 0));
            return d;
        });
        h.on("retrieve/allow", true, r -> {
            JSONObject d = new JSONObject(true);
            d.put("allow", cfg(r, "sync_allow", 1) == 1);
            List<JSONObject> opts = new ArrayList<>();
            for (int day : new int[]{1, 3, 7, 30}) {
                JSONObject o = new JSONObject();
                o.put("day", String.valueOf(day));
                o.put("content", "最近" + day + "天");
                opts.add(o);
            }
            d.put("day_options", opts);
            return d;
        });
        h.on("ali/token", true, r -> {
            JSONObject d = new JSONObject(true);
            // by name: the OSS SDK sends no Host header to an IP endpoint
            d.put("endpoint", Http.base.replace("127.0.0.1", "localhost"));
            d.put("bucketName", "moment");
            d.put("url", Http.base + "/files");
            d.put("accessKeyId", "local");
            d.put("accessKeySecret", "local");
            d.put("securityToken", "local-" + r.uid);
            return d;
        });

        // favourites
        h.on("retrieve/favorite", true, r -> r.store.all("favorites", f -> r.uid.equals(f.getString("owner"))));
        h.on("user/favorite/add", true, r -> {
            JSONObject m = r.store.byField("messages", "mid", r.need("mid"));
            if (m == null || !Chat.visible(r, m)) throw new Err(400, "消息不存在");
            if (r.store.one("favorites", f -> r.uid.equals(f.getString("owner")) && m.getString("mid").equals(f.getString("mid"))) != null) throw new Err(400, "已收藏");
            JSONObject f = new JSONObject(true);
            f.put("id", r.store.newId());
            f.put("owner", r.uid);
            // CollectionMsgBean: uid is the message's sender, sender/name the sender's name, sent_time when it was saved
            f.put("uid", m.getString("from"));
            f.put("mid", m.getString("mid"));
            f.put("key", m.getString("mid"));
            f.put("msgType", m.getString("content_type"));
            f.put("content", m.getString("content"));
            f.put("content_type", m.getString("content_type"));
            f.put("remark", m.getString("remark"));
            f.put("type", m.getString("type"));
            f.put("sender", m.getString("from_name"));
            f.put("name", m.getString("from_name"));
            f.put("sent_time", Store.now());
            r.store.add("favorites", f);
            return f;
        });
        h.on("user/favorite/delete", true, r -> {
            List<String> ids = Http.list(r.need("id"));
            if (r.store.remove("favorites", f -> r.uid.equals(f.getString("owner")) && ids.contains(f.getString("id"))) == 0) throw new Err(400, "收藏不存在");
            return null;
        });
        h.on("user/favorite/edit", true, r -> {
            JSONObject f = r.store.one("favorites", x -> r.uid.equals(x.getString("owner")) && r.need("id").equals(x.getString("id")));
            if (f == null) throw new Err(400, "收藏不存在");
            if (!"txt".equals(f.getString("content_type"))) throw new Err(400, "只能编辑文字收藏");
            f.put("content", r.need("content"));
            return f;
        });

        // stickers
        h.on("user/emo/list", true, r -> r.store.all("emojis", e -> r.uid.equals(e.getString("uid"))));
        h.on("user/emo/create", true, r -> {
            String url = r.need("image_url");
            if (r.store.one("emojis", e -> r.uid.equals(e.getString("uid")) && url.equals(e.getString("image_url"))) != null) throw new Err(400, "表情已存在");
            JSONObject e = new JSONObject(true);
            e.put("id", Integer.parseInt(r.store.newId())); // EmojiCachedBean.id is an int
            e.put("uid", r.uid);
            e.put("name", url.substring(url.lastIndexOf('/') + 1));
            e.put("image_url", url);
            e.put("width", r.i("width", 0));
            e.put("height", r.i("height", 0));
            r.store.add("emojis", e);
            return e;
        });
        h.on("user/emo/delete", true, r -> {
            List<String> ids = Http.list(r.need("emo_ids"));
            r.store.remove("emojis", e -> r.uid.equals(e.getString("uid")) && ids.contains(e.getString("id")));
            return null;
        });
        h.on("feedback", true, r -> {
            JSONObject f = new JSONObject(true);
            f.put("id", r.store.newId());
            f.put("uid", r.uid);
            f.put("content", r.need("content"));
            f.put("contact", r.s("contact", ""));
            f.put("imgs", Http.list(r.s("imgs")));
            f.put("created_at", Store.now());
            r.store.add("feedback", f);
            return null;
        });
    }
}
