/*
 * Three importance levels, HIGH, NORMAL and LOW; getAllLevels returns them in that order.
 */
package com.ixnelin.moment.module;

public enum NotificationImportance {
    HIGH,
    NORMAL,
    LOW;

    private NotificationImportance() {
    }

    public static final NotificationImportance[] getAllLevels() {
        return values();
    }
}
