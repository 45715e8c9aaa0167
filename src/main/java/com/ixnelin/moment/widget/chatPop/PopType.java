/*
 * Lists nine popup action kinds as plain constants with no data of their own.
 */
package com.ixnelin.moment.widget.chatPop;

public enum PopType {
    Delete,
    Copy,
    AddEmoji,
    WithDraw,
    Forward,
    Collection,
    Quote,
    MultipleSelect,
    DeleteAll;

    PopType() {
    }
}
