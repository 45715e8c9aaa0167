/*
 * Carries one match's score update: an id, home and away scores, a numeric state, an on_time
 * string and a match type, each with a plain getter and setter and no other logic. The int fields
 * stay 0 when never set.
 */
package com.ixnelin.moment.entity.socket;

public class SocketScoreBean {
    private String match_id;
    private int home_score;
    /**
     * Stored as a raw int; nothing in this class gives its values a meaning.
     */
    private int state;
    private String on_time;
    private String match_type;
    private int away_score;

    public int getAway_score() {
        return away_score;
    }

    public int getHome_score() {
        return home_score;
    }

    public String getMatch_id() {
        return match_id;
    }

    public String getMatch_type() {
        return match_type;
    }

    public String getOn_time() {
        return on_time;
    }

    public int getState() {
        return state;
    }

    public void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public void setMatch_type(String match_type) {
        this.match_type = match_type;
    }

    public void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public void setState(int state) {
        this.state = state;
    }
}
