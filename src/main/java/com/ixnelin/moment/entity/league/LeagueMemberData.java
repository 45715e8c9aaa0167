/*
 * Holds one player's statistics row for a league season: identity fields for the player, team,
 * league and season, a set of int counters such as goals, shots and passes, and two String fields,
 * rank and value. It extends BaseTitleData, as LeagueData.LeagueEntity does, and
 * LeagueMemberOutData carries a list of these rows. Every accessor stores or returns its field
 * unchanged, so no statistic is derived from another here.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseTitleData;

public class LeagueMemberData  extends BaseTitleData {

    /**
     * Each int counter reads 0 when never set, which cannot be told apart from a real zero.
     */
    private int assist;
    private int clearance;
    private int fouls;
    private int goals;
    /**
     * A row id, separate from player_id and team_id.
     */
    private int id;
    private int interception;
    private int key_pass;
    /**
     * A primitive int here, while LeagueEntity.league_id is a boxed Long, so this field cannot be
     * null and cannot hold values above Integer.MAX_VALUE.
     */
    private int league_id;
    private String league_name_short;
    private int offsides;
    /**
     * pass_suc and total_pass are separate counts and no ratio is stored, so a success rate must
     * be worked out by the reader, e.g. 45 of 60 is 75%.
     */
    private int pass_suc;
    private int penalty_goals;
    private int player_id;
    private String player_logo;
    private String player_name;
    /**
     * A String rather than an int, unlike LeagueEntity.ranking, so comparing two ranks directly
     * compares text: "10" sorts before "9".
     */
    private String rank;
    private int red;
    private String season;
    private int shots;
    /**
     * Stored as its own count; nothing here enforces that it stays at or below shots.
     */
    private int shots_target;
    /**
     * An int here but a String in LeagueData.LeagueEntity, so matching a player row to a standings
     * row needs a conversion.
     */
    private int team_id;
    private String team_logo;
    private String team_name;
    private int total_pass;
    /**
     * Untyped text; nothing here parses it into a number.
     */
    private String value;

    public int getAssist() {
        return assist;
    }

    public int getClearance() {
        return clearance;
    }

    public int getFouls() {
        return fouls;
    }

    public int getGoals() {
        return goals;
    }

    public int getId() {
        return id;
    }

    public int getInterception() {
        return interception;
    }

    public int getKey_pass() {
        return key_pass;
    }

    public int getLeague_id() {
        return league_id;
    }

    public String getLeague_name_short() {
        return league_name_short;
    }

    public int getOffsides() {
        return offsides;
    }

    public int getPass_suc() {
        return pass_suc;
    }

    public int getPenalty_goals() {
        return penalty_goals;
    }

    public int getPlayer_id() {
        return player_id;
    }

    public String getPlayer_logo() {
        return player_logo;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public String getRank() {
        return rank;
    }

    public int getRed() {
        return red;
    }

    public String getSeason() {
        return season;
    }

    public int getShots() {
        return shots;
    }

    public int getShots_target() {
        return shots_target;
    }

    public int getTeam_id() {
        return team_id;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public String getTeam_name() {
        return team_name;
    }

    public int getTotal_pass() {
        return total_pass;
    }

    public String getValue() {
        return value;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }

    public void setClearance(int clearance) {
        this.clearance = clearance;
    }

    public void setFouls(int fouls) {
        this.fouls = fouls;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterception(int interception) {
        this.interception = interception;
    }

    public void setKey_pass(int key_pass) {
        this.key_pass = key_pass;
    }

    public void setLeague_id(int league_id) {
        this.league_id = league_id;
    }

    public void setLeague_name_short(String league_name_short) {
        this.league_name_short = league_name_short;
    }

    public void setOffsides(int offsides) {
        this.offsides = offsides;
    }

    public void setPass_suc(int pass_suc) {
        this.pass_suc = pass_suc;
    }

    public void setPenalty_goals(int penalty_goals) {
        this.penalty_goals = penalty_goals;
    }

    public void setPlayer_id(int player_id) {
        this.player_id = player_id;
    }

    public void setPlayer_logo(String player_logo) {
        this.player_logo = player_logo;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setShots(int shots) {
        this.shots = shots;
    }

    public void setShots_target(int shots_target) {
        this.shots_target = shots_target;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public void setTotal_pass(int total_pass) {
        this.total_pass = total_pass;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
