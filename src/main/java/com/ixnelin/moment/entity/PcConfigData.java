/*
 * Wraps a reply whose data holds a single auto_login int. The int is primitive, so a missing value
 * reads as 0.
 */
package com.ixnelin.moment.entity;

public class PcConfigData extends BaseResData {
    private PCConfigBean data;

    public PCConfigBean getData() {
        return data;
    }

    public void setData(PCConfigBean data) {
        this.data = data;
    }

    public static class PCConfigBean {
        private int auto_login;

        public int getAuto_login() {
            return auto_login;
        }

        public void setAuto_login(int auto_login) {
            this.auto_login = auto_login;
        }
    }
}
