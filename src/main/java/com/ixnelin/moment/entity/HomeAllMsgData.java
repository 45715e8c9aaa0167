/*
 * Wraps the home-screen message reply: BaseResData plus a HomeAllData holding the recent chat
 * list, a setting string and an unread friend-apply count. The nested object is filled through
 * setters and read through getters, with no processing in between.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.entity.msg.RecentChatBean;

import java.util.List;

public class HomeAllMsgData extends BaseResData {

    private HomeAllData data;

    public HomeAllData getData() {
        return data;
    }

    public void setData(HomeAllData data) {
        this.data = data;
    }

    public static class HomeAllData {

        /**
         * Kept as the list it was given; a missing list stays null rather than empty, so readers
         * must check before iterating.
         */
        private List<RecentChatBean> chatting;
        /**
         * Stored as one opaque string; nothing here parses it.
         */
        private String setting;
        /**
         * Primitive int, so an absent value reads as 0, not null.
         */
        private int unread_friend_apply_count;

        public List<RecentChatBean> getChatting() {
            return chatting;
        }

        public String getSetting() {
            return setting;
        }

        public int getUnread_friend_apply_count() {
            return unread_friend_apply_count;
        }

        public void setChatting(List<RecentChatBean> chatting) {
            this.chatting = chatting;
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }

        public void setUnread_friend_apply_count(int unread_friend_apply_count) {
            this.unread_friend_apply_count = unread_friend_apply_count;
        }
    }
}
