/*
 * Extends BaseResData with one nested ConfigBean of settings: three int counts or limits, two
 * domain strings and a domain_replace flag. All are plain fields with getters and setters and no
 * checks.
 */
package com.ixnelin.moment.entity;

public class ConfigData extends BaseResData {
    private ConfigBean data;

    public ConfigBean getData() {
        return data;
    }

    /**
     * Stores the given bean as is; getData returns null until this is called.
     */
    public void setData(ConfigBean data) {
        this.data = data;
    }

    public static class ConfigBean {
        /**
         * The three int fields read 0 until set and accept any value, including negatives, since
         * nothing here enforces a range.
         */
        private int forward_message_count;
        private int forward_chat_count;
        private int group_member_limit;
        /**
         * new_domain and original_domain stay null until set; nothing here links them to
         * domain_replace, which is read through isDomain_replace and starts false.
         */
        private String new_domain;
        private String original_domain;
        private boolean domain_replace;

        public int getForward_chat_count() {
            return forward_chat_count;
        }

        public int getForward_message_count() {
            return forward_message_count;
        }

        public int getGroup_member_limit() {
            return group_member_limit;
        }

        public String getNew_domain() {
            return new_domain;
        }

        public String getOriginal_domain() {
            return original_domain;
        }

        public boolean isDomain_replace() {
            return domain_replace;
        }

        public void setDomain_replace(boolean domain_replace) {
            this.domain_replace = domain_replace;
        }

        public void setForward_chat_count(int forward_chat_count) {
            this.forward_chat_count = forward_chat_count;
        }

        public void setForward_message_count(int forward_message_count) {
            this.forward_message_count = forward_message_count;
        }

        public void setGroup_member_limit(int group_member_limit) {
            this.group_member_limit = group_member_limit;
        }

        public void setNew_domain(String new_domain) {
            this.new_domain = new_domain;
        }

        public void setOriginal_domain(String original_domain) {
            this.original_domain = original_domain;
        }
    }
}
