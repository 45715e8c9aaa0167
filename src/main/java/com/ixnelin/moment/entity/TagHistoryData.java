/*
 * Response wrapper extending BaseResData whose data field holds a TagHistoryEntity: two string
 * cursors, last_id and list_last_id, and a list of TagHistoryBean records. Every accessor reads or
 * writes a field directly, so nothing is parsed, copied or checked, and unset fields stay null or
 * 0.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class TagHistoryData extends BaseResData {

    private TagHistoryEntity data;

    public TagHistoryEntity getData() {
        return data;
    }

    public void setData(TagHistoryEntity data) {
        this.data = data;
    }

    public static class TagHistoryEntity {

        /**
         * last_id and list_last_id are separate fields with separate setters; the class never
         * copies one into the other, so each must be set on its own.
         */
        private String last_id;
        private String list_last_id;
        /**
         * Stored and returned as the same reference; an empty list and a null list stay distinct
         * here.
         */
        private List<TagHistoryBean> list;

        public String getLast_id() {
            return last_id;
        }

        public void setLast_id(String last_id) {
            this.last_id = last_id;
        }

        public String getList_last_id() {
            return list_last_id;
        }

        public void setList_last_id(String list_last_id) {
            this.list_last_id = list_last_id;
        }

        public List<TagHistoryBean> getList() {
            return list;
        }

        public void setList(List<TagHistoryBean> list) {
            this.list = list;
        }

    }

    /**
     * Static nested record of one entry: mostly Strings, with created_at and updated_at as ints
     * that start at 0 until set.
     */
    public static class TagHistoryBean {

        private String content;
        private String content_type;
        /**
         * Held as an int, so it cannot store values above 2147483647; updated_at has the same
         * range.
         */
        private int created_at;
        private String from_id;
        /**
         * id is a String here, unlike the int created_at and updated_at, so comparisons on it are
         * textual unless the caller converts it.
         */
        private String id;
        private String m_type;
        private String remark;
        private String sub_type;
        private String tag_id;
        /**
         * uids and usernames are each one String rather than a list, so this class does no
         * splitting into separate entries.
         */
        private String uids;
        private int updated_at;
        /**
         * user_count is a String, so reading it as a number, and handling a non-numeric value, is
         * left to the caller.
         */
        private String user_count;
        private String usernames;
        private String verify;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public String getFrom_id() {
            return from_id;
        }

        public void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getM_type() {
            return m_type;
        }

        public void setM_type(String m_type) {
            this.m_type = m_type;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSub_type() {
            return sub_type;
        }

        public void setSub_type(String sub_type) {
            this.sub_type = sub_type;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getUids() {
            return uids;
        }

        public void setUids(String uids) {
            this.uids = uids;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        public String getUsernames() {
            return usernames;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }
}
