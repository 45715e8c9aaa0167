/*
 * Extends BaseResData with one data field holding a GameAnalyseHistoryBean, which is null until
 * setData stores it.
 */
package com.ixnelin.moment.entity;

public class GameAnalyseHistoryData extends BaseResData {
    private GameAnalyseHistoryBean data;

    public GameAnalyseHistoryBean getData() {
        return this.data;
    }

    public void setData(GameAnalyseHistoryBean data) {
        this.data = data;
    }
}
