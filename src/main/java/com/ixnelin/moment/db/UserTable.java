/*
 * Mutable record of one uid's display data, written only through setters with no checks. setName
 * does not touch originalName, so a caller that overwrites name must copy the old value into
 * originalName first if it wants that value kept.
 */
package com.ixnelin.moment.db;

/**
 * Name, remark and avatar known for one uid. originalName keeps the user's own name when name
 * is overwritten.
 */
public class UserTable {

    /**
     * A boxed Long, so the row id can stay null.
     */
    private Long id;
    private String uid;
    private String name;
    private String remark;
    private String avatar;
    /**
     * Null until something sets it; nothing in this class copies name into it.
     */
    private String originalName;

    public UserTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

}
