/*
 * Holds one row with home and away names and logos, company fields, and handicap and score values
 * in plain, init_ and now_ forms. All handicap and score values are String, so numeric use needs
 * parsing, while change_time, company_id, cover and game_count are int. Accessors store and return
 * values unchanged, with no checks and no derived values.
 */
package com.ixnelin.moment.entity;

public class GameIndexDetailBean {
    private String away_logo;
    private String away_name;
    /**
     * change_time is an int, so an unset value reads 0, and values beyond the int range cannot be
     * held.
     */
    private int change_time;
    /**
     * company, company_name and the int company_id are separate fields, and none is checked
     * against the others.
     */
    private String company;
    private int company_id;
    private String company_name;
    /**
     * cover is an int with no constants or range defined here, and it reads 0 when unset.
     */
    private int cover;
    /**
     * game_count is stored as given and is not tied to any other field.
     */
    private int game_count;
    /**
     * handicap, init_handicap and now_handicap are three independent strings. None is computed
     * from another, so an init_ value stays as set even when the now_ value changes.
     */
    private String handicap;
    private String home_logo;
    private String home_name;
    private String init_handicap;
    /**
     * init_score and now_score, like init_small_score and now_small_score, sit beside score and
     * small_score with no link between them.
     */
    private String init_score;
    private String init_small_score;
    private String now_handicap;
    private String now_score;
    private String now_small_score;
    private String score;
    private String small_score;
    /**
     * type is free text, with no check against a fixed set of values.
     */
    private String type;

    public String getAway_logo() {
        return this.away_logo;
    }

    public String getAway_name() {
        return this.away_name;
    }

    public int getChange_time() {
        return this.change_time;
    }

    public String getCompany() {
        return this.company;
    }

    public int getCompany_id() {
        return this.company_id;
    }

    public String getCompany_name() {
        return this.company_name;
    }

    public int getCover() {
        return this.cover;
    }

    public int getGame_count() {
        return this.game_count;
    }

    public String getHandicap() {
        return this.handicap;
    }

    public String getHome_logo() {
        return this.home_logo;
    }

    public String getHome_name() {
        return this.home_name;
    }

    public String getInit_handicap() {
        return this.init_handicap;
    }

    public String getInit_score() {
        return this.init_score;
    }

    public String getInit_small_score() {
        return this.init_small_score;
    }

    public String getNow_handicap() {
        return this.now_handicap;
    }

    public String getNow_score() {
        return this.now_score;
    }

    public String getNow_small_score() {
        return this.now_small_score;
    }

    public String getScore() {
        return this.score;
    }

    public String getSmall_score() {
        return this.small_score;
    }

    public String getType() {
        return this.type;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public void setAway_name(String away_name) {
        this.away_name = away_name;
    }

    public void setChange_time(int change_time) {
        this.change_time = change_time;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public void setGame_count(int game_count) {
        this.game_count = game_count;
    }

    /**
     * Setters assign directly, and passing null clears a field.
     */
    public void setHandicap(String handicap) {
        this.handicap = handicap;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public void setInit_handicap(String init_handicap) {
        this.init_handicap = init_handicap;
    }

    public void setInit_score(String init_score) {
        this.init_score = init_score;
    }

    public void setInit_small_score(String init_small_score) {
        this.init_small_score = init_small_score;
    }

    public void setNow_handicap(String now_handicap) {
        this.now_handicap = now_handicap;
    }

    public void setNow_score(String now_score) {
        this.now_score = now_score;
    }

    public void setNow_small_score(String now_small_score) {
        this.now_small_score = now_small_score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSmall_score(String small_score) {
        this.small_score = small_score;
    }

    public void setType(String type) {
        this.type = type;
    }
}
