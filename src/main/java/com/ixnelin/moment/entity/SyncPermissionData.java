/*
 * Response wrapper extending BaseResData whose data field holds a SyncPermissionEntity: a boolean
 * allow plus a list of SyanDayOption pairs of day and content strings.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class SyncPermissionData extends BaseResData {

    private SyncPermissionEntity data;

    public SyncPermissionEntity getData() {
        return data;
    }

    public void setData(SyncPermissionEntity data) {
        this.data = data;
    }

    public static class SyncPermissionEntity {

        /**
         * A primitive boolean, so it reads false until setAllow(true) runs.
         */
        private boolean allow;
        private List<SyanDayOption> day_options;

        public List<SyanDayOption> getDay_options() {
            return day_options;
        }

        public boolean isAllow() {
            return allow;
        }

        public void setAllow(boolean allow) {
            this.allow = allow;
        }

        public void setDay_options(List<SyanDayOption> day_options) {
            this.day_options = day_options;
        }
    }

    /**
     * Declared beside the entity instead of inside it, yet the entity's day_options list uses it;
     * both nested classes are static, so neither needs an outer instance.
     */
    public static class SyanDayOption {

        private String day;
        private String content;

        public String getContent() {
            return content;
        }

        public String getDay() {
            return day;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }
}
