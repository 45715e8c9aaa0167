/*
 * Holds one team's summary figures for the history view (counts, averages, ratios, name and logo)
 * and serves as the base of a GameAnalyseHistoryDetailBean. Most figures are String and need
 * parsing by callers, while fail, fail_count, num, success and success_count are int. Its fields
 * overlap GameAnalyseBattleBaseTeamBean, but it is a separate class. It adds duration_average,
 * kill_average, fail and success, and has no is_thirtyeight_ratio, so shared code cannot treat one
 * as the other. Accessors store and return values unchanged.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseHistoryBaseBean {
    private String assist_count;
    private String death_count;
    /**
     * duration_average is a String, while the per-match rows in GameAnalyseBattleListBean hold
     * duration as a long, so moving between them takes a parse.
     */
    private String duration_average;
    /**
     * fail and fail_count are independent ints, as are success and success_count. Neither is
     * computed from the other, so each must be set on its own, and an unset one reads 0.
     */
    private int fail;
    private int fail_count;
    /**
     * Ratio strings are stored without format or range checks, and null or empty values come back
     * exactly as set.
     */
    private String first_big_dragon_ratio;
    private String first_blood_ratio;
    private String first_dominates_ratio;
    private String first_small_dragon_ratio;
    private String first_tower_ratio;
    private String first_tyrants_ratio;
    private String five_kills_ratio;
    /**
     * Only is_twentysix_ratio exists here; there is no is_thirtyeight_ratio field as in
     * GameAnalyseBattleBaseTeamBean.
     */
    private String is_twentysix_ratio;
    private String kda;
    /**
     * kill_average and kill_count are both strings set on their own, and nothing checks that the
     * average equals count divided by num. For example, "30" kills over num 3 with a kill_average
     * of "12" is stored unchanged.
     */
    private String kill_average;
    private String kill_count;
    private String last_hits_average;
    private String money_average;
    /**
     * num defaults to 0 when unset, so a caller dividing a parsed count by num must handle zero,
     * which throws in int division.
     */
    private int num;
    private String one_pistol_ratio;
    private String sixteen_pistol_ratio;
    private int success;
    private int success_count;
    /**
     * success_ratio is not derived from success_count and num; all three are set independently.
     */
    private String success_ratio;
    private String team_logo;
    private String team_name;
    private String ten_kills_ratio;

    public String getAssist_count() {
        return this.assist_count;
    }

    public String getDeath_count() {
        return this.death_count;
    }

    public String getDuration_average() {
        return this.duration_average;
    }

    public int getFail() {
        return this.fail;
    }

    public int getFail_count() {
        return this.fail_count;
    }

    public String getFirst_big_dragon_ratio() {
        return this.first_big_dragon_ratio;
    }

    public String getFirst_blood_ratio() {
        return this.first_blood_ratio;
    }

    public String getFirst_dominates_ratio() {
        return this.first_dominates_ratio;
    }

    public String getFirst_small_dragon_ratio() {
        return this.first_small_dragon_ratio;
    }

    public String getFirst_tower_ratio() {
        return this.first_tower_ratio;
    }

    public String getFirst_tyrants_ratio() {
        return this.first_tyrants_ratio;
    }

    public String getFive_kills_ratio() {
        return this.five_kills_ratio;
    }

    public String getIs_twentysix_ratio() {
        return this.is_twentysix_ratio;
    }

    public String getKda() {
        return this.kda;
    }

    public String getKill_average() {
        return this.kill_average;
    }

    public String getKill_count() {
        return this.kill_count;
    }

    public String getLast_hits_average() {
        return this.last_hits_average;
    }

    public String getMoney_average() {
        return this.money_average;
    }

    public int getNum() {
        return this.num;
    }

    public String getOne_pistol_ratio() {
        return this.one_pistol_ratio;
    }

    public String getSixteen_pistol_ratio() {
        return this.sixteen_pistol_ratio;
    }

    public int getSuccess() {
        return this.success;
    }

    public int getSuccess_count() {
        return this.success_count;
    }

    public String getSuccess_ratio() {
        return this.success_ratio;
    }

    public String getTeam_logo() {
        return this.team_logo;
    }

    public String getTeam_name() {
        return this.team_name;
    }

    public String getTen_kills_ratio() {
        return this.ten_kills_ratio;
    }

    /**
     * Setters do no validation, the last call wins, and every String field accepts null.
     */
    public void setAssist_count(String assist_count) {
        this.assist_count = assist_count;
    }

    public void setDeath_count(String death_count) {
        this.death_count = death_count;
    }

    public void setDuration_average(String duration_average) {
        this.duration_average = duration_average;
    }

    /**
     * fail accepts any int, negatives included.
     */
    public void setFail(int fail) {
        this.fail = fail;
    }

    public void setFail_count(int fail_count) {
        this.fail_count = fail_count;
    }

    public void setFirst_big_dragon_ratio(String first_big_dragon_ratio) {
        this.first_big_dragon_ratio = first_big_dragon_ratio;
    }

    public void setFirst_blood_ratio(String first_blood_ratio) {
        this.first_blood_ratio = first_blood_ratio;
    }

    public void setFirst_dominates_ratio(String first_dominates_ratio) {
        this.first_dominates_ratio = first_dominates_ratio;
    }

    public void setFirst_small_dragon_ratio(String first_small_dragon_ratio) {
        this.first_small_dragon_ratio = first_small_dragon_ratio;
    }

    public void setFirst_tower_ratio(String first_tower_ratio) {
        this.first_tower_ratio = first_tower_ratio;
    }

    public void setFirst_tyrants_ratio(String first_tyrants_ratio) {
        this.first_tyrants_ratio = first_tyrants_ratio;
    }

    public void setFive_kills_ratio(String five_kills_ratio) {
        this.five_kills_ratio = five_kills_ratio;
    }

    public void setIs_twentysix_ratio(String is_twentysix_ratio) {
        this.is_twentysix_ratio = is_twentysix_ratio;
    }

    public void setKda(String kda) {
        this.kda = kda;
    }

    public void setKill_average(String kill_average) {
        this.kill_average = kill_average;
    }

    public void setKill_count(String kill_count) {
        this.kill_count = kill_count;
    }

    public void setLast_hits_average(String last_hits_average) {
        this.last_hits_average = last_hits_average;
    }

    public void setMoney_average(String money_average) {
        this.money_average = money_average;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOne_pistol_ratio(String one_pistol_ratio) {
        this.one_pistol_ratio = one_pistol_ratio;
    }

    public void setSixteen_pistol_ratio(String sixteen_pistol_ratio) {
        this.sixteen_pistol_ratio = sixteen_pistol_ratio;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setSuccess_count(int success_count) {
        this.success_count = success_count;
    }

    public void setSuccess_ratio(String success_ratio) {
        this.success_ratio = success_ratio;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public void setTen_kills_ratio(String ten_kills_ratio) {
        this.ten_kills_ratio = ten_kills_ratio;
    }
}
