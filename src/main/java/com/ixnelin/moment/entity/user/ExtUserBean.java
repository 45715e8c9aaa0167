/*
 * Holds one user record as a plain mutable bean: string identity and contact fields, int and
 * boolean flags, and a tag list, added to what BaseUserBean holds. Each getter and setter only
 * reads or writes its field, with no checks or defaults. The group chat screen reads one from the
 * stored "userCache" JSON, and its uid, avatar and nickname are stamped on every message sent
 * there.
 */
package com.ixnelin.moment.entity.user;

import com.ixnelin.moment.entity.TagBean;

import java.util.List;

/**
 * A user as the server describes one (login, user info, friends, group members): identity, names,
 * presence and, after login, the session token. selected and groupMenu are list-screen state.
 */
public class ExtUserBean extends BaseUserBean {

    /**
     * name, remarks and user_remark are three separate strings. No accessor falls back from one to
     * another, and nothing keeps them in step.
     */
    private String name;
    private String phone;
    private String remarks;
    private String user_remark;
    /**
     * Null until setToken is called; nothing in this class clears it again.
     */
    private String token;
    private String msg;
    private String operation;
    /**
     * Every int field is 0 on a new instance, so a value of 0 cannot be told apart from one that
     * was never set.
     */
    private int resource;
    private String nid;
    private String timestamp;
    private String client_type;
    private String client_type_text;
    private String qiniu_url_1;
    private String qiniu_url_2;
    private int identity;
    /**
     * is_assistant, is_disturb, is_pclogin and clear_msg are flags held as int, while is_allow and
     * is_friend are real booleans. Callers must test the ints against numbers, not truth.
     */
    private int is_assistant;
    private int level;
    /**
     * selected and groupMenu describe list-screen state rather than the user. They start false on
     * every new instance.
     */
    private boolean selected;
    private boolean groupMenu;
    private boolean is_allow;
    private int is_disturb;
    private int country_type;
    private int is_pclogin;
    private int clear_msg;
    private boolean is_friend;
    /**
     * May be null. getTags returns the stored list itself, so a caller that changes that list
     * changes this bean's tags.
     */
    private List<TagBean> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getClient_type_text() {
        return client_type_text;
    }

    public void setClient_type_text(String client_type_text) {
        this.client_type_text = client_type_text;
    }

    public String getQiniu_url_1() {
        return qiniu_url_1;
    }

    public void setQiniu_url_1(String qiniu_url_1) {
        this.qiniu_url_1 = qiniu_url_1;
    }

    public String getQiniu_url_2() {
        return qiniu_url_2;
    }

    public void setQiniu_url_2(String qiniu_url_2) {
        this.qiniu_url_2 = qiniu_url_2;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getIs_assistant() {
        return is_assistant;
    }

    public void setIs_assistant(int is_assistant) {
        this.is_assistant = is_assistant;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isGroupMenu() {
        return groupMenu;
    }

    public void setGroupMenu(boolean groupMenu) {
        this.groupMenu = groupMenu;
    }

    /**
     * Boolean getters keep the field's is_ prefix, which gives the doubled isIs_ names.
     */
    public boolean isIs_allow() {
        return is_allow;
    }

    public void setIs_allow(boolean is_allow) {
        this.is_allow = is_allow;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public int getCountry_type() {
        return country_type;
    }

    public void setCountry_type(int country_type) {
        this.country_type = country_type;
    }

    public int getIs_pclogin() {
        return is_pclogin;
    }

    public void setIs_pclogin(int is_pclogin) {
        this.is_pclogin = is_pclogin;
    }

    public int getClear_msg() {
        return clear_msg;
    }

    public void setClear_msg(int clear_msg) {
        this.clear_msg = clear_msg;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

}
