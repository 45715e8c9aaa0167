/*
 * Pairs two GameAnalyseBattleBaseTeamBean values, one under home and one under away, with plain
 * accessors; both stay null until set.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseBattleBaseBean {
    private GameAnalyseBattleBaseTeamBean home;
    private GameAnalyseBattleBaseTeamBean away;

    public GameAnalyseBattleBaseTeamBean getHome() {
        return home;
    }

    public void setHome(GameAnalyseBattleBaseTeamBean home) {
        this.home = home;
    }

    public GameAnalyseBattleBaseTeamBean getAway() {
        return away;
    }

    public void setAway(GameAnalyseBattleBaseTeamBean away) {
        this.away = away;
    }
}
