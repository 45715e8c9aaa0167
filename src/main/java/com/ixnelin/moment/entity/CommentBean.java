/*
 * Holds one comment as plain fields and, through BaseTitleData, also carries the title and center
 * flags and commentsSize. childList is typed as CommentBean itself, so a comment can carry nested
 * comments to any depth, and CommentListData carries a list of these.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class CommentBean extends BaseTitleData {
    /**
     * comments and loading are ints and read 0 until set, and expand reads false.
     */
    private int comments;
    private boolean expand;
    private int loading;
    private String member_id;
    /**
     * Held alongside member_id: member_id is a String while memberid is a MemberUser object, and
     * each has its own getter and setter, so setting one leaves the other unchanged.
     */
    private MemberUser memberid;
    private String pid;

    private String id;

    private String list_id;

    private String img;

    private String content;

    /**
     * Stored as a String, unlike the int created_at in BannerBean.
     */
    private String created_at;

    private String is_like;

    private LikeBean likes;

    /**
     * Null until setChildList is called; the setter stores the given list reference itself, so
     * later changes to that list show up here.
     */
    private List<CommentBean> childList;

    public final List<CommentBean> getChildList() {
        return this.childList;
    }

    public final int getComments() {
        return this.comments;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getCreated_at() {
        return this.created_at;
    }

    /**
     * Boolean getter named with the get prefix rather than is, matching the field name expand.
     */
    public final boolean getExpand() {
        return this.expand;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImg() {
        return this.img;
    }

    public final String getIs_like() {
        return this.is_like;
    }

    public final LikeBean getLikes() {
        return this.likes;
    }

    public final String getList_id() {
        return this.list_id;
    }

    public final int getLoading() {
        return this.loading;
    }

    public final String getMember_id() {
        return this.member_id;
    }

    public final MemberUser getMemberid() {
        return this.memberid;
    }

    public final String getPid() {
        return this.pid;
    }

    public final void setChildList(List<CommentBean> childList) {
        this.childList = childList;
    }

    public final void setComments(int comments) {
        this.comments = comments;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public final void setExpand(boolean expand) {
        this.expand = expand;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImg(String img) {
        this.img = img;
    }

    public final void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public final void setLikes(LikeBean likeBean) {
        this.likes = likeBean;
    }

    public final void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public final void setLoading(int loading) {
        this.loading = loading;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setMemberid(MemberUser memberUser) {
        this.memberid = memberUser;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }
}
