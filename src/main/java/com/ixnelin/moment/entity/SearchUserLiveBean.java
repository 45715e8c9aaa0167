/*
 * Plain mutable holder of String values with a getter and setter per exposed field; nothing is
 * parsed, checked or derived, and unset fields stay null.
 */
package com.ixnelin.moment.entity;

public class SearchUserLiveBean {

    private String tournament_id;
    private String tournament_type;
    private String url;
    private String state;

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getTournament_type() {
        return tournament_type;
    }

    public void setTournament_type(String tournament_type) {
        this.tournament_type = tournament_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
