/*
 * Describes one contact by level and uid plus five optional strings: remark, relation, avatar,
 * nickname and alias. Only uid is null-checked. The full constructor stores its arguments as
 * given, while the shorter overloads and the mask constructor supply relation "friend" and null
 * for the other strings. level and uid are final, but the five strings are mutable public fields
 * that any holder can reassign.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class FriendInfo {
    public String alias;
    public String avatar;
    public final int level;
    public final String uid;
    public String nickname;
    public String relation;
    public String remark;

    public final String getAvatar() {
        return this.avatar;
    }
    
    public final String getNickname() {
        return this.nickname;
    }

    public final String getRelation() {
        return this.relation;
    }
    
    public final String getAlias() {
        return this.alias;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final int getLevel() {
        return this.level;
    }
    
    public final String getUid() {
        return this.uid;
    }

    public FriendInfo(int level, String uid, String remark, String relation, String avatar, String nickname, String alias) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        this.level = level;
        this.uid = uid;
        this.remark = remark;
        this.relation = relation;
        this.avatar = avatar;
        this.nickname = nickname;
        this.alias = alias;
    }

    // Kotlin callers pass level and uid only: the rest take their defaults (mask 124).
    public FriendInfo(int level, String uid) {
        this(level, uid, null, "friend", null, null, null);
    }

    // FriendInfo(level, uid, remark[, relation]) from Kotlin: the same defaults.
    public FriendInfo(int level, String uid, String remark) {
        this(level, uid, remark, "friend", null, null, null);
    }

    /**
     * relation is kept exactly as passed here, so a null relation stays null instead of becoming
     * friend.
     */
    public FriendInfo(int level, String uid, String remark, String relation) {
        this(level, uid, remark, relation, null, null, null);
    }

    // Fills in defaults for the arguments flagged in mask.
    public FriendInfo(int level, String uid, String remark, String relation, String avatar, String nickname, String alias, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 sets level to 1, bit 4 nulls remark and bit 8 sets relation to friend. Bits 16, 32
        // and 64 null avatar, nickname and alias, and uid always passes through. Mask 9 turns
        // level 5 and relation x into level 1 and relation friend.
        this((mask & 1) != 0 ? 1 : level, uid, (mask & 4) != 0 ? null : remark, (mask & 8) != 0 ? "friend" : relation, (mask & 16) != 0 ? null : avatar, (mask & 32) != 0 ? null : nickname, (mask & 64) != 0 ? null : alias);
    }
}
