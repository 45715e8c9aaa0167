/*
 * Wraps a reply whose data holds three separate lists of BallOddSData: asia, bs and eu. Each list
 * is stored as given and may be null on its own when the reply leaves it out. Nothing here merges
 * or aligns the lists, so their lengths need not match.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class OddsData extends BaseResData {
    private OddsEntity data;

    public OddsEntity getData() {
        return data;
    }

    public void setData(OddsEntity data) {
        this.data = data;
    }

    public static class OddsEntity {
        private List<BallOddSData> asia;
        private List<BallOddSData> bs;
        private List<BallOddSData> eu;

        public List<BallOddSData> getAsia() {
            return asia;
        }

        public List<BallOddSData> getBs() {
            return bs;
        }

        public List<BallOddSData> getEu() {
            return eu;
        }

        public void setAsia(List<BallOddSData> asia) {
            this.asia = asia;
        }

        public void setBs(List<BallOddSData> bs) {
            this.bs = bs;
        }

        public void setEu(List<BallOddSData> eu) {
            this.eu = eu;
        }
    }
}
