package com.ixnelin.moment.entity.user;

/**
 * A user as the server describes one (login, user info, friends, group members): identity, names,
 * presence and, after login, the session token. selected and groupMenu are list-screen state.
 */
public class ExtUserBean implements java.io.Serializable {

    private String uid;
    private String username;
    private String nickname;
    private String name;
    private String avatar;
    private String sign;
    private String phone;
    private String remark;
    private String remarks;
    private String user_remark;
    private String letter;
    private String state;
    private String token;
    private String msg;
    private String operation;
    private String resource;
    private String nid;
    private String timestamp;
    private String logout_timestamp;
    private String client_type;
    private String client_type_text;
    private String qiniu_url_1;
    private String qiniu_url_2;
    private int identity;
    private int role;
    private int is_assistant;
    private int level;
    private boolean selected;
    private boolean groupMenu;
    private boolean is_allow;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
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

    public String getLogout_timestamp() {
        return logout_timestamp;
    }

    public void setLogout_timestamp(String logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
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

    public boolean isIs_allow() {
        return is_allow;
    }

    public void setIs_allow(boolean is_allow) {
        this.is_allow = is_allow;
    }

}
