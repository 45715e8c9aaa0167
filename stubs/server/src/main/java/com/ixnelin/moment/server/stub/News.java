/*
 * Registers the news, comment, like and short-video handlers over the Store. article and comment
 * copy a stored row and add derived fields: the caller's like state, the like count as a string
 * and the number of comments. liked falls back to the member_id parameter when the request has no
 * user. A like toggles, so a second call from the same member removes the row. consult_list sorts
 * newest first and pages by 20, giving last_page at least 1 (41 articles give 3 pages), and
 * video_list pages by 10, with next set to 1 while more remain.
 */
package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the news service: articles ("news" {id, category, title, img, content,
 * video_url, created_at, hot, paly}), comments and replies ("comments" {id, list_id, pid,
 * member_id, content, created_at}), likes ("likes" {kind news|comment, target, member_id}; an item's
 * "is_like" is its count, its "likes.likes" "1" when the caller likes it),
 * and the short videos ("videos", "video_types").
 */
class News {
    static String member(Req r) {
        return r.uid != null ? r.uid : r.s("member_id", "");
    }

    /** The like state the app reads: likes "1" when the caller likes the target, "0" when not (LikeBean). */
    static JSONObject likes(Req r, String kind, String target) {
        JSONObject l = new JSONObject(true);
        l.put("id", target);
        l.put(kind.equals("news") ? "list_id" : "comment_id", target);
        if (kind.equals("comment")) l.put("pid", r.store.byField("comments", "id", target).getString("pid"));
        l.put("likes", liked(r, kind, target) ? "1" : "0");
        return l;
    }

    /** How many like the target (the app shows it from is_like). */
    static String likeCount(Req r, String kind, String target) {
        return String.valueOf(r.store.all("likes", x -> kind.equals(x.getString("kind")) && target.equals(x.getString("target"))).size());
    }

    static boolean liked(Req r, String kind, String target) {
        String me = member(r);
        return r.store.one("likes", x -> kind.equals(x.getString("kind")) && target.equals(x.getString("target")) && me.equals(x.getString("member_id"))) != null;
    }

    static JSONObject article(Req r, JSONObject n) {
        JSONObject d = new JSONObject(true);
        d.putAll(n);
        String id = n.getString("id");
        d.put("likes", likes(r, "news", id));
        d.put("is_like", likeCount(r, "news", id));
        d.put("likesStatus", liked(r, "news", id) ? 1 : 0);
        d.put("comments", String.valueOf(r.store.all("comments", c -> id.equals(c.getString("list_id"))).size()));
        d.put("consultancy_id", n.getString("category"));
        return d;
    }

    static JSONObject comment(Req r, JSONObject c) {
        JSONObject d = new JSONObject(true);
        d.putAll(c);
        JSONObject u = r.store.byField("users", "uid", c.getString("member_id"));
        JSONObject mu = new JSONObject(true);
        mu.put("member_id", c.getString("member_id"));
        mu.put("username", u == null ? "" : u.getString("nickname"));
        mu.put("face", u == null ? "" : u.getString("avatar"));
        d.put("memberid", mu);
        d.put("likes", likes(r, "comment", c.getString("id")));
        d.put("is_like", likeCount(r, "comment", c.getString("id")));
        d.put("comments", r.store.all("comments", x -> c.getString("id").equals(x.getString("pid"))).size());
        return d;
    }

    static JSONObject news(Req r, String id) {
        JSONObject n = r.store.byField("news", "id", id);
        if (n == null) throw new Err(400, "资讯不存在");
        return n;
    }

    static void register(Http h) {
        h.on("consult_list", false, r -> {
            String cat = r.s("id");
            List<JSONObject> all = r.store.all("news", n -> cat == null || cat.isEmpty() || cat.equals("0") || cat.equals(n.getString("category")));
            all.sort(Comparator.comparing((JSONObject n) -> n.getLongValue("created_at")).reversed());
            int page = Math.max(1, r.i("page", 1)), size = 20; // NewsContainerVideo takes a page of 20 as "more may follow"
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) out.add(article(r, n));
            JSONObject d = new JSONObject(true);
            d.put("current_page", page);
            d.put("last_page", Math.max(1, (all.size() + size - 1) / size));
            d.put("data", out);
            return d;
        });
        h.on("consult_banner", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : r.store.all("news", n -> n.getIntValue("hot") == 1 && (r.s("id") == null || r.s("id").equals("0") || r.s("id").equals(n.getString("category"))))) out.add(article(r, n));
            return out;
        });
        h.on("consult_detail", false, r -> article(r, news(r, r.need("id"))));
        h.on("consult_correlation", false, r -> {
            JSONObject n = news(r, r.need("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : r.store.all("news", x -> !x.getString("id").equals(n.getString("id")) && String.valueOf(x.getString("category")).equals(n.getString("category")))) out.add(article(r, x));
            return out;
        });
        h.on("consult_pachiraall", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.all("comments", c -> r.need("id").equals(c.getString("list_id")) && (c.getString("pid") == null || c.getString("pid").equals("0")))) out.add(comment(r, c));
            out.sort(Comparator.comparing((JSONObject c) -> c.getLongValue("created_at")).reversed());
            return out;
        });
        h.on("consult_pachiraalls", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.store.all("comments", c -> r.need("id").equals(c.getString("pid")))) out.add(comment(r, c));
            return out;
        });
        h.on("consult_pachira", true, r -> addComment(r, "0"));
        h.on("consult_pachiras", true, r -> addComment(r, r.need("id")));
        h.on("consult_likes", true, r -> toggleLike(r, "news", news(r, r.need("list_id")).getString("id")));
        h.on("consult_pachira_like", true, r -> {
            if (r.store.byField("comments", "id", r.need("comment_id")) == null) throw new Err(400, "评论不存在");
            return toggleLike(r, "comment", r.s("comment_id"));
        });
        h.on("consult_paly", false, r -> {
            JSONObject n = news(r, r.need("list_id"));
            n.put("paly", String.valueOf(n.getIntValue("paly") + 1));
            return null;
        });
        h.on("video_type", false, r -> r.store.table("video_types"));
        h.on("video_list", false, r -> {
            List<JSONObject> all = r.store.all("videos", v -> r.s("type") == null || r.s("type").equals(v.getString("type")));
            int page = Math.max(1, r.i("page", 1)), size = 10;
            JSONObject d = new JSONObject();
            d.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
            d.put("next", all.size() > page * size ? 1 : 0); // 1: a further page exists
            return d;
        });
        h.on("video_views", false, r -> {
            JSONObject v = r.store.byField("videos", "id", r.need("id"));
            if (v != null) v.put("views", v.getIntValue("views") + 1);
            return null;
        });
    }

    private static Object addComment(Req r, String pid) {
        String listId = r.need("list_id");
        news(r, listId);
        if (!pid.equals("0") && r.store.byField("comments", "id", pid) == null) throw new Err(400, "评论不存在");
        JSONObject c = new JSONObject(true);
        c.put("id", r.store.newId());
        c.put("list_id", listId);
        c.put("pid", pid);
        c.put("member_id", r.uid);
        c.put("content", r.need("content"));
        c.put("created_at", String.valueOf(Store.now()));
        r.store.add("comments", c);
        return comment(r, c);
    }

    private static Object toggleLike(Req r, String kind, String target) {
        if (liked(r, kind, target)) {
            r.store.remove("likes", x -> kind.equals(x.getString("kind")) && target.equals(x.getString("target")) && r.uid.equals(x.getString("member_id")));
        } else {
            JSONObject l = new JSONObject();
            l.put("kind", kind);
            l.put("target", target);
            l.put("member_id", r.uid);
            r.store.add("likes", l);
        }
        return likes(r, kind, target);
    }
}
