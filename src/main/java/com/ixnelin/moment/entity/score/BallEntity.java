/*
 * Holds one match record as plain mutable fields, read and written through final getters and
 * setters that do no validation. Home and away data sit in mirrored field sets. A few methods pick
 * one of several name variants by an int order argument, and a null fallback chain exists only for
 * order 2 of the two team-name methods. Time values come both as a String and as a numeric field,
 * and the class never keeps the two in step. Three fields start with non-zero defaults, so a
 * record built without them still reports a value.
 */
package com.ixnelin.moment.entity.score;

import com.ixnelin.moment.entity.live.TVUser;

import java.util.List;

/**
 * Declared final with final methods, so the accessors cannot be overridden and the name-selection
 * logic below is the only one callers get.
 */
public final class BallEntity {
    /**
     * Away-side fields; each has a home_ counterpart with the same suffix in the block further
     * down, and the two sets are read and written independently, with nothing here comparing or
     * combining them.
     */
    private int away_corner;
    private int away_four_score;
    private String away_logo;
    private String away_name_sb;
    private String away_name_zh;
    private String away_name_zht;
    /**
     * The per-period and overtime scores are kept separate from away_score; nothing in this class
     * sums them or checks that they match the total, so a caller must set each one it needs.
     */
    private int away_one_score;
    private int away_overtime_one_score;
    private int away_overtime_three_score;
    private int away_overtime_two_score;
    private String away_rank;
    private int away_red;
    private int away_score;
    private int away_score_up;
    private int away_team_id;
    private String away_team_zh;
    private String away_team_zht;
    private int away_three_score;
    private int away_two_score;
    private int away_yellow;
    /**
     * ballEnterTime is a long while most other numbers are int; it is only stored and returned,
     * never read by other methods here.
     */
    private long ballEnterTime;
    private int ballInTeam;
    private int ballType;
    /**
     * color, content, date and explain are free-form strings carried through unchanged; no method
     * here parses them.
     */
    private String color;
    private String content;
    private String date;
    private String explain;
    private int home_corner;
    private int home_four_score;
    private String home_logo;
    private String home_name_sb;
    private String home_name_zh;
    private String home_name_zht;
    private int home_one_score;
    private int home_overtime_one_score;
    private int home_overtime_three_score;
    private int home_overtime_two_score;
    private String home_rank;
    private int home_red;
    private int home_score;
    private int home_score_up;
    private int home_team_id;
    private String home_team_zh;
    private String home_team_zht;
    private int home_three_score;
    private int home_two_score;
    private int home_yellow;
    private int id;
    /**
     * Read through isCancelBall() and written through setCancelBall(boolean), so under the
     * JavaBeans naming rules the property behind these accessors is cancelBall, not the field
     * name.
     */
    private boolean isCancelBall;
    /**
     * is_follow, is_tv and is_zb are ints rather than booleans; the class passes any value
     * through, so callers decide which numbers count as set.
     */
    private int is_follow;
    private int is_tv;
    private int is_zb;
    /**
     * league_id and tournament_id are long while id and the team ids are int; widening a team id
     * to long is free, but a league id above the int range cannot be narrowed to int without loss.
     */
    private long league_id;
    private String league_name_en;
    private String league_name_zh;
    private String league_name_zht;
    private int level;
    /**
     * match_time, start_time and surplus_time each have a numeric twin (match_time_int,
     * start_time_int, surplus_time_int); the setters for each pair are separate, so setting one
     * never updates the other.
     */
    private String match_time;
    private int match_time_int;
    private String odds;
    private String on_time;
    private String remark;
    private String roomid;
    /**
     * score is a String kept apart from the int home_score and away_score; nothing here builds it
     * from them or parses it back.
     */
    private String score;
    private int start_time_int;
    private int state;
    private int status;
    private String surplus_time;
    private long surplus_time_int;
    private long tournament_id;
    /**
     * Wildcard type so setTv accepts a list of any TVUser subtype; getTv casts it back to
     * List<TVUser>.
     */
    private List<? extends TVUser> tv;
    /**
     * These three start non-empty: start_time and tournament_type as the string "1" and type as 1,
     * so a record never given them reports those values instead of null or 0; their setters can
     * still overwrite them with anything, including null.
     */
    private String start_time = "1";
    private int type = 1;
    private String tournament_type = "1";

    // 名称选择：0 简体，1 繁体，2 标准简称（为空时依次回退到简体、繁体）
    public final String getAwayName(int order) {
        // Only order 2 falls back, and only on null: an empty away_name_sb is returned as is.
        // Example: order 2 with away_name_sb null and away_name_zh "X" yields "X"; order 0 with
        // away_name_zh null yields null even when away_name_zht is set. Any order other than 0, 1
        // or 2, such as -1 or 5, reads away_name_zh with no fallback, so the result can be null.
        String away;
        switch (order) {
            case 0:
                away = this.away_name_zh;
                break;
            case 1:
                away = this.away_name_zht;
                break;
            case 2:
                away = this.away_name_sb;
                if (away == null) {
                    away = this.away_name_zh;
                    if (away == null) {
                        away = this.away_name_zht;
                    }
                }
                break;
            default:
                away = this.away_name_zh;
        }

        return away;
    }

    /**
     * From here the plain getters return each field exactly as stored, with no defaulting or null
     * substitution; only getAwayName, getHomeName, getBasketAwayName, getBasketHomeName and
     * getLeagueName choose between fields.
     */
    public final int getAway_corner() {
        return this.away_corner;
    }

    public final int getAway_four_score() {
        return this.away_four_score;
    }

    public final String getAway_logo() {
        return this.away_logo;
    }

    public final String getAway_name_sb() {
        return this.away_name_sb;
    }

    public final String getAway_name_zh() {
        return this.away_name_zh;
    }

    public final String getAway_name_zht() {
        return this.away_name_zht;
    }

    public final int getAway_one_score() {
        return this.away_one_score;
    }

    public final int getAway_overtime_one_score() {
        return this.away_overtime_one_score;
    }

    public final int getAway_overtime_three_score() {
        return this.away_overtime_three_score;
    }

    public final int getAway_overtime_two_score() {
        return this.away_overtime_two_score;
    }

    public final String getAway_rank() {
        return this.away_rank;
    }

    public final int getAway_red() {
        return this.away_red;
    }

    /**
     * Returns the stored total directly; it is not computed from the period fields.
     */
    public final int getAway_score() {
        return this.away_score;
    }

    public final int getAway_score_up() {
        return this.away_score_up;
    }

    public final int getAway_team_id() {
        return this.away_team_id;
    }

    public final String getAway_team_zh() {
        return this.away_team_zh;
    }

    public final String getAway_team_zht() {
        return this.away_team_zht;
    }

    public final int getAway_three_score() {
        return this.away_three_score;
    }

    public final int getAway_two_score() {
        return this.away_two_score;
    }

    public final int getAway_yellow() {
        return this.away_yellow;
    }

    public final long getBallEnterTime() {
        return this.ballEnterTime;
    }

    /**
     * Returned as a raw int; the class attaches no meaning to particular values.
     */
    public final int getBallInTeam() {
        return this.ballInTeam;
    }

    public final int getBallType() {
        return this.ballType;
    }

    /**
     * Reads the away_team_ fields, not the away_name_ fields that getAwayName uses. Only order 1
     * selects away_team_zht; 0 and every other value, including 2, select away_team_zh, and a null
     * is returned unchanged with no fallback to the other variant.
     */
    public final String getBasketAwayName(int order) {
        String name;
        switch (order) {
            case 0:
                name = this.away_team_zh;
                break;
            case 1:
                name = this.away_team_zht;
                break;
            default:
                name = this.away_team_zh;
        }

        return name;
    }

    /**
     * Home counterpart of getBasketAwayName: order 1 gives home_team_zht, any other value gives
     * home_team_zh, and a null is passed through.
     */
    public final String getBasketHomeName(int order) {
        String host;
        switch (order) {
            case 0:
                host = this.home_team_zh;
                break;
            case 1:
                host = this.home_team_zht;
                break;
            default:
                host = this.home_team_zh;
        }

        return host;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getExplain() {
        return this.explain;
    }

    /**
     * Mirror of getAwayName for the home_name_ fields: order 2 walks home_name_sb, then
     * home_name_zh, then home_name_zht, stopping at the first non-null; orders 0 and 1 read one
     * field each; any other order reads home_name_zh. Example: order 2 with all three null returns
     * null.
     */
    public final String getHomeName(int order) {
        String host;
        switch (order) {
            case 0:
                host = this.home_name_zh;
                break;
            case 1:
                host = this.home_name_zht;
                break;
            case 2:
                host = this.home_name_sb;
                // The check is for null only, so an empty home_name_sb ends the chain and an empty
                // name is returned.
                if (host == null) {
                    host = this.home_name_zh;
                    if (host == null) {
                        host = this.home_name_zht;
                    }
                }
                break;
            default:
                host = this.home_name_zh;
        }

        return host;
    }

    public final int getHome_corner() {
        return this.home_corner;
    }

    public final int getHome_four_score() {
        return this.home_four_score;
    }

    public final String getHome_logo() {
        return this.home_logo;
    }

    public final String getHome_name_sb() {
        return this.home_name_sb;
    }

    public final String getHome_name_zh() {
        return this.home_name_zh;
    }

    public final String getHome_name_zht() {
        return this.home_name_zht;
    }

    public final int getHome_one_score() {
        return this.home_one_score;
    }

    public final int getHome_overtime_one_score() {
        return this.home_overtime_one_score;
    }

    public final int getHome_overtime_three_score() {
        return this.home_overtime_three_score;
    }

    public final int getHome_overtime_two_score() {
        return this.home_overtime_two_score;
    }

    public final String getHome_rank() {
        return this.home_rank;
    }

    public final int getHome_red() {
        return this.home_red;
    }

    public final int getHome_score() {
        return this.home_score;
    }

    public final int getHome_score_up() {
        return this.home_score_up;
    }

    public final int getHome_team_id() {
        return this.home_team_id;
    }

    public final String getHome_team_zh() {
        return this.home_team_zh;
    }

    public final String getHome_team_zht() {
        return this.home_team_zht;
    }

    public final int getHome_three_score() {
        return this.home_three_score;
    }

    public final int getHome_two_score() {
        return this.home_two_score;
    }

    public final int getHome_yellow() {
        return this.home_yellow;
    }

    public final int getId() {
        return this.id;
    }

    public final int getIs_follow() {
        return this.is_follow;
    }

    public final int getIs_tv() {
        return this.is_tv;
    }

    public final int getIs_zb() {
        return this.is_zb;
    }

    /**
     * Same two-way choice as the basket name methods: order 1 reads league_name_zht, every other
     * value reads league_name_zh. league_name_en is never chosen here and is reachable only
     * through its own getter.
     */
    public final String getLeagueName(int order) {
        String name;
        switch (order) {
            case 0:
                name = this.league_name_zh;
                break;
            case 1:
                name = this.league_name_zht;
                break;
            default:
                name = this.league_name_zh;
        }

        return name;
    }

    public final long getLeague_id() {
        return this.league_id;
    }

    public final String getLeague_name_en() {
        return this.league_name_en;
    }

    public final String getLeague_name_zh() {
        return this.league_name_zh;
    }

    public final String getLeague_name_zht() {
        return this.league_name_zht;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getMatch_time() {
        return this.match_time;
    }

    public final int getMatch_time_int() {
        return this.match_time_int;
    }

    public final String getOdds() {
        return this.odds;
    }

    public final String getOn_time() {
        return this.on_time;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getRoomid() {
        return this.roomid;
    }

    public final String getScore() {
        return this.score;
    }

    /**
     * Returns "1" until setStart_time is called, because of the field initializer; after a call it
     * returns whatever was passed, including null.
     */
    public final String getStart_time() {
        return this.start_time;
    }

    public final int getStart_time_int() {
        return this.start_time_int;
    }

    public final int getState() {
        return this.state;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getSurplus_time() {
        return this.surplus_time;
    }

    public final long getSurplus_time_int() {
        return this.surplus_time_int;
    }

    public final long getTournament_id() {
        return this.tournament_id;
    }

    /**
     * Like getStart_time, returns "1" from the initializer until it is overwritten.
     */
    public final String getTournament_type() {
        return this.tournament_type;
    }

    /**
     * The cast only changes the static type; it returns the stored list itself, so edits through
     * the result change this entity, and a null field gives null.
     */
    public final List<TVUser> getTv() {
        return (List<TVUser>) this.tv;
    }

    /**
     * Returns 1 until setType is called.
     */
    public final int getType() {
        return this.type;
    }

    public final boolean isCancelBall() {
        return this.isCancelBall;
    }

    /**
     * The setters below assign the argument as given, with no range, sign or null check; a
     * negative score or a null name is stored and later returned as is.
     */
    public final void setAway_corner(int away_corner) {
        this.away_corner = away_corner;
    }

    public final void setAway_four_score(int away_four_score) {
        this.away_four_score = away_four_score;
    }

    public final void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public final void setAway_name_sb(String away_name_sb) {
        this.away_name_sb = away_name_sb;
    }

    public final void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
    }

    public final void setAway_name_zht(String away_name_zht) {
        this.away_name_zht = away_name_zht;
    }

    public final void setAway_one_score(int away_one_score) {
        this.away_one_score = away_one_score;
    }

    public final void setAway_overtime_one_score(int away_overtime_one_score) {
        this.away_overtime_one_score = away_overtime_one_score;
    }

    public final void setAway_overtime_three_score(int away_overtime_three_score) {
        this.away_overtime_three_score = away_overtime_three_score;
    }

    public final void setAway_overtime_two_score(int away_overtime_two_score) {
        this.away_overtime_two_score = away_overtime_two_score;
    }

    public final void setAway_rank(String away_rank) {
        this.away_rank = away_rank;
    }

    public final void setAway_red(int away_red) {
        this.away_red = away_red;
    }

    public final void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public final void setAway_score_up(int away_score_up) {
        this.away_score_up = away_score_up;
    }

    public final void setAway_team_id(int away_team_id) {
        this.away_team_id = away_team_id;
    }

    public final void setAway_team_zh(String away_team_zh) {
        this.away_team_zh = away_team_zh;
    }

    public final void setAway_team_zht(String away_team_zht) {
        this.away_team_zht = away_team_zht;
    }

    public final void setAway_three_score(int away_three_score) {
        this.away_three_score = away_three_score;
    }

    public final void setAway_two_score(int away_two_score) {
        this.away_two_score = away_two_score;
    }

    public final void setAway_yellow(int away_yellow) {
        this.away_yellow = away_yellow;
    }

    public final void setBallEnterTime(long ballEnterTime) {
        this.ballEnterTime = ballEnterTime;
    }

    public final void setBallInTeam(int ballInTeam) {
        this.ballInTeam = ballInTeam;
    }

    public final void setBallType(int ballType) {
        this.ballType = ballType;
    }

    /**
     * The setter name drops the is prefix to pair with isCancelBall() under the JavaBeans boolean
     * convention.
     */
    public final void setCancelBall(boolean isCancelBall) {
        this.isCancelBall = isCancelBall;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setExplain(String explain) {
        this.explain = explain;
    }

    public final void setHome_corner(int home_corner) {
        this.home_corner = home_corner;
    }

    public final void setHome_four_score(int home_four_score) {
        this.home_four_score = home_four_score;
    }

    public final void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public final void setHome_name_sb(String home_name_sb) {
        this.home_name_sb = home_name_sb;
    }

    public final void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public final void setHome_name_zht(String home_name_zht) {
        this.home_name_zht = home_name_zht;
    }

    public final void setHome_one_score(int home_one_score) {
        this.home_one_score = home_one_score;
    }

    public final void setHome_overtime_one_score(int home_overtime_one_score) {
        this.home_overtime_one_score = home_overtime_one_score;
    }

    public final void setHome_overtime_three_score(int home_overtime_three_score) {
        this.home_overtime_three_score = home_overtime_three_score;
    }

    public final void setHome_overtime_two_score(int home_overtime_two_score) {
        this.home_overtime_two_score = home_overtime_two_score;
    }

    public final void setHome_rank(String home_rank) {
        this.home_rank = home_rank;
    }

    public final void setHome_red(int home_red) {
        this.home_red = home_red;
    }

    public final void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public final void setHome_score_up(int home_score_up) {
        this.home_score_up = home_score_up;
    }

    public final void setHome_team_id(int home_team_id) {
        this.home_team_id = home_team_id;
    }

    public final void setHome_team_zh(String home_team_zh) {
        this.home_team_zh = home_team_zh;
    }

    public final void setHome_team_zht(String home_team_zht) {
        this.home_team_zht = home_team_zht;
    }

    public final void setHome_three_score(int home_three_score) {
        this.home_three_score = home_three_score;
    }

    public final void setHome_two_score(int home_two_score) {
        this.home_two_score = home_two_score;
    }

    public final void setHome_yellow(int home_yellow) {
        this.home_yellow = home_yellow;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public final void setIs_tv(int is_tv) {
        this.is_tv = is_tv;
    }

    public final void setIs_zb(int is_zb) {
        this.is_zb = is_zb;
    }

    public final void setLeague_id(long league_id) {
        this.league_id = league_id;
    }

    public final void setLeague_name_en(String league_name_en) {
        this.league_name_en = league_name_en;
    }

    public final void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public final void setLeague_name_zht(String league_name_zht) {
        this.league_name_zht = league_name_zht;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setMatch_time(String match_time) {
        this.match_time = match_time;
    }

    public final void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
    }

    public final void setOdds(String odds) {
        this.odds = odds;
    }

    public final void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public final void setScore(String score) {
        this.score = score;
    }

    /**
     * Passing null replaces the "1" default, after which getStart_time returns null.
     */
    public final void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public final void setStart_time_int(int start_time_int) {
        this.start_time_int = start_time_int;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setSurplus_time(String surplus_time) {
        this.surplus_time = surplus_time;
    }

    /**
     * Takes a long, unlike setMatch_time_int and setStart_time_int, which take int.
     */
    public final void setSurplus_time_int(long surplus_time_int) {
        this.surplus_time_int = surplus_time_int;
    }

    public final void setTournament_id(long tournament_id) {
        this.tournament_id = tournament_id;
    }

    public final void setTournament_type(String tournament_type) {
        this.tournament_type = tournament_type;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show up
     * through getTv.
     */
    public final void setTv(List<? extends TVUser> tv) {
        this.tv = tv;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
