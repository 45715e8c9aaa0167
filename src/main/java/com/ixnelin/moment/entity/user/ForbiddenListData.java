/*
 * Response wrapper built on BaseResData whose data field holds a ForbiddenBean, which pairs an int
 * total with a list of ExtUserBean entries.
 */
package com.ixnelin.moment.entity.user;

import com.ixnelin.moment.entity.BaseResData;

import java.util.List;

public class ForbiddenListData extends BaseResData {

    private ForbiddenBean data;

    public ForbiddenBean getData() {
        return data;
    }

    public void setData(ForbiddenBean data) {
        this.data = data;
    }

    public static class ForbiddenBean {
        /**
         * Set separately from list; nothing here keeps total equal to the list's size.
         */
        private int total;
        private List<ExtUserBean> list;

        public List<ExtUserBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }


}
