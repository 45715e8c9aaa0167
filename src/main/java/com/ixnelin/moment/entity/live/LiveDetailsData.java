/*
 * Holds a live detail response as plain mutable objects. LiveDetailsData wraps a
 * LiveDetailsEntity, which carries two LiveDetailsBean instances under data and detail plus a list
 * of TVUser entries under more. No method computes anything: every getter returns the stored
 * reference and every setter replaces it without checks, so all holders share the same beans and
 * lists. Fields use snake_case, so a mapper that binds by field name fills only keys spelled
 * exactly that way, and renaming a field changes which key fills it. Unfilled object fields stay
 * null and unfilled ints stay 0.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

/**
 * Adds one data payload to what BaseResData already carries; getData returns null until setData is
 * called or the object is filled some other way.
 */
public class LiveDetailsData extends BaseResData {

    private LiveDetailsEntity data;

    public LiveDetailsEntity getData() {
        return data;
    }

    public void setData(LiveDetailsEntity data) {
        this.data = data;
    }

    /**
     * The entity's own field named data is a separate LiveDetailsBean from detail. The two may
     * hold different content, and reading one never falls back to the other when it is null.
     */
    public static class LiveDetailsEntity {
        private LiveDetailsBean data;
        private LiveDetailsBean detail;
        /**
         * more is returned as the same List instance that was set, so a caller that adds or
         * removes entries changes what every other holder of this entity sees. It is null, not an
         * empty list, when nothing was set.
         */
        private List<TVUser> more;
        public LiveDetailsBean getData() {
            return data;
        }

        public LiveDetailsBean getDetail() {
            return detail;
        }

        public List<TVUser> getMore() {
            return more;
        }

        public void setDetail(LiveDetailsBean detail) {
            this.detail = detail;
        }

        public void setData(LiveDetailsBean data) {
            this.data = data;
        }

        public void setMore(List<TVUser> more) {
            this.more = more;
        }

    }

    /**
     * Flat record in which each getter and setter touches only its own field, with no validation,
     * conversion or derived values. Several names below look alike but are stored separately, and
     * nothing keeps them in step.
     */
    public static class LiveDetailsBean {

        private String skin;
        /**
         * screen_url, screen_url_m3u8 and screen_url_for_android are three independent strings.
         * Setting one leaves the others as they were, and the class never chooses among them, so
         * the caller decides which one to read.
         */
        private String screen_url_m3u8;
        private String analysis_url;
        private String video;
        private String league_id;
        private String lineup_url;
        private String league_name_zh;
        /**
         * start_time (a String) and start_time_int (an int) are not linked. Changing one through
         * its setter leaves the other unchanged, so code that reads both must tolerate them
         * disagreeing.
         */
        private String start_time;
        private String color;
        /**
         * room_id, roomid and ws_room_id are stored separately, and no method copies a value
         * between them. Code that reads one must know which of them the source actually filled;
         * the others read as null.
         */
        private String room_id;
        private String screen_url;
        private String uid_authorized;
        private String screen_url_for_android;
        private String away_logo;
        /**
         * is_game, is_live, is_follow, is_friend and is_friend_authorized are ints rather than
         * booleans, so any test on them is a numeric comparison, and an unset one reads as 0.
         * is_authorized and uid_authorized are Strings and read as null when unset.
         */
        private int is_game;
        private String face;
        /**
         * home_score_up and away_score_up sit beside home_score and away_score with no arithmetic
         * linking them. Updating one score field never adjusts its counterpart.
         */
        private int home_score_up;
        private String cover;
        private String member_id;
        private String tournament_id;
        private String away_team_zh;
        private String on_time;
        private String is_authorized;
        private String ws_room_id;
        /**
         * home_team_zh and home_name_zh, like away_team_zh and away_name_zh, are distinct fields.
         * A source may fill only one of each pair, so a display that reads the other gets null.
         */
        private String home_team_zh;
        private String uid;
        private String type;
        /**
         * viewer and room_user_num are Strings, so any numeric use needs parsing by the caller,
         * and Integer.parseInt throws NumberFormatException on null or non-digit text.
         */
        private String viewer;
        private int start_time_int;
        private int away_score;
        private String tv_id;
        private String roomid;
        private String home_logo;
        private String nickname;
        private int match_time_int;
        /**
         * url, video, cover, face, avatar, lineup_url and analysis_url are kept as plain Strings
         * with no URL parsing. Malformed or empty values pass through unchanged to whoever loads
         * them.
         */
        private String url;
        private String username;
        private int home_score;
        private String room_user_num;
        private String room_notice_new;
        private String league_name;
        private int is_live;
        private int is_follow;
        private int is_friend;
        private String home_name_zh;
        private int is_friend_authorized;
        private int away_score_up;
        private String surplus_time;
        private String avatar;
        private String away_name_zh;
        private int state;

        /**
         * Each getter returns the raw field, so a String may be null and an int 0 when the source
         * never supplied it; callers must handle those defaults themselves.
         */
        public String getAnalysis_url() {
            return analysis_url;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public int getAway_score() {
            return away_score;
        }

        public int getAway_score_up() {
            return away_score_up;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public String getColor() {
            return color;
        }

        public String getCover() {
            return cover;
        }

        public String getFace() {
            return face;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public String getHome_name_zh() {
            return home_name_zh;
        }

        public int getHome_score() {
            return home_score;
        }

        public int getHome_score_up() {
            return home_score_up;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public String getIs_authorized() {
            return is_authorized;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public int getIs_friend_authorized() {
            return is_friend_authorized;
        }

        public int getIs_game() {
            return is_game;
        }

        public int getIs_live() {
            return is_live;
        }

        public String getLeague_id() {
            return league_id;
        }

        public String getLeague_name() {
            return league_name;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public String getLineup_url() {
            return lineup_url;
        }

        public int getMatch_time_int() {
            return match_time_int;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOn_time() {
            return on_time;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getRoom_notice_new() {
            return room_notice_new;
        }

        public String getRoom_user_num() {
            return room_user_num;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getScreen_url() {
            return screen_url;
        }

        public String getScreen_url_for_android() {
            return screen_url_for_android;
        }

        public String getScreen_url_m3u8() {
            return screen_url_m3u8;
        }

        public String getSkin() {
            return skin;
        }

        public String getStart_time() {
            return start_time;
        }

        public int getStart_time_int() {
            return start_time_int;
        }

        public int getState() {
            return state;
        }

        public String getSurplus_time() {
            return surplus_time;
        }

        public String getTournament_id() {
            return tournament_id;
        }

        public String getTv_id() {
            return tv_id;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getUid_authorized() {
            return uid_authorized;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public String getVideo() {
            return video;
        }

        public String getViewer() {
            return viewer;
        }

        public String getWs_room_id() {
            return ws_room_id;
        }

        /**
         * Each setter stores its argument exactly as given, null included, and does not touch any
         * related field.
         */
        public void setAnalysis_url(String analysis_url) {
            this.analysis_url = analysis_url;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public void setAway_score_up(int away_score_up) {
            this.away_score_up = away_score_up;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public void setHome_score_up(int home_score_up) {
            this.home_score_up = home_score_up;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public void setIs_authorized(String is_authorized) {
            this.is_authorized = is_authorized;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public void setIs_friend(int is_friend) {
            this.is_friend = is_friend;
        }

        public void setIs_friend_authorized(int is_friend_authorized) {
            this.is_friend_authorized = is_friend_authorized;
        }

        public void setIs_game(int is_game) {
            this.is_game = is_game;
        }

        public void setIs_live(int is_live) {
            this.is_live = is_live;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public void setLeague_name(String league_name) {
            this.league_name = league_name;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public void setLineup_url(String lineup_url) {
            this.lineup_url = lineup_url;
        }

        public void setMatch_time_int(int match_time_int) {
            this.match_time_int = match_time_int;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public void setRoom_notice_new(String room_notice_new) {
            this.room_notice_new = room_notice_new;
        }

        public void setRoom_user_num(String room_user_num) {
            this.room_user_num = room_user_num;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setScreen_url(String screen_url) {
            this.screen_url = screen_url;
        }

        public void setScreen_url_for_android(String screen_url_for_android) {
            this.screen_url_for_android = screen_url_for_android;
        }

        public void setScreen_url_m3u8(String screen_url_m3u8) {
            this.screen_url_m3u8 = screen_url_m3u8;
        }

        public void setSkin(String skin) {
            this.skin = skin;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStart_time_int(int start_time_int) {
            this.start_time_int = start_time_int;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setSurplus_time(String surplus_time) {
            this.surplus_time = surplus_time;
        }

        public void setTournament_id(String tournament_id) {
            this.tournament_id = tournament_id;
        }

        public void setTv_id(String tv_id) {
            this.tv_id = tv_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUid_authorized(String uid_authorized) {
            this.uid_authorized = uid_authorized;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setViewer(String viewer) {
            this.viewer = viewer;
        }

        public void setWs_room_id(String ws_room_id) {
            this.ws_room_id = ws_room_id;
        }
    }
}
