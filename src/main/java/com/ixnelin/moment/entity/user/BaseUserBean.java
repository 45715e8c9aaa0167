/*
 * Serializable contact record, built either field by field or through the ten-argument
 * constructor. The constructor covers every stored field but leaves isChecked at false and role at
 * 0, so those two must be set afterwards when needed. No field is validated or derived from
 * another, and _id may stay null.
 */
package com.ixnelin.moment.entity.user;

import java.io.Serializable;

/**
 * One contact (friend) as the friend list gives it and as the "user" table keeps it. letter is
 * the index letter of the contact list; state is "online" when the friend is online. isChecked
 * and role are not stored.
 */
public class BaseUserBean implements Serializable {

    /**
     * A boxed Long, so it can be null where a primitive could not.
     */
    private Long _id;
    private String uid;
    private String nickname;
    private String avatar;
    private String remark;
    private String sign;
    private String username;
    private String letter;
    private String state;
    /**
     * An int, so values above Integer.MAX_VALUE cannot be held; it defaults to 0.
     */
    private int logout_timestamp;
    /**
     * Not a constructor parameter; starts false and changes only through setChecked.
     */
    private boolean isChecked;
    /**
     * Not a constructor parameter; starts at 0 and changes only through setRole.
     */
    private int role;

    public BaseUserBean() {
    }

    /**
     * Copies ten values straight into their fields with no checks, so null strings stay null.
     */
    public BaseUserBean(Long _id, String uid, String nickname, String avatar, String remark, String sign, String username, String letter, String state, int logout_timestamp) {
        this._id = _id;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.sign = sign;
        this.username = username;
        this.letter = letter;
        this.state = state;
        this.logout_timestamp = logout_timestamp;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

}
