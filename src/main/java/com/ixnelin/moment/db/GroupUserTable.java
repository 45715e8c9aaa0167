/*
 * Mutable holder for one group member row, filled field by field through setters. No member
 * derives another, so a caller that changes key or uid must rebuild gidUid itself to keep the key
 * + "_" + uid form. For example, key "g1" and uid "u7" give gidUid "g1_u7". Every field starts as
 * null except logout_timestamp, which starts at 0.
 */
package com.ixnelin.moment.db;

/**
 * One member of a group, as the group's member list gives it. key is the gid and gidUid is
 * key + "_" + uid; remark is the local name of the member when it differs from nickname.
 */
public class GroupUserTable {

    /**
     * A boxed Long, so the row id can be null, which a primitive long could not express.
     */
    private Long id;
    private String key;
    private String gidUid;
    private String uid;
    private String nickname;
    /**
     * remarks, user_remark and remark are three separate fields; each setter writes only its own
     * field, so setting one never fills or clears the others.
     */
    private String remarks;
    private String user_remark;
    private String remark;
    private String avatar;
    private String letter;
    private String state;
    /**
     * Held as an int, so values above Integer.MAX_VALUE cannot be stored here.
     */
    private int logout_timestamp;

    public GroupUserTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGidUid() {
        return gidUid;
    }

    public void setGidUid(String gidUid) {
        this.gidUid = gidUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

}
