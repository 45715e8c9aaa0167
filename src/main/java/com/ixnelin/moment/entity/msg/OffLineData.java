/*
 * Response shape for one batch of offline data: BaseResData supplies the common part, and data
 * holds an OffLineBean grouping four message lists, three event lists and a PC login record. All
 * types here are plain holders with getters and setters. Each list is null until set, and the
 * getters return the stored reference, so callers must check for null and any change to a returned
 * list is a change to this object.
 */
package com.ixnelin.moment.entity.msg;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.socket.SocketEventBean;

import java.util.List;

public class OffLineData extends BaseResData {
    private OffLineBean data;

    public OffLineBean getData() {
        return data;
    }

    public void setData(OffLineBean data) {
        this.data = data;
    }

    /**
     * Record of three values, uid, code and an int date, with no checks.
     */
    public static class PcLoginCacheData {
        private String uid;
        private String code;
        private int date;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }
    }

    /**
     * The four MsgBean lists and three SocketEventBean lists are kept separate, so a consumer must
     * walk each one; nothing here merges or orders them.
     */
    public static class OffLineBean {
        private List<MsgBean> group_del_msg;
        private List<MsgBean> short_time_msg;
        private List<MsgBean> msg;
        private List<MsgBean> msg2;
        private List<SocketEventBean> read;
        private List<SocketEventBean> apply;
        private List<SocketEventBean> revoke;
        /**
         * Single record rather than a list; null when unset.
         */
        private PcLoginCacheData pc_login;

        public List<MsgBean> getShort_time_msg() {
            return short_time_msg;
        }

        public void setShort_time_msg(List<MsgBean> short_time_msg) {
            this.short_time_msg = short_time_msg;
        }

        public List<MsgBean> getGroup_del_msg() {
            return group_del_msg;
        }

        public void setGroup_del_msg(List<MsgBean> group_del_msg) {
            this.group_del_msg = group_del_msg;
        }

        public List<MsgBean> getMsg() {
            return msg;
        }

        public void setMsg(List<MsgBean> msg) {
            this.msg = msg;
        }

        public List<MsgBean> getMsg2() {
            return msg2;
        }

        public void setMsg2(List<MsgBean> msg2) {
            this.msg2 = msg2;
        }

        public List<SocketEventBean> getRevoke() {
            return revoke;
        }

        public void setRevoke(List<SocketEventBean> revoke) {
            this.revoke = revoke;
        }

        public PcLoginCacheData getPc_login() {
            return pc_login;
        }

        public void setPc_login(PcLoginCacheData pc_login) {
            this.pc_login = pc_login;
        }

        public List<SocketEventBean> getRead() {
            return read;
        }

        public void setRead(List<SocketEventBean> read) {
            this.read = read;
        }

        public List<SocketEventBean> getApply() {
            return apply;
        }

        public void setApply(List<SocketEventBean> apply) {
            this.apply = apply;
        }
    }
}
