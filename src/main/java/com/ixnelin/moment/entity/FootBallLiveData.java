/*
 * Models a live match response: the inherited base response carries one FootDataBase payload,
 * which holds team identity, per-side match statistics, basketball period scores and two lists of
 * TLiveData entries. Most counters are primitive ints, so a value that is never set reads back as
 * 0 and cannot be told apart from a real zero. The four secondary team-name getters (_sb and _zht,
 * home and away) fall back to the matching _zh name when their own field is null or empty, while
 * every setter stores exactly what it receives. Apart from that fallback, the classes only store
 * and return values.
 */
package com.ixnelin.moment.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * Adds a single payload field to BaseResData; callers reach every match value through getData(),
 * which returns null until setData has been called.
 */
public class FootBallLiveData extends BaseResData {

    private FootDataBase data;

    public FootDataBase getData() {
        return data;
    }

    public void setData(FootDataBase data) {
        this.data = data;
    }

    /**
     * Flat holder mixing football counters, basketball period scores, team names, logos and the
     * event lists; home and away values are kept as paired fields rather than per-team objects, so
     * each new statistic needs two fields and four accessors.
     */
    public static class FootDataBase {
        /**
         * tournament_id is a long while league_id and both team ids are ints; TLiveData also
         * stores tournament_id as a long, so the two can be compared without narrowing.
         */
        private long tournament_id;
        private int league_id;
        private int home_team_id;       //主队id
        private int away_team_id;       //客队id
        /**
         * The _zh names are the base of the fallback chain: getHome_name_sb and getHome_name_zht
         * return this value when their own field is empty, and getHome_name_zh has no fallback of
         * its own, so a null here comes back as null from all three.
         */
        private String home_name_zh;
        private String home_name_sb;
        private String home_name_zht;
        /**
         * Logos are plain strings with no fallback; a logo that was never set reads back as null.
         */
        private String home_logo;
        /**
         * Same role for the away side: getAway_name_sb and getAway_name_zht fall back to this
         * field, so if it is also null both of them return null.
         */
        private String away_name_zh;
        private String away_name_sb;
        private String away_name_zht;
        private String away_logo;

        public String getHome_name_zh() {
            return home_name_zh;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        /**
         * TextUtils.isEmpty treats both null and the zero-length string as empty. Example:
         * home_name_sb is "" and home_name_zh is "Lions", so "Lions" is returned; if home_name_sb
         * is " " (a single space) it is not empty and the space itself is returned.
         */
        public String getHome_name_sb() {
            //为空时取简体名称
            if (TextUtils.isEmpty(home_name_sb)) {
                // Goes through getHome_name_zh rather than reading the field, so any change to
                // that getter also changes this fallback.
                return getHome_name_zh();
            }
            return home_name_sb;
        }

        public void setHome_name_sb(String home_name_sb) {
            this.home_name_sb = home_name_sb;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        /**
         * Mirrors getHome_name_sb for the away side, using the same null-or-zero-length test and
         * falling back to getAway_name_zh.
         */
        public String getAway_name_sb() {
            //为空时取简体名称
            if (TextUtils.isEmpty(away_name_sb)) {
                return getAway_name_zh();
            }
            return away_name_sb;
        }

        public void setAway_name_sb(String away_name_sb) {
            this.away_name_sb = away_name_sb;
        }

        /**
         * The fallback happens only on read: after setAway_name_zht(null), getAway_name_zht()
         * yields the away _zh name, not null.
         */
        public String getAway_name_zht() {
            //为空时取简体名称
            if (TextUtils.isEmpty(away_name_zht)) {
                return getAway_name_zh();
            }
            return away_name_zht;
        }

        public void setAway_name_zht(String away_name_zht) {
            this.away_name_zht = away_name_zht;
        }

        /**
         * The stored field is left untouched when the fallback is used, so the field can still be
         * null even though a name was returned.
         */
        public String getHome_name_zht() {
            //为空时取简体名称
            if (TextUtils.isEmpty(home_name_zht)) {
                return getHome_name_zh();
            }
            return home_name_zht;
        }

        public void setHome_name_zht(String home_name_zht) {
            this.home_name_zht = home_name_zht;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        /**
         * home_team_zh and away_team_zh are separate from home_name_zh and away_name_zh; the
         * fallback getters above read only the _name_ fields, never these two.
         */
        private String home_team_zh;
        private String away_team_zh;
        /**
         * A raw int with no constants or range checks here; an unset state reads as 0, the same as
         * an explicit 0.
         */
        private int state;              //比赛状态
        /**
         * Football running score; the basketball section below keeps its own home_total_score and
         * away_total_score, and nothing here links the two.
         */
        private int home_score;         //主队得分
        private int away_score;         //客队得分
        //足球图标数据
        private int home_red;           //红牌
        private int away_red;           //红牌
        private int home_hit_rate;
        private int away_hit_rate;
        private int home_corner;           //角球
        private int away_corner;           //角球
        private int home_yellow;            //黄牌
        private int away_yellow;           //黄牌
        /**
         * Unlike the neighbouring counters, home_sec_num and away_sec_num are Strings, so they
         * pass through without any numeric parsing.
         */
        private String home_sec_num;
        private String away_sec_num;
        private int home_foul;            //犯规
        private int away_foul;            //犯规
        private int home_threemin_hit;
        private int away_threemin_hit;
        /**
         * Kept as a String and never parsed here, so interpreting its format is left to whoever
         * reads the value.
         */
        private String on_time;
        /**
         * Held as an int, so only whole values fit; nothing checks that the home and away values
         * add up to any total.
         */
        private int home_ball_control;        //控球
        private int away_ball_control;        //控球
        private int home_deflection;           //射偏
        private int away_deflection;           //射偏
        private int home_attack;            //进攻
        private int away_attack;        //进攻
        private int home_punishball_hit;        //点球
        private int away_punishball_hit;        //点球
        private int home_danger;        //危险进攻
        private int away_danger;        //危险进攻
        private int home_shoot_positive;  //射正
        private int away_shoot_positive;  //射正
        /**
         * tlive and even share the TLiveData element type, so both lists carry the same fields;
         * each stays null until set, and no getter substitutes an empty list.
         */
        private List<TLiveData> tlive;

        //事件
        private List<TLiveData> even;

        //篮球图标数据
        private int home_one_score;
        private int away_one_score;

        /**
         * Exactly three overtime periods per side can be held, each in its own fixed field.
         */
        private int home_overtime_one_score;
        private int away_overtime_one_score;
        private int home_overtime_two_score;
        private int away_overtime_two_score;
        private int home_overtime_three_score;
        private int away_overtime_three_score;
        private int home_four_score;

        /**
         * Period and total scores are stored independently per side; no code here derives one from
         * another, so home_total_score need not equal the sum of the period fields.
         */
        private int away_total_score;
        private int away_two_score;
        private int away_three_score;


        private int home_total_score;
        private int home_two_score;
        private int home_three_score;
        private int away_four_score;
        /**
         * home_two_points and away_two_points are distinct from home_two_score and away_two_score;
         * each pair has its own accessors and is set separately.
         */
        private int home_two_points;
        private int away_two_points;

        public int getHome_one_score() {
            return home_one_score;
        }

        public void setHome_one_score(int home_one_score) {
            this.home_one_score = home_one_score;
        }

        public int getAway_one_score() {
            return away_one_score;
        }

        public void setAway_one_score(int away_one_score) {
            this.away_one_score = away_one_score;
        }

        public int getHome_three_score() {
            return home_three_score;
        }

        public void setHome_three_score(int home_three_score) {
            this.home_three_score = home_three_score;
        }

        public int getAway_three_score() {
            return away_three_score;
        }

        public void setAway_three_score(int away_three_score) {
            this.away_three_score = away_three_score;
        }

        public int getHome_overtime_one_score() {
            return home_overtime_one_score;
        }

        public void setHome_overtime_one_score(int home_overtime_one_score) {
            this.home_overtime_one_score = home_overtime_one_score;
        }

        public int getAway_overtime_one_score() {
            return away_overtime_one_score;
        }

        public void setAway_overtime_one_score(int away_overtime_one_score) {
            this.away_overtime_one_score = away_overtime_one_score;
        }

        public int getHome_two_score() {
            return home_two_score;
        }

        public void setHome_two_score(int home_two_score) {
            this.home_two_score = home_two_score;
        }

        public int getAway_two_score() {
            return away_two_score;
        }

        public void setAway_two_score(int away_two_score) {
            this.away_two_score = away_two_score;
        }

        public int getHome_four_score() {
            return home_four_score;
        }

        public void setHome_four_score(int home_four_score) {
            this.home_four_score = home_four_score;
        }

        public int getAway_four_score() {
            return away_four_score;
        }

        public void setAway_four_score(int away_four_score) {
            this.away_four_score = away_four_score;
        }

        public int getHome_overtime_two_score() {
            return home_overtime_two_score;
        }

        public void setHome_overtime_two_score(int home_overtime_two_score) {
            this.home_overtime_two_score = home_overtime_two_score;
        }

        public int getAway_overtime_two_score() {
            return away_overtime_two_score;
        }

        public void setAway_overtime_two_score(int away_overtime_two_score) {
            this.away_overtime_two_score = away_overtime_two_score;
        }

        public int getHome_overtime_three_score() {
            return home_overtime_three_score;
        }

        public void setHome_overtime_three_score(int home_overtime_three_score) {
            this.home_overtime_three_score = home_overtime_three_score;
        }

        public int getAway_overtime_three_score() {
            return away_overtime_three_score;
        }

        public void setAway_overtime_three_score(int away_overtime_three_score) {
            this.away_overtime_three_score = away_overtime_three_score;
        }

        public int getHome_total_score() {
            return home_total_score;
        }

        public void setHome_total_score(int home_total_score) {
            this.home_total_score = home_total_score;
        }

        public int getAway_total_score() {
            return away_total_score;
        }

        public void setAway_total_score(int away_total_score) {
            this.away_total_score = away_total_score;
        }

        public int getHome_two_points() {
            return home_two_points;
        }

        public void setHome_two_points(int home_two_points) {
            this.home_two_points = home_two_points;
        }

        public int getAway_two_points() {
            return away_two_points;
        }

        public void setAway_two_points(int away_two_points) {
            this.away_two_points = away_two_points;
        }

        public int getHome_shoot_positive() {
            return home_shoot_positive;
        }

        public void setHome_shoot_positive(int home_shoot_positive) {
            this.home_shoot_positive = home_shoot_positive;
        }

        public int getAway_shoot_positive() {
            return away_shoot_positive;
        }

        public void setAway_shoot_positive(int away_shoot_positive) {
            this.away_shoot_positive = away_shoot_positive;
        }

        public int getHome_danger() {
            return home_danger;
        }

        public void setHome_danger(int home_danger) {
            this.home_danger = home_danger;
        }

        public int getAway_danger() {
            return away_danger;
        }

        public void setAway_danger(int away_danger) {
            this.away_danger = away_danger;
        }

        /**
         * Returns the stored list reference itself, so changes a caller makes to it are seen by
         * every other holder of this object.
         */
        public List<TLiveData> getEven() {
            return even;
        }

        public void setEven(List<TLiveData> even) {
            this.even = even;
        }

        public int getHome_punishball_hit() {
            return home_punishball_hit;
        }

        public void setHome_punishball_hit(int home_punishball_hit) {
            this.home_punishball_hit = home_punishball_hit;
        }

        public int getAway_punishball_hit() {
            return away_punishball_hit;
        }

        public void setAway_punishball_hit(int away_punishball_hit) {
            this.away_punishball_hit = away_punishball_hit;
        }

        public int getHome_attack() {
            return home_attack;
        }

        public void setHome_attack(int home_attack) {
            this.home_attack = home_attack;
        }

        public int getAway_attack() {
            return away_attack;
        }

        public void setAway_attack(int away_attack) {
            this.away_attack = away_attack;
        }

        public int getHome_deflection() {
            return home_deflection;
        }

        public void setHome_deflection(int home_deflection) {
            this.home_deflection = home_deflection;
        }

        public int getAway_deflection() {
            return away_deflection;
        }

        public void setAway_deflection(int away_deflection) {
            this.away_deflection = away_deflection;
        }

        public int getHome_ball_control() {
            return home_ball_control;
        }

        public void setHome_ball_control(int home_ball_control) {
            this.home_ball_control = home_ball_control;
        }

        public int getAway_ball_control() {
            return away_ball_control;
        }

        public void setAway_ball_control(int away_ball_control) {
            this.away_ball_control = away_ball_control;
        }


        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public int getHome_team_id() {
            return home_team_id;
        }

        public void setHome_team_id(int home_team_id) {
            this.home_team_id = home_team_id;
        }

        public int getAway_team_id() {
            return away_team_id;
        }

        public void setAway_team_id(int away_team_id) {
            this.away_team_id = away_team_id;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }

        public int getLeague_id() {
            return league_id;
        }

        public void setLeague_id(int league_id) {
            this.league_id = league_id;
        }

        public int getHome_red() {
            return home_red;
        }

        public void setHome_red(int home_red) {
            this.home_red = home_red;
        }

        public int getAway_red() {
            return away_red;
        }

        public void setAway_red(int away_red) {
            this.away_red = away_red;
        }

        public int getHome_hit_rate() {
            return home_hit_rate;
        }

        public void setHome_hit_rate(int home_hit_rate) {
            this.home_hit_rate = home_hit_rate;
        }

        public int getAway_hit_rate() {
            return away_hit_rate;
        }

        public void setAway_hit_rate(int away_hit_rate) {
            this.away_hit_rate = away_hit_rate;
        }

        public int getHome_corner() {
            return home_corner;
        }

        public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
        }

        public int getAway_corner() {
            return away_corner;
        }

        public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        public String getHome_sec_num() {
            return home_sec_num;
        }

        public void setHome_sec_num(String home_sec_num) {
            this.home_sec_num = home_sec_num;
        }

        public String getAway_sec_num() {
            return away_sec_num;
        }

        public void setAway_sec_num(String away_sec_num) {
            this.away_sec_num = away_sec_num;
        }

        public int getHome_foul() {
            return home_foul;
        }

        public void setHome_foul(int home_foul) {
            this.home_foul = home_foul;
        }

        public int getAway_foul() {
            return away_foul;
        }

        public void setAway_foul(int away_foul) {
            this.away_foul = away_foul;
        }

        public int getHome_threemin_hit() {
            return home_threemin_hit;
        }

        public void setHome_threemin_hit(int home_threemin_hit) {
            this.home_threemin_hit = home_threemin_hit;
        }

        public int getAway_threemin_hit() {
            return away_threemin_hit;
        }

        public void setAway_threemin_hit(int away_threemin_hit) {
            this.away_threemin_hit = away_threemin_hit;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public List<TLiveData> getTlive() {
            return tlive;
        }

        public void setTlive(List<TLiveData> tlive) {
            this.tlive = tlive;
        }
    }

    /**
     * One entry of the tlive or even list: its own score pair, ids, text fields and several int
     * flags. Every field defaults to 0, 0.0f or null when never set, and no accessor transforms
     * its value.
     */
    public static class TLiveData {
        /**
         * This score pair is separate from FootDataBase's home_score and away_score; this code
         * never keeps the two in sync.
         */
        private int home_score;
        private int away_score;
        private int id;
        /**
         * id and event_id are both plain ints with no relation enforced between them.
         */
        private int event_id;       //事件ID
        private String time;        //时间
        private String content;     //内容
        private String player;      //球员
        private String text;
        private int text_team_id;
        /**
         * A float, so values such as 1.5 can sit between 1 and 2; nothing here sorts the lists by
         * it.
         */
        private float sort;         //排序
        private int state;
        private int num;
        private int status;
        /**
         * An int rather than a boolean, so values other than 0 and 1 can be stored; an unset value
         * reads as 0.
         */
        private int is_home;
        private int kind;
        /**
         * delete is not a Java keyword, so this field name compiles as written.
         */
        private int delete;
        /**
         * last_time and created_at are Strings with no parsing or date handling in this class.
         */
        private String last_time;
        private String created_at;  //数据创建时间
        /**
         * Per-entry tournament_id, of the same long type as FootDataBase.tournament_id.
         */
        private long tournament_id;

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getEvent_id() {
            return event_id;
        }

        public void setEvent_id(int event_id) {
            this.event_id = event_id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getText_team_id() {
            return text_team_id;
        }

        public void setText_team_id(int text_team_id) {
            this.text_team_id = text_team_id;
        }

        public float getSort() {
            return sort;
        }

        public void setSort(float sort) {
            this.sort = sort;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getIs_home() {
            return is_home;
        }

        public void setIs_home(int is_home) {
            this.is_home = is_home;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getLast_time() {
            return last_time;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
