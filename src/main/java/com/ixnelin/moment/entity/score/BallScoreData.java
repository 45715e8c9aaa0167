/*
 * Wraps a BaseResData response whose data payload is a list of BallEntity match records.
 */
package com.ixnelin.moment.entity.score;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class BallScoreData extends BaseResData {

    private List<BallEntity> data;

    public List<BallEntity> getData() {
        return data;
    }

    public void setData(List<BallEntity> data) {
        this.data = data;
    }
}
