/*
 * Immutable-by-convention record of one like entry: five string ids and counts with final
 * accessors and no logic. The class and all its methods are final, so it cannot be subclassed.
 * NewsBean and LikeData hold instances of it.
 */
package com.ixnelin.moment.entity;


public final class LikeBean {
    private String comment_id;
    private String id;
    /**
     * A string, not a number; callers that need arithmetic must parse it themselves.
     */
    private String likes;
    private String list_id;
    private String pid;

    public final String getComment_id() {
        return this.comment_id;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLikes() {
        return this.likes;
    }

    public final String getList_id() {
        return this.list_id;
    }

    public final String getPid() {
        return this.pid;
    }

    public final void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLikes(String likes) {
        this.likes = likes;
    }

    public final void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }
}
