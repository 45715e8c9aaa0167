/*
 * Holds one banner record as plain fields with getters and setters, and BannerData carries a list
 * of them. Every field is a String except created_at, which is an int.
 */
package com.ixnelin.moment.entity;


public final class BannerBean {
    /**
     * Stays null until set, and no setter here checks its input.
     */
    private String consultancy_id;

    private String content;

    private String id;

    private String img;

    private String is_like;

    private String member_id;

    private String title;

    private String hot;
    /**
     * Kept as an int here, while CommentBean stores its created_at as a String; an unset value
     * reads as 0.
     */
    private int created_at;

    public final String getConsultancy_id() {
        return this.consultancy_id;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getCreated_at() {
        return this.created_at;
    }

    public final String getHot() {
        return this.hot;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImg() {
        return this.img;
    }

    public final String getMember_id() {
        return this.member_id;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * The getter and setter for is_like do not follow the get/set pattern of the other fields:
     * they are is_like() and set_like().
     */
    public final String is_like() {
        return this.is_like;
    }

    public final void setConsultancy_id(String consultancy_id) {
        this.consultancy_id = consultancy_id;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public final void setHot(String hot) {
        this.hot = hot;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImg(String img) {
        this.img = img;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void set_like(String is_like) {
        this.is_like = is_like;
    }
}
