/*
 * Extends BaseResData with a single data field holding a GameAnalyseBattleBean, which is null
 * until setData is called.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseData extends BaseResData {
    private GameAnalyseBattleBean data;

    public GameAnalyseBattleBean getData() {
        return this.data;
    }

    public void setData(GameAnalyseBattleBean data) {
        this.data = data;
    }
}
