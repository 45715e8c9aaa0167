/*
 * Has the same three-lists-plus-count shape as AllGroupUserData, but lists and manager hold
 * GroupUserTable rows from the db package, while supervise still holds ExtUserBean. Only the first
 * two lists therefore differ in element type between the two payloads.
 */
package com.ixnelin.moment.entity.group;

import com.ixnelin.moment.db.GroupUserTable;
import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.user.ExtUserBean;

import java.util.List;

public class GroupUserTableData extends BaseResData {

    private GroupUserTableBean data;

    public GroupUserTableBean getData() {
        return data;
    }

    public void setData(GroupUserTableBean data) {
        this.data = data;
    }

    public static class GroupUserTableBean {

        private List<GroupUserTable> lists;
        private  List<GroupUserTable> manager;
        /**
         * Its element type differs from lists and manager: ExtUserBean, not GroupUserTable.
         */
        private  List<ExtUserBean> supervise;
        /**
         * Stored as received, not derived from any list size.
         */
        private int total;

        public List<GroupUserTable> getLists() {
            return lists;
        }

        public List<GroupUserTable> getManager() {
            return manager;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public int getTotal() {
            return total;
        }

        public void setLists(List<GroupUserTable> lists) {
            this.lists = lists;
        }

        public void setManager(List<GroupUserTable> manager) {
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
