/*
 * Registers the score, follow, match-list, search, live-room, odds, per-game odds and league
 * handlers over the Store, and builds the pushes for the /ball socket. view is the shared
 * projection: it copies a stored match and adds times formatted in the system zone, the caller's
 * follow flag, the match's rooms as tv and anchor, and the league's fields. matches filters by
 * type (0 for any) and by a day stripped of non-digits, then sorts by match_time_int. Standings
 * are rebuilt on each request and ordered by points, then goal difference, both descending.
 * initialPush, pushMatch and pushText build a request with no user so that they can reuse view.
 */
package com.ixnelin.moment.server.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.server.stub.Http.Err;
import com.ixnelin.moment.server.stub.Http.Req;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the sports data and live services: matches ("matches", BallEntity shape; type 1
 * football / 2 basketball; state 0 not started, >0 playing, -1 finished), leagues ("leagues"),
 * players ("players"), text commentary ("tlive"), odds ("odds" {tournament_id, kind asia|eu|bs,
 * company_id, company_name, a..f}) and their changes ("odds_history" {tournament_id, kind, company_id,
 * a, b, c, change_time}), follows ("follows"), live rooms ("rooms" {room_id, uid,
 * tournament_id, title, cover, url, viewer}) with their chat ("room_messages", "room_bans"),
 * hot search words ("hot_keys"), and the pushes of the /ball socket.
 * League tables are computed from the finished matches.
 */
class Sports {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    static String day(JSONObject m) {
        return DAY.format(Instant.ofEpochSecond(m.getLongValue("match_time_int")));
    }

    static boolean followed(Req r, String tid) {
        return r.uid != null && r.store.one("follows", f -> r.uid.equals(f.getString("uid")) && tid.equals(f.getString("tournament_id"))) != null;
    }

    static List<JSONObject> anchors(Req r, String tid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject room : r.store.all("rooms", x -> tid.equals(x.getString("tournament_id")))) out.add(tvUser(r, room));
        return out;
    }

    static JSONObject tvUser(Req r, JSONObject room) {
        JSONObject u = r.store.byField("users", "uid", room.getString("uid"));
        JSONObject d = new JSONObject(true);
        d.putAll(room);
        d.put("member_id", room.getString("uid"));
        d.put("roomid", room.getString("room_id"));
        d.put("nickname", u == null ? "" : u.getString("nickname"));
        d.put("username", d.getString("nickname"));
        d.put("face", u == null ? "" : u.getString("avatar"));
        d.put("avatar", d.getString("face"));
        d.put("state", 1);
        return d;
    }

    /** A match as the lists read it (BallEntity / LiveBean / LiveInfoBean fields). */
    static JSONObject view(Req r, JSONObject m) {
        JSONObject d = new JSONObject(true);
        d.putAll(m);
        String tid = m.getString("tournament_id");
        d.put("id", m.getLongValue("tournament_id"));
        d.put("start_time_int", m.getLongValue("match_time_int"));
        d.put("match_time", HM.format(Instant.ofEpochSecond(m.getLongValue("match_time_int"))));
        d.put("start_time", d.getString("match_time"));
        d.putIfAbsent("surplus_time", m.getString("on_time")); // the clock the score rows show after the period
        d.put("day", day(m));
        d.put("tournament_type", m.getString("type"));
        d.put("is_follow", followed(r, tid) ? 1 : 0);
        List<JSONObject> tv = anchors(r, tid);
        d.put("tv", tv);
        d.put("anchor", tv);
        d.put("is_tv", tv.isEmpty() ? 0 : 1);
        d.put("is_zb", tv.isEmpty() ? 0 : 1);
        if (!d.containsKey("home_team_zh")) d.put("home_team_zh", m.getString("home_name_zh"));
        if (!d.containsKey("away_team_zh")) d.put("away_team_zh", m.getString("away_name_zh"));
        JSONObject lg = r.store.byField("leagues", "league_id", m.getString("league_id"));
        if (lg != null) { d.put("league_name_zh", lg.getString("name")); d.put("league_name", lg.getString("name")); d.put("color", lg.getString("color")); d.putIfAbsent("level", lg.getIntValue("level")); }
        return d;
    }

    static List<JSONObject> matches(Req r, int type, String day) {
        String want = day == null ? null : day.replaceAll("\\D", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : r.store.all("matches", m -> (type == 0 || m.getIntValue("type") == type) && (want == null || want.isEmpty() || day(m).equals(want)))) out.add(view(r, m));
        out.sort(Comparator.comparing(m -> m.getLongValue("match_time_int")));
        return out;
    }

    static JSONObject match(Req r, String tid) {
        JSONObject m = r.store.byField("matches", "tournament_id", tid);
        if (m == null) throw new Err(400, "比赛不存在");
        return m;
    }

    static void register(Http h) {
        h.on("football_score_list", false, r -> matches(r, 1, r.s("day")));
        h.on("basketball_score_list", false, r -> matches(r, 2, r.s("day")));
        h.on("football_score_league", false, r -> leagueFilter(r, 1));
        h.on("basketball_score_league", false, r -> leagueFilter(r, 2));
        h.on("get_match_follow_list", true, r -> {
            int genre = r.i("genre", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : r.store.all("follows", f -> r.uid.equals(f.getString("uid")))) {
                JSONObject m = r.store.byField("matches", "tournament_id", f.getString("tournament_id"));
                if (m != null && (genre == 0 || m.getIntValue("type") == genre)) out.add(view(r, m));
            }
            return out;
        });
        h.on("set_match_follow", true, r -> {
            String tid = r.need("tournament_id");
            match(r, tid);
            r.store.remove("follows", f -> r.uid.equals(f.getString("uid")) && tid.equals(f.getString("tournament_id")));
            if (r.i("is_follow", 0) == 1) {
                JSONObject f = new JSONObject();
                f.put("uid", r.uid);
                f.put("tournament_id", tid);
                f.put("genre", r.s("genre"));
                r.store.add("follows", f);
            }
            return null;
        });
        h.on("get_match_lists/", false, r -> {
            int code = Integer.parseInt(r.arg.replaceAll("\\D", "").isEmpty() ? "99" : r.arg.replaceAll("\\D", ""));
            int type = code == 1 || code == 2 ? code : 0;
            TreeMap<String, List<JSONObject>> byDay = new TreeMap<>();
            for (JSONObject m : matches(r, type, r.s("day"))) {
                if (code == 8 && m.getIntValue("state") != 0) continue;
                if (code == 3 && (m.getIntValue("type") == 1 || m.getIntValue("type") == 2)) continue;
                byDay.computeIfAbsent(m.getString("day"), k -> new ArrayList<>()).add(m);
            }
            List<JSONObject> dates = new ArrayList<>(), list = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> e : byDay.entrySet()) {
                JSONObject d = new JSONObject();
                d.put("date", e.getKey());
                d.put("day", e.getKey());
                d.put("num", e.getValue().size());
                dates.add(d);
                JSONObject g = new JSONObject();
                g.put("date", e.getKey());
                g.put("list", e.getValue());
                list.add(g);
            }
            JSONObject d = new JSONObject(true);
            d.put("date_list", dates);
            d.put("match_list", list);
            return d;
        });
        h.on("new_indexs", false, r -> {
            List<JSONObject> rooms = new ArrayList<>(), hot = new ArrayList<>();
            for (JSONObject room : r.store.table("rooms")) {
                JSONObject d = tvUser(r, room);
                JSONObject m = r.store.byField("matches", "tournament_id", room.getString("tournament_id"));
                if (m != null) { JSONObject mv = view(r, m); mv.putAll(d); d = mv; }
                d.put("video_type", 0);
                d.put("jump_type", 1);
                rooms.add(d);
            }
            List<JSONObject> recommend = new ArrayList<>(rooms);
            for (JSONObject v : r.store.table("replays")) { // recorded streams ("replays" {id, title, video_url, url, cover, uid})
                JSONObject d = new JSONObject(true);
                d.putAll(v);
                d.put("video_type", 1);
                recommend.add(d);
            }
            for (JSONObject m : matches(r, 0, null)) if (m.getIntValue("is_hot") == 1 || m.getIntValue("state") > 0) {
                JSONArray tv = m.getJSONArray("tv"); // the rooms view() has put in
                if (!tv.isEmpty()) { m.put("member_id", tv.getJSONObject(0).getString("member_id")); m.put("url", tv.getJSONObject(0).getString("url")); } // the card opens the match's first room
                hot.add(m);
            }
            JSONObject d = new JSONObject(true);
            d.put("recommend", recommend);
            d.put("list", rooms);
            d.put("banner", rooms.size() > 3 ? rooms.subList(0, 3) : rooms);
            d.put("hot_matches", hot);
            return d;
        });
        h.on("hot_key", false, r -> r.store.table("hot_keys"));
        h.on("match_search", false, r -> {
            String k = r.need("keyword");
            List<JSONObject> ms = new ArrayList<>(), anchors = new ArrayList<>();
            for (JSONObject m : matches(r, 0, null)) {
                if ((m.getString("home_name_zh") + m.getString("away_name_zh") + m.getString("league_name_zh")).contains(k)) ms.add(m);
            }
            List<JSONObject> living = new ArrayList<>();
            for (JSONObject room : r.store.table("rooms")) {
                JSONObject tv = tvUser(r, room);
                JSONObject m = r.store.byField("matches", "tournament_id", room.getString("tournament_id"));
                if (m != null) {
                    JSONObject live = new JSONObject(true);
                    live.put("tournament_id", m.getString("tournament_id"));
                    live.put("tournament_type", m.getString("type"));
                    live.put("url", room.getString("url"));
                    live.put("state", m.getString("state"));
                    tv.put("live", java.util.Collections.singletonList(live));
                    if (ms.stream().anyMatch(x -> m.getString("tournament_id").equals(x.getString("tournament_id")))) { JSONObject mv = view(r, m); mv.putAll(tvUser(r, room)); living.add(mv); }
                }
                if (tv.getString("nickname").contains(k) || String.valueOf(room.getString("title")).contains(k)) anchors.add(tv);
            }
            JSONObject d = new JSONObject(true);
            d.put("ball", living);
            d.put("match_list", ms);
            d.put("anchor_list", anchors);
            return d;
        });
        h.on("get_public_anchor", false, r -> {
            JSONObject m = view(r, match(r, r.need("tournament_id")));
            List<JSONObject> more = anchors(r, m.getString("tournament_id"));
            // the match's first anchor is the one the page shows and chats with; with none, uid "" (no user)
            JSONObject a = more.isEmpty() ? new JSONObject() : more.get(0);
            String uid = a.getString("uid") == null ? "" : a.getString("uid");
            m.put("uid", uid);
            m.put("member_id", uid);
            m.put("nickname", a.getString("nickname"));
            m.put("username", a.getString("username"));
            m.put("face", a.getString("face"));
            m.put("viewer", a.getString("viewer"));
            m.put("ws_room_id", a.getString("room_id"));
            m.put("room_id", a.getString("room_id"));
            m.put("is_friend", r.uid != null && !uid.isEmpty() && Contacts.friendRow(r.store, r.uid, uid) != null ? 1 : 0);
            m.putIfAbsent("analysis_url", "");
            m.putIfAbsent("lineup_url", "");
            JSONObject d = new JSONObject(true);
            d.put("data", m);
            d.put("more", more);
            return d;
        });
        h.on("anchor/live/detail", false, r -> roomDetail(r, r.store.byField("rooms", "uid", r.need("member_id"))));
        h.on("get_match/", false, r -> {
            String[] parts = r.arg.split("/detail/");
            JSONObject room = r.store.one("rooms", x -> parts[0].equals(x.getString("tournament_id")) && (parts.length < 2 || parts[1].equals(x.getString("room_id")) || parts[1].equals(x.getString("uid"))));
            return roomDetail(r, room);
        });
        h.on("anchor_schedule", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject room : r.store.all("rooms", x -> r.need("member_id").equals(x.getString("uid")))) {
                JSONObject m = r.store.byField("matches", "tournament_id", room.getString("tournament_id"));
                if (m != null) out.add(view(r, m));
            }
            return out;
        });
        h.on("get_football_text", false, r -> text(r));
        h.on("get_basketball_text", false, r -> text(r));
        h.on("getfootball_oddshistory", false, r -> odds(r, r.need("id")));
        h.on("getbasketball_oddshistory", false, r -> odds(r, r.need("id")));
        h.on("getoddsrecord", false, r -> {
            // type is the row's type (1 asia, 2 eu, 3 bs): the companies of that kind, and the chosen one's changes, newest first
            String tid = r.need("tournament_id"), kind = KINDS[Math.max(0, Math.min(2, r.i("type", 1) - 1))];
            JSONObject d = new JSONObject(true);
            d.put("company", oddsRows(r, tid, kind));
            List<JSONObject> history = r.store.all("odds_history", o -> tid.equals(o.getString("tournament_id")) && kind.equals(o.getString("kind"))
                    && String.valueOf(o.getString("company_id")).equals(r.s("company_id")));
            history.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("change_time"))).reversed());
            d.put("data", history);
            return d;
        });
        for (String g : new String[]{"lol", "kog", "dota2", "csgo"}) {
            h.on(g + "_odds", false, r -> r.store.all("game_odds", o -> r.need("tournament_id").equals(o.getString("tournament_id"))));
            h.on(g + "_odds_list", false, r -> {
                JSONObject d = new JSONObject();
                for (JSONObject o : r.store.all("game_odds", o -> r.need("tournament_id").equals(o.getString("tournament_id")))) {
                    ((List<Object>) d.computeIfAbsent(o.getString("company_name"), k -> new ArrayList<>())).add(o);
                }
                return d.toJSONString();
            });
            h.on(g + "_battles_analysis", false, r -> r.store.byField("game_analysis", "tournament_id", r.need("tournament_id")));
            h.on(g + "_battles_history", false, r -> r.store.byField("game_history", "tournament_id", r.need("tournament_id")));
        }

        // league data
        h.on("ranking/v2/get_league", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : r.store.table("leagues")) {
                JSONObject d = new JSONObject(true);
                d.putAll(l);
                d.put("gb_short", l.getString("name"));
                d.put("big_short", l.getString("name"));
                out.add(d);
            }
            return out;
        });
        h.on("ranking/v2/get_league_season", false, r -> {
            String lid = r.need("league_id");
            TreeMap<String, TreeMap<String, JSONObject>> seasons = new TreeMap<>(Comparator.reverseOrder());
            for (JSONObject m : r.store.all("matches", m -> lid.equals(m.getString("league_id")))) {
                String season = m.getString("season") == null ? "" : m.getString("season");
                String round = m.getString("round_id") == null ? "1" : m.getString("round_id");
                JSONObject g = new JSONObject(true);
                g.put("round_id", round);
                g.put("name_chs", "第" + round + "轮");
                g.put("current_round", round);
                seasons.computeIfAbsent(season, k -> new TreeMap<>(Comparator.comparingInt(Integer::parseInt))).put(round, g);
            }
            List<JSONObject> out = new ArrayList<>();
            boolean first = true;
            for (Map.Entry<String, TreeMap<String, JSONObject>> e : seasons.entrySet()) {
                JSONObject s = new JSONObject(true);
                s.put("season", e.getKey());
                s.put("is_current", first ? 1 : 0);
                s.put("cate", 1);
                // the table first (round 0, shown at start), then each round's matches
                JSONObject table = new JSONObject(true);
                table.put("round_id", "0");
                table.put("name_chs", "积分榜");
                table.put("current_round", "0");
                table.put("is_current", 1);
                List<JSONObject> rounds = new ArrayList<>();
                rounds.add(table);
                rounds.addAll(e.getValue().values());
                s.put("group", rounds);
                s.put("list", rounds);
                out.add(s);
                first = false;
            }
            return out;
        });
        h.on("ranking/v2/get_league_data", false, r -> {
            String lid = r.need("league_id"), season = r.s("season"), round = r.s("round_id");
            List<JSONObject> ms = r.store.all("matches", m -> lid.equals(m.getString("league_id")) && (season == null || season.isEmpty() || season.equals(m.getString("season"))));
            JSONObject d = new JSONObject(true);
            boolean table = round == null || round.isEmpty() || round.equals("0") || round.equals("null");
            d.put("stand", standings(r, ms));
            d.put("cate", 1);
            d.put("is_rank", table ? 1 : 0);
            List<JSONObject> round_ms = new ArrayList<>();
            for (JSONObject m : ms) if (table || round.equals(m.getString("round_id"))) round_ms.add(view(r, m));
            d.put("match", round_ms);
            return d;
        });
        h.on("ranking/get_member_data", false, r -> r.store.all("players", p -> r.need("league_id").equals(p.getString("league_id"))
                && (r.s("season") == null || r.s("season").isEmpty() || r.s("season").equals(p.getString("season")))));
        h.on("ranking/v2/get_league_remark", false, r -> {
            JSONObject l = r.store.byField("leagues", "league_id", r.need("league_id"));
            return l == null ? "" : l.getString("remark") == null ? "" : l.getString("remark");
        });

        // live-room chat
        h.on("room/message/send", true, r -> roomSend(r, r.need("room_id")));
        h.on("send_room", true, r -> roomSend(r, r.need("to")));
        // the latest messages; with mid, those after it (what came while the socket was away)
        h.on("room/message/history", false, r -> roomHistory(r, r.need("room_id"), r.s("mid") == null || r.s("mid").isEmpty() ? m -> true : m -> m.getLongValue("mid") > Long.parseLong(r.s("mid")), 50));
        h.on("room/message/history_list", false, r -> roomHistory(r, r.need("room_id"), r.s("last_id") == null || r.s("last_id").isEmpty() ? m -> true : m -> m.getLongValue("mid") < Long.parseLong(r.s("last_id")), r.i("limit", 50)));
        h.on("room/message/del", true, r -> {
            String room = r.need("room_id");
            roomAdmin(r, room);
            List<String> mids = Http.list(r.need("mid"));
            r.store.remove("room_messages", m -> room.equals(m.getString("room_id")) && mids.contains(m.getString("mid")));
            JSONObject ev = new JSONObject();
            ev.put("room_id", room);
            ev.put("mid", mids);
            r.hub.toRoom(room, "delRoomMsg", ev);
            return null;
        });
        h.on("room/ban_user", true, r -> {
            String room = r.need("room_id"), ban = r.need("ban_uid");
            roomAdmin(r, room);
            JSONObject b = new JSONObject();
            b.put("room_id", room);
            b.put("uid", ban);
            r.store.add("room_bans", b);
            JSONObject ev = new JSONObject();
            ev.put("room_id", room);
            ev.put("ban_uid", ban);
            ev.put("type", 1);
            r.hub.toRoom(room, "banUser", ev);
            JSONObject d = new JSONObject();
            d.put("uid", ban);
            return d;
        });
    }

    private static JSONObject roomDetail(Req r, JSONObject room) {
        if (room == null) throw new Err(400, "直播间不存在");
        JSONObject d = tvUser(r, room);
        JSONObject m = r.store.byField("matches", "tournament_id", room.getString("tournament_id"));
        if (m != null) { JSONObject mv = view(r, m); mv.putAll(d); d = mv; }
        d.put("ws_room_id", room.getString("room_id"));
        d.put("is_live", 1);
        d.put("is_friend", r.uid != null && Contacts.friendRow(r.store, r.uid, room.getString("uid")) != null ? 1 : 0);
        JSONObject out = new JSONObject(true);
        out.put("data", d);
        out.put("detail", d);
        out.put("more", m == null ? new ArrayList<>() : anchors(r, m.getString("tournament_id")));
        return out;
    }

    private static void roomAdmin(Req r, String room) {
        JSONObject rm = r.store.byField("rooms", "room_id", room);
        if (rm == null) throw new Err(400, "直播间不存在");
        if (!r.uid.equals(rm.getString("uid")) && r.user.getIntValue("role") < 2) throw new Err(400, "无权操作");
    }

    private static Object roomSend(Req r, String room) {
        if (r.store.byField("rooms", "room_id", room) == null) throw new Err(400, "直播间不存在");
        if (r.store.one("room_bans", b -> room.equals(b.getString("room_id")) && r.uid.equals(b.getString("uid"))) != null) throw new Err(400, "你已被禁言");
        JSONObject m = new JSONObject(true);
        m.put("mid", r.store.newId());
        m.put("room_id", room);
        m.put("uid", r.uid);
        m.put("from", r.uid);
        m.put("nickname", r.user.getString("nickname"));
        m.put("avatar", r.user.getString("avatar"));
        m.put("content", r.need("content"));
        m.put("content_type", r.s("content_type", "txt"));
        m.put("created_at", Store.now());
        m.put("timestamp", Store.now());
        m.put("type", 0);
        JSONObject ext = new JSONObject(true); // the sender's account, which a ban names (acc_uid, acc_platform)
        ext.put("uid", r.uid);
        ext.put("platform", "android");
        m.put("ext", ext.toJSONString());
        r.store.add("room_messages", m);
        r.hub.toRoom(room, "roomMsg", m);
        return m;
    }

    /** The newest `limit` messages that pass, oldest first (the app reverses them); list_last_id is the oldest, the cursor for older pages. */
    private static Object roomHistory(Req r, String room, java.util.function.Predicate<JSONObject> which, int limit) {
        List<JSONObject> l = r.store.all("room_messages", m -> room.equals(m.getString("room_id")) && which.test(m));
        l.sort(Comparator.comparing((JSONObject m) -> m.getLongValue("mid")));
        if (l.size() > limit) l = l.subList(l.size() - limit, l.size());
        JSONObject d = new JSONObject(true);
        JSONObject rm = r.store.byField("rooms", "room_id", room);
        d.put("is_del", r.uid != null && rm != null && (r.uid.equals(rm.getString("uid")) || r.user.getIntValue("role") >= 2) ? 1 : 0);
        d.put("is_ban", d.get("is_del")); // rights: the room's anchor and admins may ban and delete (ChatRoomFrag opens its operator menu on them)
        d.put("data", l);
        d.put("list", l);
        d.put("list_last_id", l.isEmpty() ? "" : l.get(0).getString("mid"));
        return d;
    }

    private static Object leagueFilter(Req r, int type) {
        Map<String, JSONObject> ls = new LinkedHashMap<>();
        for (JSONObject m : matches(r, type, r.s("day"))) {
            JSONObject l = ls.computeIfAbsent(m.getString("league_id"), id -> {
                JSONObject lg = r.store.byField("leagues", "league_id", id);
                JSONObject s = new JSONObject(true);
                s.put("league_id", id);
                s.put("gb_short", lg == null ? m.getString("league_name_zh") : lg.getString("name"));
                s.put("is_hot", lg == null ? 0 : lg.getIntValue("is_hot"));
                s.put("level", lg == null ? 0 : lg.getIntValue("level"));
                s.put("type", type);
                s.put("num", 0);
                s.put("isCheckBox", true);
                return s;
            });
            l.put("num", l.getIntValue("num") + 1);
        }
        JSONObject d = new JSONObject(true);
        List<JSONObject> all = new ArrayList<>(ls.values()), hot = new ArrayList<>();
        for (JSONObject l : all) if (l.getIntValue("is_hot") == 1) hot.add(l);
        d.put("hot", hot);
        d.put("leagueList", all);
        d.put("list", new JSONObject());
        return d;
    }

    /** League table from finished matches (state -1): 3 points a win, 1 a draw. */
    static List<JSONObject> standings(Req r, List<JSONObject> ms) {
        Map<String, JSONObject> t = new LinkedHashMap<>();
        for (JSONObject m : ms) {
            if (m.getIntValue("state") != -1) continue;
            int hs = m.getIntValue("home_score"), as = m.getIntValue("away_score");
            add(row(t, m, "home"), hs, as);
            add(row(t, m, "away"), as, hs);
        }
        List<JSONObject> out = new ArrayList<>(t.values());
        out.sort(Comparator.comparing((JSONObject x) -> x.getIntValue("integral")).thenComparing(x -> x.getIntValue("get_score") - x.getIntValue("lose_score")).reversed());
        for (int i = 0; i < out.size(); i++) { out.get(i).put("ranking", i + 1); }
        return out;
    }

    private static JSONObject row(Map<String, JSONObject> t, JSONObject m, String side) {
        return t.computeIfAbsent(m.getString(side + "_team_id"), id -> {
            JSONObject x = new JSONObject(true);
            x.put("team_id", id);
            x.put("league_id", m.getLongValue("league_id"));
            x.put("season", m.getString("season"));
            x.put("team_name", m.getString(side + "_name_zh"));
            x.put("team_logo", m.getString(side + "_logo"));
            return x;
        });
    }

    private static void add(JSONObject x, int gf, int ga) {
        x.put("total_count", x.getIntValue("total_count") + 1);
        x.put(gf > ga ? "win_count" : gf == ga ? "draw_count" : "lose_count", x.getIntValue(gf > ga ? "win_count" : gf == ga ? "draw_count" : "lose_count") + 1);
        x.put("get_score", x.getIntValue("get_score") + gf);
        x.put("lose_score", x.getIntValue("lose_score") + ga);
        x.put("integral", x.getIntValue("win_count") * 3 + x.getIntValue("draw_count"));
        x.put("win_rate", Math.round(100.0 * x.getIntValue("win_count") / x.getIntValue("total_count")) + "%");
    }

    private static Object text(Req r) {
        JSONObject m = view(r, match(r, r.need("tournament_id")));
        List<JSONObject> tl = r.store.all("tlive", t -> m.getString("tournament_id").equals(t.getString("tournament_id")));
        tl.sort(Comparator.comparing((JSONObject t) -> t.getLongValue("id")).reversed());
        m.put("tlive", tl);
        List<JSONObject> even = new ArrayList<>();
        for (JSONObject t : tl) if (t.getIntValue("kind") > 0) even.add(t);
        m.put("even", even);
        return m;
    }

    static final String[] KINDS = {"asia", "eu", "bs"};

    private static Object odds(Req r, String tid) {
        JSONObject d = new JSONObject(true);
        for (String kind : KINDS) d.put(kind, oddsRows(r, tid, kind));
        return d;
    }

    /** A match's odds rows of one kind as the app reads them: type 1 asia / 2 eu / 3 bs (the history asks by it), name the company's. */
    private static List<JSONObject> oddsRows(Req r, String tid, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : r.store.all("odds", o -> tid.equals(o.getString("tournament_id")) && kind.equals(o.getString("kind")))) {
            JSONObject d = new JSONObject(true);
            d.putAll(o);
            d.put("type", java.util.Arrays.asList(KINDS).indexOf(kind) + 1);
            d.putIfAbsent("name", o.getString("company_name"));
            out.add(d);
        }
        return out;
    }

    /** What a /ball socket gets right after its init, computed from the store. */
    static void initialPush(Store store, Hub hub, String task) {
        Req r = new Req();
        r.store = store;
        r.hub = hub;
        if (task.equals("footballlive") || task.equals("basketballlive")) {
            int type = task.startsWith("football") ? 1 : 2;
            List<JSONObject> live = new ArrayList<>();
            for (JSONObject m : matches(r, type, null)) if (m.getIntValue("state") > 0) live.add(m);
            hub.toBall(task, "live", live);
        } else if (task.equals("football_list")) {
            List<JSONObject> live = new ArrayList<>();
            for (JSONObject m : matches(r, 1, null)) if (m.getIntValue("state") > 0) live.add(m);
            hub.toBall(task, "on_time", live);
        } else if (task.matches("app_[fb]matches_\\d+")) {
            JSONObject m = store.byField("matches", "tournament_id", task.replaceAll("\\D", ""));
            if (m != null) hub.toBall(task, "matches", view(r, m));
        }
    }

    /** After a test changes a match (/_admin/match), pushes the change to the score sockets. */
    static void pushMatch(Store store, Hub hub, JSONObject m) {
        Req r = new Req();
        r.store = store;
        r.hub = hub;
        JSONObject v = view(r, m);
        String t = m.getIntValue("type") == 2 ? "b" : "f";
        hub.toBall("app_" + t + "matches_" + m.getString("tournament_id"), "matches", v);
        List<JSONObject> one = new ArrayList<>();
        one.add(v);
        hub.toBall(m.getIntValue("type") == 2 ? "basketballlive" : "footballlive", "live", one);
        if (m.getIntValue("type") == 1) hub.toBall("football_list", "on_time", one);
    }

    /** After a test adds commentary (/_admin/tlive), pushes it to the match's socket. */
    static void pushText(Store store, Hub hub, JSONObject t) {
        JSONObject m = store.byField("matches", "tournament_id", t.getString("tournament_id"));
        if (m == null) return;
        hub.toBall("app_" + (m.getIntValue("type") == 2 ? "b" : "f") + "matches_" + m.getString("tournament_id"), m.getIntValue("type") == 2 ? "btlive" : "text_live", JSON.toJSON(t));
    }
}
