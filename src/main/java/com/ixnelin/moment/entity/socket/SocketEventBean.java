package com.ixnelin.moment.entity.socket;

/**
 * One socket event (a revoke, read receipt, friend apply, ...) as the chat socket and the offline
 * sync carry it. key is type + id (group) or type + uid (friend), the message key it concerns.
 */
public class SocketEventBean {

    private Long _id;
    private String mid;
    private String key;
    private String type;
    private String id;
    private String uid;
    private String from;

    public SocketEventBean() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
        this.uid = uid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
