package com.ixnelin.moment.db;

import com.ixnelin.moment.entity.msg.RecentChatBean;

/**
 * One conversation of the chat list: listId is type + id ("friend" + uid, "group" + gid), bean
 * the row the list shows, updateTime its last activity in seconds.
 */
public class RecentChatListTable {

    private Long id;
    private String listId;
    private RecentChatBean bean;
    private long updateTime;
    private int role;

    public RecentChatListTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public RecentChatBean getBean() {
        return bean;
    }

    public void setBean(RecentChatBean bean) {
        this.bean = bean;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

}
