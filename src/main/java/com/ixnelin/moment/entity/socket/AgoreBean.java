/*
 * Holds a time, two token strings and a raw users string, each with getters and setters. Setting
 * users also parses it into the user list, which has no setter of its own, so user stays null
 * until setUsers is called.
 */
package com.ixnelin.moment.entity.socket;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class AgoreBean {

    private int time;
    private String uid_token;
    private String user_token;
    private String users;
    private List<String> user;

    public int getTime() {
        return time;
    }

    public String getUid_token() {
        return uid_token;
    }

    public List<String> getUser() {
        return user;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUsers() {
        return users;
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

    public void setUsers(String users) {
        this.users = users;

        // "users" may arrive either as a JSON array or as a single bare value
        try {
            // Any "[" anywhere in the text selects the array form. Quotes are stripped in both
            // branches, and a bare value such as a is wrapped into [a] before parsing.
            if (users.contains("[")) {
                user = JSON.parseArray(users.replace("\"", ""), String.class);
            } else {
                user = JSON.parseArray("["+users.replace("\"", "")+"]", String.class);
            }
        }catch (Exception e){
            // A null users value throws inside the try, so null input, like any parse error,
            // leaves user as an empty list.
            user = new ArrayList<>();
        }


    }
}
