/*
 * Pairs a GameAnalyseHistoryBaseBean summary with its per-match GameAnalyseBattleListBean rows.
 * setList keeps the given list reference rather than a copy, so changes to that list show through
 * getList.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class GameAnalyseHistoryDetailBean {
    private GameAnalyseHistoryBaseBean base;
    private List<GameAnalyseBattleListBean> list;

    public GameAnalyseHistoryBaseBean getBase() {
        return this.base;
    }

    public List<GameAnalyseBattleListBean> getList() {
        return this.list;
    }

    public void setBase(GameAnalyseHistoryBaseBean base) {
        this.base = base;
    }

    public void setList(List<GameAnalyseBattleListBean> list) {
        this.list = list;
    }
}
