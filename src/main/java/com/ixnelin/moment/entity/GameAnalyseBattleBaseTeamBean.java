/*
 * Holds one team's summary figures as plain values: counts, averages and ratios, plus the team's
 * name and logo. Most figures are kept as String, so callers must parse them before doing
 * arithmetic or formatting. Only fail_count, num and success_count are int. Each getter returns
 * the field as last set, and each setter stores its argument unchanged with no checks. Values can
 * therefore be filled in any order, and null or empty strings pass straight through.
 */
package com.ixnelin.moment.entity;

/**
 * Field and accessor names keep their snake_case spelling as they stand, so any mapping keyed by
 * field or accessor name ties each one to a key spelled the same way. Renaming a field or accessor
 * breaks that match.
 */
public class GameAnalyseBattleBaseTeamBean {
    /**
     * assist_count, death_count and kill_count are strings even though they hold counts, unlike
     * fail_count and success_count. A value such as "12" must be parsed before summing, and the
     * field is null if it was never set.
     */
    private String assist_count;
    private String death_count;
    /**
     * As an int, fail_count reads 0 when never set, which cannot be told apart from a real zero;
     * the same holds for num and success_count.
     */
    private int fail_count;
    /**
     * The ratio fields are free text. Nothing here checks their format or range, and whatever
     * string is set is returned as is.
     */
    private String first_big_dragon_ratio;
    private String first_blood_ratio;
    private String first_dominates_ratio;
    private String first_small_dragon_ratio;
    private String first_tower_ratio;
    private String first_tyrants_ratio;
    private String five_kills_ratio;
    /**
     * Unlike GameAnalyseHistoryBaseBean, which has only is_twentysix_ratio, this class also holds
     * is_thirtyeight_ratio, so code copying between the two cannot map every field.
     */
    private String is_thirtyeight_ratio;
    private String is_twentysix_ratio;
    /**
     * kda is a single string. No relation to the kill, death or assist counts is computed or
     * enforced here, so it can disagree with them.
     */
    private String kda;
    private String kill_count;
    private String last_hits_average;
    private String money_average;
    /**
     * num is stored as given; nothing ties it to success_count plus fail_count, so 3 wins and 2
     * losses with num set to 4 are kept unchanged.
     */
    private int num;
    private String one_pistol_ratio;
    private String sixteen_pistol_ratio;
    private int success_count;
    /**
     * success_ratio is set on its own and is never derived from success_count and num.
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

    public String getIs_thirtyeight_ratio() {
        return this.is_thirtyeight_ratio;
    }

    public String getIs_twentysix_ratio() {
        return this.is_twentysix_ratio;
    }

    public String getKda() {
        return this.kda;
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
     * Setters do no validation or trimming. Passing null clears the value, and the next getter
     * returns that null.
     */
    public void setAssist_count(String assist_count) {
        this.assist_count = assist_count;
    }

    public void setDeath_count(String death_count) {
        this.death_count = death_count;
    }

    /**
     * fail_count accepts any int, negatives included, since no range check is made.
     */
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

    public void setIs_thirtyeight_ratio(String is_thirtyeight_ratio) {
        this.is_thirtyeight_ratio = is_thirtyeight_ratio;
    }

    public void setIs_twentysix_ratio(String is_twentysix_ratio) {
        this.is_twentysix_ratio = is_twentysix_ratio;
    }

    public void setKda(String kda) {
        this.kda = kda;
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
