package com.ixnelin.moment.entity;

/**
 * Whether the user may manage the chat that a message list shows (its pop menu offers admin items).
 */
public class AdminBean {

    private boolean isAdmin;

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
