/*
 * Holds five string values with one plain getter and setter each, and does no parsing or checking.
 * Unlike most reply classes beside it, it extends nothing, so it carries only these five fields.
 * Any field the source leaves out stays null.
 */
package com.ixnelin.moment.entity;

public class HostMainData {
    private String aa;
    private String android_room_ws;
    private String aw;
    private String bws;
    private String h5;

    public String getAa() {
        return aa;
    }

    public String getAndroid_room_ws() {
        return android_room_ws;
    }

    public String getAw() {
        return aw;
    }

    public String getBws() {
        return bws;
    }

    public String getH5() {
        return h5;
    }

    public void setAa(String aa) {
        this.aa = aa;
    }

    public void setAndroid_room_ws(String android_room_ws) {
        this.android_room_ws = android_room_ws;
    }

    public void setAw(String aw) {
        this.aw = aw;
    }

    public void setBws(String bws) {
        this.bws = bws;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }
}
