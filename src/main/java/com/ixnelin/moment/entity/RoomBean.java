/*
 * Flat mutable record of one room item: string fields for ids, names and content, plus int
 * created_at and int type, each with a plain getter and setter and no validation.
 */
package com.ixnelin.moment.entity;

/**
 * No constructor is declared, so the implicit no-arg one leaves every String null and both ints 0
 * until setters run.
 */
public class RoomBean {

    private String ext;
    private String mid;
    private String nickname;
    private String perm;
    private String room_id;
    private String uid;
    private String avatar;
    private String content;
    private String ban_uid;
    private String content_type;
    private String sub_type;
    /**
     * Kept as an int, so a value beyond 2147483647 cannot be stored here.
     */
    private int created_at;
    /**
     * type is numeric while content_type and sub_type are Strings; the three are stored separately
     * and nothing here keeps them consistent.
     */
    private int type;

    public int getCreated_at() {
        return created_at;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBan_uid() {
        return ban_uid;
    }

    /**
     * Returns the raw string as set; no mapping to or from the int type field is done.
     */
    public String getContent_type() {
        return content_type;
    }

    public void setBan_uid(String ban_uid) {
        this.ban_uid = ban_uid;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
