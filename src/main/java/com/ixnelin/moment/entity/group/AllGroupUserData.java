/*
 * Holds a group's user roster as the data payload of a BaseResData subclass. The nested
 * AllGroupBean keeps three separate ExtUserBean lists and an int count. Its getters and setters
 * only store and return references, so callers share the lists they pass in or read out.
 */
package com.ixnelin.moment.entity.group;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.user.ExtUserBean;

import java.util.List;

public class AllGroupUserData extends BaseResData {

    private AllGroupBean data;

    public AllGroupBean getData() {
        return data;
    }

    public void setData(AllGroupBean dataBeanX) {
        this.data = dataBeanX;
    }

    public static class AllGroupBean {

        /**
         * Kept apart from manager and supervise; nothing here merges the three lists or checks
         * whether a user appears in more than one.
         */
        private List<ExtUserBean> lists;
        private List<ExtUserBean> manager;
        private List<ExtUserBean> supervise;

        /**
         * Stored as received, not computed from any list size, so it can differ from lists.size().
         */
        private int total;

        public List<ExtUserBean> getLists() {
            return lists;
        }

        public List<ExtUserBean> getManager() {
            return manager;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public int getTotal() {
            return total;
        }

        public void setLists(List<ExtUserBean> listsBean) {
            this.lists = listsBean;
        }

        public void setManager(List<ExtUserBean> manager) {
            this.manager = manager;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}
