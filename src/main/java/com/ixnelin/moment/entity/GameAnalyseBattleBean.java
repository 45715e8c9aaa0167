/*
 * Pairs a base summary object with a list of per-match GameAnalyseBattleListBean rows. setList
 * stores the caller's list reference, so later changes to that list show through getList.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class GameAnalyseBattleBean {
    private GameAnalyseBattleBaseBean base;
    private List<GameAnalyseBattleListBean> list;

    public GameAnalyseBattleBaseBean getBase() {
        return this.base;
    }

    public List<GameAnalyseBattleListBean> getList() {
        return this.list;
    }

    public void setBase(GameAnalyseBattleBaseBean base) {
        this.base = base;
    }

    public void setList(List<GameAnalyseBattleListBean> list) {
        this.list = list;
    }
}
