/*
 * Mutable holder for one tag, written through setters. count is stored apart from users, so
 * replacing or editing the users list never updates it, and the two can disagree.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.entity.user.BaseUserBean;
import java.util.List;

/**
 * One contact tag: its title, members (users) and member count; isSelected is list-screen state.
 */
public class TagBean {

    private String id;
    private String title;
    private List<BaseUserBean> users;
    /**
     * Not derived from users.size(); it keeps whatever value was last set.
     */
    private int count;
    /**
     * Defaults to false.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BaseUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<BaseUserBean> users) {
        this.users = users;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
