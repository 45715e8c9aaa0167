/*
 * Plain data holder that pairs a user id with its BaseUserBean, an optional Long row id and a
 * mixed-name string. The full constructor and the setters fill the fields, and the getters return
 * them unchanged.
 */
package com.ixnelin.moment.db;

import androidx.annotation.Keep;

import com.ixnelin.moment.entity.user.BaseUserBean;

@Keep
public class UserFriendTable {

    private Long id;

    /**
     * Public, so it can be read or written directly as well as through getUid and setUid.
     */
    public String uid;

    private BaseUserBean bean;

    /**
     * 混合名
     */
    private String mixName;

    /**
     * Leaves every field null until the setters run.
     */
    public UserFriendTable() {

    }

    public UserFriendTable(Long id, String uid, BaseUserBean bean, String mixName) {
        this.id = id;
        this.uid = uid;
        this.bean = bean;
        this.mixName = mixName;
    }

    public BaseUserBean getBean() {
        return bean;
    }

    public Long getId() {
        return id;
    }

    public String getMixName() {
        return mixName;
    }

    public String getUid() {
        return uid;
    }

    public void setBean(BaseUserBean bean) {
        this.bean = bean;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMixName(String mixName) {
        this.mixName = mixName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
