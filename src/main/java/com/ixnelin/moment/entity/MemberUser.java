/*
 * Holds a member's face, id and username as three strings with final accessors and no logic.
 * NewsBean keeps one of these in its memberid field.
 */
package com.ixnelin.moment.entity;


public final class MemberUser {
    private String face;
    private String member_id;
    private String username;

    public final String getFace() {
        return this.face;
    }

    public final String getMember_id() {
        return this.member_id;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setFace(String face) {
        this.face = face;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
