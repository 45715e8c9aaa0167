/*
 * Wraps a reply whose data pairs a company list with an odds list, both of BallOddSData. The two
 * lists are stored as given, and nothing here checks that they line up by index or length.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class OddsDetailsData extends BaseResData {

    private OddsDetailsEntity data;

    public OddsDetailsEntity getData() {
        return data;
    }

    public void setData(OddsDetailsEntity data) {
        this.data = data;
    }

    public static class OddsDetailsEntity {

        private List<BallOddSData> company;//公司
        private List<BallOddSData> data;//赔率

        public List<BallOddSData> getCompany() {
            return company;
        }

        public List<BallOddSData> getData() {
            return data;
        }

        public void setCompany(List<BallOddSData> company) {
            this.company = company;
        }

        public void setData(List<BallOddSData> data) {
            this.data = data;
        }

    }
}
