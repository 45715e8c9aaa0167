/*
 * Wraps the reply that describes one user's standing in a group: the inherited BaseResData part
 * plus a data object pairing a GroupUserRole with an ExtUserBean. Each level is filled through
 * plain setters and read back through getters.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.entity.user.ExtUserBean;

public class GroupUserIdentityData extends BaseResData {
    private GroupUserIdentityEntity data;

    public GroupUserIdentityEntity getData() {
        return data;
    }

    public void setData(GroupUserIdentityEntity data) {
        this.data = data;
    }

    /**
     * Either member can be null when the reply leaves it out; callers reach the role and the user
     * separately through getInfo and getUser.
     */
    public static class GroupUserIdentityEntity {
        private GroupUserRole info;
        private ExtUserBean user;

        public GroupUserRole getInfo() {
            return info;
        }

        public ExtUserBean getUser() {
            return user;
        }

        public void setInfo(GroupUserRole info) {
            this.info = info;
        }

        public void setUser(ExtUserBean user) {
            this.user = user;
        }
    }

    /**
     * Both values are raw ints, copied as-is, with no range check, so 0 is what a missing value
     * becomes.
     */
    public static class GroupUserRole {
        private int add_perm;
        private int role;

        public int getAdd_perm() {
            return add_perm;
        }

        public int getRole() {
            return role;
        }

        public void setAdd_perm(int add_perm) {
            this.add_perm = add_perm;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }
}
