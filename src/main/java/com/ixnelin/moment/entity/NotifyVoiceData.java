/*
 * Holds a voice notice: a channel, a time, two tokens and a users value. setUsers keeps the raw
 * users string and also parses it into usersList. That setter is the only place the list is built.
 */
package com.ixnelin.moment.entity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class NotifyVoiceData {
    private String channel;
    private int time;
    private String uid_token;
    private String user_token;
    private String users;
    /**
     * Filled by setUsers, never by a setter of its own. It stays null until setUsers runs.
     */
    private List<String> usersList;

    public String getChannel() {
        return this.channel;
    }

    public int getTime() {
        return this.time;
    }

    public String getUid_token() {
        return this.uid_token;
    }

    public String getUser_token() {
        return this.user_token;
    }

    public String getUsers() {
        return this.users;
    }

    public List<String> getUsersList() {
        return this.usersList;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUid_token(String uid_token) {
        this.uid_token = uid_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    /**
     * Stores the raw value first, then strips every double quote. Text that already holds "[" is
     * parsed as a JSON array; anything else is wrapped in brackets before parsing. Example: the
     * text "7","9" becomes 7,9, then [7,9], and fastjson returns ["7","9"]. A null argument makes
     * contains throw; that exception, and any parse failure, is caught and gives an empty list,
     * while users itself stays null.
     */
    public void setUsers(String users) {
        this.users = users;
        try {
            if (users.contains("[")) {
                this.usersList = JSON.parseArray(users.replace("\"", ""), String.class);
            } else {
                this.usersList = JSON.parseArray("[" + users.replace("\"", "") + "]", String.class);
            }
        } catch (Exception e) {
            this.usersList = new ArrayList<>();
        }
    }
}
