/*
 * Holds the home and away halves of a history result, each a GameAnalyseHistoryDetailBean. Either
 * half stays null until its setter is called, so readers must check both.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseHistoryBean {
    private GameAnalyseHistoryDetailBean away;
    private GameAnalyseHistoryDetailBean home;

    public GameAnalyseHistoryDetailBean getAway() {
        return this.away;
    }

    public GameAnalyseHistoryDetailBean getHome() {
        return this.home;
    }

    public void setAway(GameAnalyseHistoryDetailBean away) {
        this.away = away;
    }

    public void setHome(GameAnalyseHistoryDetailBean home) {
        this.home = home;
    }
}
