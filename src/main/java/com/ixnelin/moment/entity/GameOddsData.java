/*
 * Extends BaseResData with a data list of GameIndexDetailBean rows. setData keeps the given list
 * reference, and getData returns null until it is set.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class GameOddsData extends BaseResData {
    private List<GameIndexDetailBean> data;

    public List<GameIndexDetailBean> getData() {
        return this.data;
    }

    public void setData(List<GameIndexDetailBean> data) {
        this.data = data;
    }
}
