package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the group service: groups ("groups" {gid, groupname, avatar, notice, add_friend
 * on|off, forbid_talk, agree_join}), members ("members" {gid, uid, role 1 owner / 2 admin / 0
 * member, user_remark, is_disturb, is_top, forbid_until, allow_add}), join requests ("group_applies"),
 * and the group's notices, mutes, QR codes and search.
 */
class Groups {
    static JSONObject group(Req r, String gid) {
        JSONObject g = gid == null ? null : r.store.byField("groups", "gid", gid);
        if (g == null) throw new Err(400, "群聊不存在");
        return g;
    }

    static JSONObject member(Req r, String gid, String uid) {
        return r.store.one("members", m -> gid.equals(m.getString("gid")) && uid.equals(m.getString("uid")));
    }

    static JSONObject requireAdmin(Req r, String gid) {
        group(r, gid);
        JSONObject me = member(r, gid, r.uid);
        if (me == null || me.getIntValue("role") == 0) throw new Err(400, "只有群主或管理员可以操作");
        return me;
    }

    static JSONObject requireOwner(Req r, String gid) {
        JSONObject me = requireAdmin(r, gid);
        if (me.getIntValue("role") != 1) throw new Err(400, "只有群主可以操作");
        return me;
    }

    static void addMember(Req r, String gid, String uid, int role) {
        if (member(r, gid, uid) != null || r.store.byField("users", "uid", uid) == null) return;
        JSONObject m = new JSONObject(true);
        m.put("gid", gid);
        m.put("uid", uid);
        m.put("role", role);
        m.put("user_remark", "");
        m.put("is_disturb", 0);
        m.put("is_top", 0);
        m.put("forbid_until", 0);
        m.put("allow_add", 1);
        m.put("joined_at", Store.now());
        r.store.add("members", m);
    }

    static List<JSONObject> members(Req r, String gid) {
        return r.store.all("members", m -> gid.equals(m.getString("gid")));
    }

    /** GroupDetailsBean as the caller sees it. */
    static JSONObject view(Req r, JSONObject g) {
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"gid", "groupname", "avatar", "add_friend", "forbid_talk", "agree_join"}) d.put(k, g.get(k));
        String gid = g.getString("gid");
        int total = members(r, gid).size();
        d.put("total", total);
        d.put("num", total);
        d.put("gaccount", gid);
        d.put("groupnotice", g.getString("notice") == null ? "" : g.getString("notice"));
        JSONObject owner = r.store.one("members", m -> gid.equals(m.getString("gid")) && m.getIntValue("role") == 1);
        d.put("owner_uid", owner == null ? "" : owner.getString("uid"));
        d.put("from", d.getString("owner_uid"));
        JSONObject me = r.uid == null ? null : member(r, gid, r.uid);
        d.put("role", me == null ? 0 : me.getIntValue("role"));
        d.put("user_remark", me == null ? "" : me.getString("user_remark"));
        d.put("is_disturb", me == null ? 0 : me.getIntValue("is_disturb"));
        d.put("is_top", me == null ? 0 : me.getIntValue("is_top"));
        d.put("apply_count", r.store.all("group_applies", a -> gid.equals(a.getString("gid")) && a.getString("operation") == null).size());
        return d;
    }

    static JSONObject memberView(Req r, JSONObject m) {
        JSONObject d = Accounts.view(r, r.store.byField("users", "uid", m.getString("uid")));
        d.put("identity", m.getIntValue("role"));
        d.put("user_remark", m.getString("user_remark"));
        d.put("remarks", d.getString("remark"));
        d.put("name", java.util.stream.Stream.of(d.getString("remark"), m.getString("user_remark"), d.getString("nickname")).filter(x -> x != null && !x.isEmpty()).findFirst().orElse("")); // the name the group shows for the member
        d.put("is_allow", m.getIntValue("allow_add") == 1);
        d.put("forbidden", m.getLongValue("forbid_until") > Store.now());
        return d;
    }

    private static JSONObject memberLists(Req r, String gid) {
        group(r, gid);
        if (member(r, gid, r.uid) == null) throw new Err(400, "你不是该群成员");
        List<JSONObject> all = new ArrayList<>(), manager = new ArrayList<>(), supervise = new ArrayList<>();
        for (JSONObject m : members(r, gid)) {
            JSONObject v = memberView(r, m);
            all.add(v);
            if (m.getIntValue("role") == 1) manager.add(v);
            if (m.getIntValue("role") == 2) supervise.add(v);
        }
        all.sort((a, b) -> Integer.compare(order(a), order(b)));
        JSONObject d = new JSONObject(true);
        d.put("lists", all);
        d.put("manager", manager);
        d.put("supervise", supervise);
        d.put("total", all.size());
        return d;
    }

    private static int order(JSONObject v) {
        int i = v.getIntValue("identity");
        return i == 1 ? 0 : i == 2 ? 1 : 2;
    }

    private static Object systemNotice(Req r, String gid, String text) {
        JSONObject m = Chat.store(r, "group", r.uid, gid, "notice", text, "", null);
        m.put("sub_type", "notice");
        Chat.push(r, m);
        return m;
    }

    private static String name(Req r, String uid) {
        JSONObject u = r.store.byField("users", "uid", uid);
        return u == null ? uid : u.getString("nickname");
    }

    static void register(Http h) {
        h.on("create_group", true, r -> {
            List<String> uids = Http.list(r.need("members"));
            uids.remove(r.uid);
            for (String u : uids) if (Contacts.friendRow(r.store, r.uid, u) == null) throw new Err(400, name(r, u) + "不是你的好友");
            int limit = r.store.config.getIntValue("group_member_limit") > 0 ? r.store.config.getIntValue("group_member_limit") : 500;
            if (uids.size() + 1 > limit) throw new Err(400, "群成员不能超过" + limit + "人");
            if (uids.isEmpty()) throw new Err(400, "请选择群成员");
            JSONObject g = new JSONObject(true);
            g.put("gid", r.store.newId());
            List<String> names = new ArrayList<>();
            names.add(r.user.getString("nickname"));
            for (String u : uids) if (names.size() < 3) names.add(name(r, u));
            g.put("groupname", String.join("、", names));
            g.put("avatar", "");
            g.put("notice", "");
            g.put("add_friend", "on");
            g.put("forbid_talk", 0);
            g.put("agree_join", 0);
            g.put("created_at", Store.now());
            r.store.add("groups", g);
            addMember(r, g.getString("gid"), r.uid, 1);
            List<String> invited = new ArrayList<>();
            for (String u : uids) { addMember(r, g.getString("gid"), u, 0); invited.add(name(r, u)); }
            systemNotice(r, g.getString("gid"), r.user.getString("nickname") + "邀请" + String.join("、", invited) + "加入了群聊");
            return view(r, g);
        });
        h.on("lists_group", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : r.store.all("members", m -> r.uid.equals(m.getString("uid")))) {
                JSONObject g = r.store.byField("groups", "gid", m.getString("gid"));
                if (g != null) out.add(view(r, g));
            }
            return out;
        });
        h.on("search_group", true, r -> {
            String k = r.need("keyword");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : r.store.all("members", m -> r.uid.equals(m.getString("uid")))) {
                JSONObject g = r.store.byField("groups", "gid", m.getString("gid"));
                if (g != null && (g.getString("groupname").contains(k) || g.getString("gid").equals(k))) out.add(view(r, g));
            }
            return out;
        });
        h.on("detail_group/", true, r -> {
            JSONObject g = group(r, r.arg);
            JSONObject ls = memberLists(r, r.arg);
            JSONObject d = new JSONObject(true);
            JSONObject gv = view(r, g);
            d.put("group", gv);
            d.put("manager_uid", gv.getString("owner_uid"));
            List<String> sup = new ArrayList<>();
            for (Object o : ls.getJSONArray("supervise")) sup.add(((JSONObject) o).getString("uid"));
            gv.put("supervise_uid", String.join(",", sup));
            d.put("supervise_uid", sup);
            d.put("members", ls.get("lists"));
            d.put("total", ls.get("total"));
            d.put("is_owner", gv.getIntValue("role") == 1);
            JSONObject nb = g.getString("notice_mid") == null ? null : r.store.byField("messages", "mid", g.getString("notice_mid"));
            // GroupInfoBean.setNotices parses this string as the notice's MsgBean; "[]" is none
            d.put("notices", nb == null ? "[]" : nb.toJSONString());
            d.put("noticeBean", nb);
            return d;
        });
        h.on("get_group/", false, r -> view(r, group(r, r.arg)));
        h.on("lists_member_group/", true, r -> memberLists(r, r.arg));
        h.on("add_member_group", true, r -> {
            String gid = r.need("gid");
            group(r, gid);
            if (member(r, gid, r.uid) == null) throw new Err(400, "你不是该群成员");
            List<String> added = new ArrayList<>();
            for (String u : Http.list(r.need("members"))) if (member(r, gid, u) == null) { addMember(r, gid, u, 0); added.add(name(r, u)); }
            if (!added.isEmpty()) systemNotice(r, gid, r.user.getString("nickname") + "邀请" + String.join("、", added) + "加入了群聊");
            return null;
        });
        h.on("del_member_group", true, r -> {
            String gid = r.either("gid");
            JSONObject me = requireAdmin(r, gid);
            for (String u : Http.list(r.need("members"))) {
                JSONObject m = member(r, gid, u);
                if (m == null || m.getIntValue("role") >= 1 && me.getIntValue("role") != 1 || u.equals(r.uid)) throw new Err(400, "无权移除该成员");
                r.store.remove("members", x -> x == m);
                r.hub.toUser(u, "removeGroup", "group-" + gid, m);
            }
            return null;
        });
        h.on("leave_group/", true, r -> {
            JSONObject me = member(r, r.arg, r.uid);
            if (me == null) throw new Err(400, "你不是该群成员");
            if (me.getIntValue("role") == 1) throw new Err(400, "群主请先转让群或解散群");
            r.store.remove("members", x -> x == me);
            return null;
        });
        h.on("delete_group/", true, r -> {
            requireOwner(r, r.arg);
            for (JSONObject m : members(r, r.arg)) r.hub.toUser(m.getString("uid"), "deleteGroup", "group-" + r.arg, view(r, group(r, r.arg)));
            r.store.remove("members", m -> r.arg.equals(m.getString("gid")));
            r.store.remove("groups", g -> r.arg.equals(g.getString("gid")));
            return null;
        });
        h.on("transfer", true, r -> {
            String gid = r.need("gid");
            JSONObject me = requireOwner(r, gid);
            JSONObject to = member(r, gid, r.need("uid"));
            if (to == null) throw new Err(400, "对方不是该群成员");
            me.put("role", 0);
            to.put("role", 1);
            systemNotice(r, gid, name(r, to.getString("uid")) + "已成为新群主");
            return null;
        });
        h.on("set_super", true, r -> setRole(r, 2));
        h.on("cancel_super", true, r -> setRole(r, 0));
        h.on("update_group", true, r -> {
            String gid = r.need("gid");
            JSONObject g = group(r, gid);
            if (r.s("groupname") != null) {
                if (member(r, gid, r.uid) == null) throw new Err(400, "你不是该群成员");
                g.put("groupname", r.s("groupname"));
                systemNotice(r, gid, r.user.getString("nickname") + "修改群名为\"" + r.s("groupname") + "\"");
            }
            if (r.s("add_friend") != null || r.s("forbid_talk") != null || r.s("agree_join") != null) requireAdmin(r, gid);
            if (r.s("add_friend") != null) g.put("add_friend", r.s("add_friend"));
            if (r.s("forbid_talk") != null) g.put("forbid_talk", r.i("forbid_talk", 0));
            if (r.s("agree_join") != null) g.put("agree_join", r.i("agree_join", 0));
            return null;
        });
        h.on("remark_group", true, r -> {
            JSONObject me = member(r, r.need("gid"), r.uid);
            if (me == null) throw new Err(400, "你不是该群成员");
            me.put("user_remark", r.s("user_remark", ""));
            return null;
        });
        h.on("group_portrait", true, r -> {
            JSONObject g = group(r, r.need("gid"));
            requireAdmin(r, g.getString("gid"));
            g.put("avatar", r.need("avatar"));
            return null;
        });
        h.on("send_notice", true, r -> {
            String gid = r.need("gid");
            JSONObject g = group(r, gid);
            requireAdmin(r, gid);
            g.put("notice", r.s("content", ""));
            JSONObject m = Chat.store(r, "group", r.uid, gid, "group_notice", r.s("content", ""), "", null);
            g.put("notice_mid", m.getString("mid"));
            Chat.push(r, m);
            return m;
        });
        h.on("top_chat", true, r -> toggle(r, "is_top"));
        h.on("disturb_chat", true, r -> {
            if ("2".equals(r.s("type"))) return toggle(r, "is_disturb");
            JSONObject f = Contacts.friendRow(r.store, r.uid, r.need("id"));
            if (f == null) throw new Err(400, "对方不是你的好友");
            f.put("is_disturb", 1 - f.getIntValue("is_disturb"));
            return null;
        });
        h.on("forbidden_status", true, r -> {
            JSONObject m = member(r, r.need("gid"), r.need("uid"));
            JSONObject d = new JSONObject();
            d.put("forbidden", m != null && m.getLongValue("forbid_until") > Store.now());
            return d;
        });
        h.on("forbidden_user", true, r -> {
            String gid = r.either("gid");
            requireAdmin(r, gid);
            JSONObject m = member(r, gid, r.need("uid"));
            if (m == null || m.getIntValue("role") == 1) throw new Err(400, "无法禁言该成员");
            long minutes = r.i("time", 0);
            m.put("forbid_until", minutes <= 0 ? 0 : Store.now() + minutes * 60);
            return null;
        });
        h.on("get_forbidden_users/", true, r -> {
            requireAdmin(r, r.arg);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : members(r, r.arg)) if (m.getLongValue("forbid_until") > Store.now()) l.add(memberView(r, m));
            JSONObject d = new JSONObject();
            d.put("total", l.size());
            d.put("list", l);
            return d;
        });
        h.on("group/get_friend_info", true, r -> {
            String gid = r.need("gid");
            JSONObject m = member(r, gid, r.need("id"));
            JSONObject d = new JSONObject(true);
            JSONObject info = new JSONObject();
            info.put("role", m == null ? 0 : m.getIntValue("role"));
            info.put("add_perm", m == null ? 0 : "on".equals(group(r, gid).getString("add_friend")) && m.getIntValue("allow_add") == 1 ? 1 : 0);
            d.put("info", info);
            d.put("user", m == null ? Accounts.view(r, Accounts.user(r, r.s("id"))) : memberView(r, m));
            return d;
        });
        h.on("group/allow_add_friend_on", true, r -> allow(r, 1));
        h.on("group/allow_add_friend_off", true, r -> allow(r, 0));
        h.on("group/get_allow_friend_list", true, r -> {
            String gid = r.need("gid");
            requireAdmin(r, gid);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : members(r, gid)) if (m.getIntValue("allow_add") == 1) l.add(memberView(r, m));
            return l;
        });
        h.on("join_group/", true, r -> {
            JSONObject g = group(r, r.arg);
            if (member(r, r.arg, r.uid) != null) throw new Err(400, "你已在该群中");
            if (g.getIntValue("agree_join") == 1) {
                JSONObject a = new JSONObject(true);
                a.put("nid", r.store.newId());
                a.put("gid", r.arg);
                a.put("uid", r.uid);
                a.put("timestamp", Store.now());
                r.store.add("group_applies", a);
                return new Http.Reply(201, "已申请,等待群主或管理员审核", null);
            }
            addMember(r, r.arg, r.uid, 0);
            systemNotice(r, r.arg, r.user.getString("nickname") + "加入了群聊");
            return null;
        });
        h.on("apply_list_group/", true, r -> {
            requireAdmin(r, r.arg);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : r.store.all("group_applies", a -> r.arg.equals(a.getString("gid")))) {
                JSONObject d = Accounts.view(r, r.store.byField("users", "uid", a.getString("uid")));
                d.put("nid", a.getString("nid"));
                d.put("operation", a.getString("operation"));
                d.put("timestamp", a.getString("timestamp"));
                l.add(d);
            }
            return l;
        });
        h.on("apply_agree_group/", true, r -> {
            JSONObject a = apply(r);
            a.put("operation", "agree");
            addMember(r, a.getString("gid"), a.getString("uid"), 0);
            systemNotice(r, a.getString("gid"), name(r, a.getString("uid")) + "加入了群聊");
            return null;
        });
        h.on("apply_refuse_group/", true, r -> {
            apply(r).put("operation", "refuse");
            return null;
        });
        h.on("get_qrcode", true, r -> {
            String text = "1".equals(r.s("type")) ? "user:" + r.s("gid", r.uid) : "group:" + group(r, r.need("gid")).getString("gid");
            JSONObject d = new JSONObject();
            // the picture that qr_url names: the text's QR code as a PNG, served with the uploads
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            r.store.files.put("qr/" + text + ".png", png.toByteArray());
            d.put("qr_url", Http.base + "/files/qr/" + text + ".png");
            d.put("text", text);
            return d;
        });
    }

    private static Object setRole(Req r, int role) {
        String gid = r.either("gid");
        requireOwner(r, gid);
        JSONObject m = member(r, gid, r.need("uid"));
        if (m == null || m.getIntValue("role") == 1) throw new Err(400, "无法设置该成员");
        m.put("role", role);
        return null;
    }

    private static Object toggle(Req r, String field) {
        JSONObject m = member(r, r.need("id"), r.uid);
        if (m == null) throw new Err(400, "你不是该群成员");
        m.put(field, 1 - m.getIntValue(field));
        return null;
    }

    private static Object allow(Req r, int v) {
        String gid = r.need("gid");
        requireAdmin(r, gid);
        JSONObject m = member(r, gid, r.need("id"));
        if (m == null) throw new Err(400, "对方不是该群成员");
        m.put("allow_add", v);
        return null;
    }

    private static JSONObject apply(Req r) {
        JSONObject a = r.store.byField("group_applies", "nid", r.arg);
        if (a == null || a.getString("operation") != null) throw new Err(400, "申请不存在或已处理");
        requireAdmin(r, a.getString("gid"));
        return a;
    }
}
