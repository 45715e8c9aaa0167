/*
 * Response wrapper extending BaseResData whose data field holds a SyncRecentEntity, which in turn
 * holds one list of RecentChatBean under partners, stored and returned by reference and null until
 * set.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.entity.msg.RecentChatBean;

import java.util.List;

public class SyncRecentData  extends BaseResData {

    private SyncRecentEntity data;

    public SyncRecentEntity getData() {
        return data;
    }

    public void setData(SyncRecentEntity data) {
        this.data = data;
    }

    public static class SyncRecentEntity {
        private List<RecentChatBean> partners;

        public List<RecentChatBean> getPartners() {
            return partners;
        }

        public void setPartners(List<RecentChatBean> partners) {
            this.partners = partners;
        }
    }

}
