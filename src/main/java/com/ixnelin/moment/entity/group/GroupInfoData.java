/*
 * Carries a group's details payload: GroupInfoBean bundles the GroupDetailsBean, the admin and
 * supervisor IDs, the members, a count, the owner flag and the notice. Setting the raw notice
 * string also tries to parse it as JSON into a MsgBean. Only setNotices keeps notices and
 * noticeBean in step; setNoticeBean changes the parsed bean alone.
 */
package com.ixnelin.moment.entity.group;

import android.text.TextUtils;

import com.ixnelin.moment.db.GroupDetailsBean;
import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.entity.user.ExtUserBean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class GroupInfoData extends BaseResData {

    private GroupInfoBean data;

    public GroupInfoBean getData() {
        return data;
    }

    public void setData(GroupInfoBean dataBeanX) {
        this.data = dataBeanX;
    }

    public static class GroupInfoBean {

        private GroupDetailsBean group;

        private String manager_uid;//管理员的ID
        private List<String> supervise_uid;//督导的用户ID
        private String notices;//公告

        /**
         * Full member records, whereas manager_uid and supervise_uid hold only IDs; nothing here
         * links those IDs to entries in this list.
         */
        private List<ExtUserBean> members;

        /**
         * Stored as received, not derived from members.size().
         */
        private int total;

        private boolean is_owner;//是否是群主

        //额外的接收类
        private MsgBean noticeBean;

        public GroupDetailsBean getGroup() {
            return group;
        }

        public String getManager_uid() {
            return manager_uid;
        }

        public List<ExtUserBean> getMembers() {
            return members;
        }

        public MsgBean getNoticeBean() {
            return noticeBean;
        }

        public String getNotices() {
            return notices;
        }

        public List<String> getSupervise_uid() {
            return supervise_uid;
        }

        public int getTotal() {
            return total;
        }

        public boolean isIs_owner() {
            return is_owner;
        }

        public void setGroup(GroupDetailsBean groupBean) {
            this.group = groupBean;
        }

        public void setIs_owner(boolean is_owner) {
            this.is_owner = is_owner;
        }

        public void setManager_uid(String manager_uid) {
            this.manager_uid = manager_uid;
        }

        public void setMembers(List<ExtUserBean> members) {
            this.members = members;
        }

        public void setNoticeBean(MsgBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        /**
         * Keeps the raw text in notices before any parsing, so it is stored even when parsing
         * fails. This method only ever replaces noticeBean and never clears it, and a later
         * setNoticeBean call overrides whatever was parsed here.
         */
        public void setNotices(String notices) {
            this.notices = notices;
            try {
                if (!TextUtils.isEmpty(notices)) {
                    // "[]" is an empty JSON array, which has no fields to bind to a MsgBean
                    // object, so it is skipped; like null or empty text, it leaves noticeBean as
                    // it was.
                    if ("[]".equals(notices)) {
                        return;
                    }
                    MsgBean msgBean = JSON.parseObject(notices, MsgBean.class);
                    this.noticeBean = msgBean;
                }
            } catch (Exception e) {

            }

        }

        public void setSupervise_uid(List<String> supervise_uid) {
            this.supervise_uid = supervise_uid;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}
