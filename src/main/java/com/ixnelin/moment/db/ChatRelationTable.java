package com.ixnelin.moment.db;

/**
 * Mute and pin settings of one conversation, keyed by from ("friend" + uid or "group" + gid).
 * isTop and isDisturb are 1 for on, 0 for off; topTime is in milliseconds.
 */
public class ChatRelationTable {

    private Long id;
    private String from;
    private int isTop;
    private int isDisturb;
    private long topTime;

    public ChatRelationTable() {
    }

    public ChatRelationTable(Long id, String from, int isTop, int isDisturb, long topTime) {
        this.id = id;
        this.from = from;
        this.isTop = isTop;
        this.isDisturb = isDisturb;
        this.topTime = topTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(int isDisturb) {
        this.isDisturb = isDisturb;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

}
