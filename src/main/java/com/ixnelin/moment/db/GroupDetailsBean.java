/*
 * Holds one group's fields with plain getters and setters that check nothing, so nulls and
 * out-of-range flag values pass through unchanged. Two ids sit side by side: id, the nullable
 * local row id, and gid, the group's id string. Flags are ints rather than booleans, while
 * add_friend is a string, so each kind of flag needs its own comparison.
 */
package com.ixnelin.moment.db;

/**
 * One group as the server describes it (lists_group, detail_group, get_group, create_group) and as
 * the groupDetails table keeps it. add_friend is "on" or "off"; forbid_talk, agree_join and
 * is_disturb are 1 for on. isSelected, apply_count, owner_uid, is_owner and managerId are not
 * stored.
 */
public class GroupDetailsBean {

    /**
     * Boxed, so it stays null until a row id is assigned.
     */
    private Long id;
    private String gid;
    private String groupname;
    private String avatar;
    private String gaccount;
    private String groupnotice;
    private String user_remark;
    private String name;
    private String nearbyNoticeMid;
    /**
     * Like each int here, it reads 0 until set.
     */
    private int role;
    private int total;
    private int num;
    private int is_disturb;
    private int forbid_talk;
    private int agree_join;
    /**
     * A String, so it may be null or hold text other than on and off; nothing here checks it.
     */
    private String add_friend;
    private int apply_count;
    /**
     * Selection mark kept only on this object.
     */
    private boolean isSelected;
    private String owner_uid;
    /**
     * Kept apart from owner_uid; nothing here keeps the two in step, so callers must set both.
     */
    private boolean is_owner;
    private String managerId;

    public GroupDetailsBean() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which leaves the bean without a local row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGaccount() {
        return gaccount;
    }

    public void setGaccount(String gaccount) {
        this.gaccount = gaccount;
    }

    public String getGroupnotice() {
        return groupnotice;
    }

    public void setGroupnotice(String groupnotice) {
        this.groupnotice = groupnotice;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNearbyNoticeMid() {
        return nearbyNoticeMid;
    }

    public void setNearbyNoticeMid(String nearbyNoticeMid) {
        this.nearbyNoticeMid = nearbyNoticeMid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    /**
     * Stores any int as given; a value such as 2 is neither rejected nor mapped.
     */
    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public int getForbid_talk() {
        return forbid_talk;
    }

    public void setForbid_talk(int forbid_talk) {
        this.forbid_talk = forbid_talk;
    }

    public int getAgree_join() {
        return agree_join;
    }

    public void setAgree_join(int agree_join) {
        this.agree_join = agree_join;
    }

    public String getAdd_friend() {
        return add_friend;
    }

    /**
     * Stores any string, including null.
     */
    public void setAdd_friend(String add_friend) {
        this.add_friend = add_friend;
    }

    public int getApply_count() {
        return apply_count;
    }

    public void setApply_count(int apply_count) {
        this.apply_count = apply_count;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    /**
     * Bean-style accessor for the boolean field is_owner, hence the doubled prefix.
     */
    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this object; nothing is written to the table.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
