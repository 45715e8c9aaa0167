/*
 * Describes one news item: a title, content, media links, counters, a like record, a comment list
 * and the posting member. It extends BaseTitleData and adds no logic; each field is stored and
 * returned as given. Several facts come in two forms side by side, with no code linking them.
 * member_id sits beside the memberid object, comments beside the comment list, and is_like beside
 * likesStatus.
 */
package com.ixnelin.moment.entity;

import java.util.List;


public final class NewsBean extends BaseTitleData {
    private String title;
    private String consultancy_id;
    private String comment_type;
    /**
     * Named paly as it stands; it is a separate string from video_url, and nothing here relates
     * the two.
     */
    private String paly;
    private String video_url;
    private String hot;
    private String img;
    private String member_id;
    private String id;
    /**
     * Kept as a string, while likesStatus below is an int; each has its own setter, so changing
     * one leaves the other as it was.
     */
    private String is_like;
    private String content;
    private int likesStatus;
    /**
     * May be null when the source gives no like record. Its own likes value is again a string.
     */
    private LikeBean likes;
    /**
     * A string, apart from the comment list below. Its value is not derived from the list's size,
     * and the list is not trimmed to match it.
     */
    private String comments;
    private List<CommentBean> comment;
    /**
     * The full MemberUser object, held apart from the member_id string above; both can be set to
     * different members.
     */
    private MemberUser memberid;
    /**
     * Primitive int, so a missing value reads as 0.
     */
    private int created_at;

    public final List<CommentBean> getComment() {
        return this.comment;
    }

    public final String getComment_type() {
        return this.comment_type;
    }

    public final String getComments() {
        return this.comments;
    }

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

    public final String getIs_like() {
        return this.is_like;
    }

    public final LikeBean getLikes() {
        return this.likes;
    }

    public final int getLikesStatus() {
        return this.likesStatus;
    }

    public final String getMember_id() {
        return this.member_id;
    }

    public final MemberUser getMemberid() {
        return this.memberid;
    }

    public final String getPaly() {
        return this.paly;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getVideo_url() {
        return this.video_url;
    }

    public final void setComment(List<CommentBean> comment) {
        this.comment = comment;
    }

    public final void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public final void setComments(String comments) {
        this.comments = comments;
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

    public final void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public final void setLikes(LikeBean likes) {
        this.likes = likes;
    }

    public final void setLikesStatus(int likesStatus) {
        this.likesStatus = likesStatus;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setMemberid(MemberUser memberid) {
        this.memberid = memberid;
    }

    public final void setPaly(String paly) {
        this.paly = paly;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
