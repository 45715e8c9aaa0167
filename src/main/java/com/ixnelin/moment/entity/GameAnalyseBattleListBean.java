/*
 * Describes one match row: a home team and an away team, each with an id, name, logo, score and
 * kill count, alongside a team_id, a side and a set of int flag fields. The same row type is
 * listed in both GameAnalyseBattleBean and GameAnalyseHistoryDetailBean, so a change here alters
 * both shapes. Accessors store and return values unchanged, with no checks and no derived values.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseBattleListBean {
    private int assist_count;
    /**
     * away_kill and home_kill are held separately from kill_count, and nothing here links
     * kill_count to either side's figure.
     */
    private int away_kill;
    private String away_logo;
    private int away_score;
    /**
     * team_id is a field separate from home_team_id and away_team_id. Comparing it with either is
     * left to callers, and any of these ids reads 0 when unset, so two missing ids compare equal.
     */
    private int away_team_id;
    private String away_team_name;
    private int battle_id;
    private int death_count;
    /**
     * duration and start_time_int are long, unlike the other numeric fields, and no unit or
     * conversion is applied to them here.
     */
    private long duration;
    private int home_kill;
    private String home_logo;
    private int home_score;
    private int home_team_id;
    private String home_team_name;
    /**
     * The is_first_* fields are int rather than boolean, so any integer is accepted. Callers must
     * choose how to test them, and unset flags read 0.
     */
    private int is_first_big_dragon;
    private int is_first_blood;
    private int is_first_dominates;
    private int is_first_small_dragon;
    private int is_first_tower;
    private int is_first_tyrants;
    /**
     * is_five and is_five_kills are two distinct fields, as are is_ten and is_ten_kills. Each is
     * set and read on its own, and none is derived from another.
     */
    private int is_five;
    private int is_five_kills;
    private int is_ten;
    private int is_ten_kills;
    /**
     * is_win is a String, unlike the int flag fields around it. It defaults to null rather than 0,
     * so testing it needs a string comparison and a null check.
     */
    private String is_win;
    private int kill_count;
    private String league;
    private String map_name;
    private int one_pistol;
    /**
     * side is a bare int, with no constants or range check in this class.
     */
    private int side;
    private int sixteen_pistol;
    private long start_time_int;
    private int team_id;

    public int getAssist_count() {
        return this.assist_count;
    }

    public int getAway_kill() {
        return this.away_kill;
    }

    public String getAway_logo() {
        return this.away_logo;
    }

    public int getAway_score() {
        return this.away_score;
    }

    public int getAway_team_id() {
        return this.away_team_id;
    }

    public String getAway_team_name() {
        return this.away_team_name;
    }

    public int getBattle_id() {
        return this.battle_id;
    }

    public int getDeath_count() {
        return this.death_count;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getHome_kill() {
        return this.home_kill;
    }

    public String getHome_logo() {
        return this.home_logo;
    }

    public int getHome_score() {
        return this.home_score;
    }

    public int getHome_team_id() {
        return this.home_team_id;
    }

    public String getHome_team_name() {
        return this.home_team_name;
    }

    public int getIs_first_big_dragon() {
        return this.is_first_big_dragon;
    }

    public int getIs_first_blood() {
        return this.is_first_blood;
    }

    public int getIs_first_dominates() {
        return this.is_first_dominates;
    }

    public int getIs_first_small_dragon() {
        return this.is_first_small_dragon;
    }

    public int getIs_first_tower() {
        return this.is_first_tower;
    }

    public int getIs_first_tyrants() {
        return this.is_first_tyrants;
    }

    public int getIs_five() {
        return this.is_five;
    }

    public int getIs_five_kills() {
        return this.is_five_kills;
    }

    public int getIs_ten() {
        return this.is_ten;
    }

    public int getIs_ten_kills() {
        return this.is_ten_kills;
    }

    public String getIs_win() {
        return this.is_win;
    }

    public int getKill_count() {
        return this.kill_count;
    }

    public String getLeague() {
        return this.league;
    }

    public String getMap_name() {
        return this.map_name;
    }

    public int getOne_pistol() {
        return this.one_pistol;
    }

    public int getSide() {
        return this.side;
    }

    public int getSixteen_pistol() {
        return this.sixteen_pistol;
    }

    public long getStart_time_int() {
        return this.start_time_int;
    }

    public int getTeam_id() {
        return this.team_id;
    }

    /**
     * Setters assign directly, so negative scores or counts are kept as given.
     */
    public void setAssist_count(int assist_count) {
        this.assist_count = assist_count;
    }

    public void setAway_kill(int away_kill) {
        this.away_kill = away_kill;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public void setAway_team_id(int away_team_id) {
        this.away_team_id = away_team_id;
    }

    public void setAway_team_name(String away_team_name) {
        this.away_team_name = away_team_name;
    }

    public void setBattle_id(int battle_id) {
        this.battle_id = battle_id;
    }

    public void setDeath_count(int death_count) {
        this.death_count = death_count;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHome_kill(int home_kill) {
        this.home_kill = home_kill;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public void setHome_team_id(int home_team_id) {
        this.home_team_id = home_team_id;
    }

    public void setHome_team_name(String home_team_name) {
        this.home_team_name = home_team_name;
    }

    public void setIs_first_big_dragon(int is_first_big_dragon) {
        this.is_first_big_dragon = is_first_big_dragon;
    }

    public void setIs_first_blood(int is_first_blood) {
        this.is_first_blood = is_first_blood;
    }

    public void setIs_first_dominates(int is_first_dominates) {
        this.is_first_dominates = is_first_dominates;
    }

    public void setIs_first_small_dragon(int is_first_small_dragon) {
        this.is_first_small_dragon = is_first_small_dragon;
    }

    public void setIs_first_tower(int is_first_tower) {
        this.is_first_tower = is_first_tower;
    }

    public void setIs_first_tyrants(int is_first_tyrants) {
        this.is_first_tyrants = is_first_tyrants;
    }

    public void setIs_five(int is_five) {
        this.is_five = is_five;
    }

    public void setIs_five_kills(int is_five_kills) {
        this.is_five_kills = is_five_kills;
    }

    public void setIs_ten(int is_ten) {
        this.is_ten = is_ten;
    }

    public void setIs_ten_kills(int is_ten_kills) {
        this.is_ten_kills = is_ten_kills;
    }

    public void setIs_win(String is_win) {
        this.is_win = is_win;
    }

    public void setKill_count(int kill_count) {
        this.kill_count = kill_count;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setMap_name(String map_name) {
        this.map_name = map_name;
    }

    public void setOne_pistol(int one_pistol) {
        this.one_pistol = one_pistol;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setSixteen_pistol(int sixteen_pistol) {
        this.sixteen_pistol = sixteen_pistol;
    }

    public void setStart_time_int(long start_time_int) {
        this.start_time_int = start_time_int;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }
}
