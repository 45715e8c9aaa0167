/*
 * Groups three BallOddSData references under the names asia, bs and eu; unlike the response
 * wrappers it extends no base class, and each field is null until set.
 */
package com.ixnelin.moment.entity;

public class SocketOddsData {

    private BallOddSData asia;
    private BallOddSData bs;
    private BallOddSData eu;

    public BallOddSData getAsia() {
        return asia;
    }

    public BallOddSData getBs() {
        return bs;
    }

    public BallOddSData getEu() {
        return eu;
    }

    public void setAsia(BallOddSData asia) {
        this.asia = asia;
    }

    public void setBs(BallOddSData bs) {
        this.bs = bs;
    }

    public void setEu(BallOddSData eu) {
        this.eu = eu;
    }
}
