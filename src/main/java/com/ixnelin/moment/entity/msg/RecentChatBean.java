/*
 * Holds one conversation entry: its ids, names, avatar, last message, counters and flags. Several
 * setters also copy their value into a second field: setGid and setUid both write id, setGroupname
 * writes name, and the four setLast_ setters write mid, content, content_type and timestamp. The
 * order of setter calls therefore decides the shared fields, while plain setters such as setName
 * or setId only touch their own field. It is Serializable with a fixed serialVersionUID.
 */
package com.ixnelin.moment.entity.msg;

import java.io.Serializable;

public class RecentChatBean implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable after compatible field changes; changing it
     * makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A long while timestamp and last_message_time are ints; nothing links topTime to them.
     */
    private long topTime;
    private String mid;
    private String type;
    private String from;
    private String fromUserName;
    private String sub_type;
    private int timestamp;
    private String content_type;
    private String content;
    /**
     * Shared by setGid and setUid, so it ends up holding whichever was set last: setUid("u1") then
     * setGid("g9") leaves id "g9", gid "g9" and uid "u1".
     */
    private String id;
    private String uid;
    private String name;
    private String nickname;
    private int is_top;
    private boolean isRemind;
    private int is_disturb;
    private String verify;
    private String avatar;
    private int unread_count;
    private String gid;
    private String remark;
    private String groupname;
    /**
     * isReadAudio and isSelected are plain flags starting false, with no mirroring into other
     * fields.
     */
    private boolean isReadAudio = false;
    private boolean isSelected = false;
    private int role;//0:普通成员 1:管理员 2群主
    private String last_mid;
    private String last_message_content;
    private String last_message_type;
    private int last_message_time;
    private String readMid;//已读的消息ID
    private String draft;//草稿
    /**
     * Plain int starting at 0, not a boolean; no other setter changes it.
     */
    private int isOnline = 0;

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public boolean isReadAudio() {
        return isReadAudio;
    }

    public void setReadAudio(boolean readAudio) {
        isReadAudio = readAudio;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getReadMid() {
        return readMid;
    }

    public void setReadMid(String readMid) {
        this.readMid = readMid;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        // Also overwrites id, replacing any uid stored there earlier.
        this.id = gid;
        this.gid = gid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Also overwrites id, replacing any gid stored there earlier.
        this.id = uid;
        this.uid = uid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        // Also overwrites name, so a later setName replaces it, but setName never changes
        // groupname.
        this.name = groupname;
        this.groupname = groupname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getLast_mid() {
        return last_mid;
    }

    public void setLast_mid(String last_mid) {
        // Mirrors into mid, so getMid returns this value until setMid is called again.
        this.mid = last_mid;
        this.last_mid = last_mid;
    }

    public String getLast_message_content() {
        return last_message_content;

    }

    public void setLast_message_content(String last_message_content) {
        // Mirrors into content: setLast_message_content("hi") makes both getContent and
        // getLast_message_content return "hi".
        this.content = last_message_content;
        this.last_message_content = last_message_content;
    }

    public String getLast_message_type() {
        return last_message_type;
    }

    public void setLast_message_type(String last_message_type) {
        // Mirrors into content_type, keeping the two type fields equal until either is set on its
        // own.
        this.content_type = last_message_type;
        this.last_message_type = last_message_type;
    }

    public int getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(int last_message_time) {
        // Mirrors into timestamp; calling setTimestamp alone afterwards leaves last_message_time
        // unchanged.
        this.timestamp = last_message_time;
        this.last_message_time = last_message_time;
    }
}
