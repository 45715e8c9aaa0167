/*
 * Flattens a JSON object whose letter keys each hold an array of users into one list of
 * ExtUserBean. FriendArraysData only wraps a FriendsLetterData; the work happens in
 * FriendsLetterData.setData, which stores the raw object and appends parsed users to a list the
 * constructor creates empty. Unlike ForbiddenStateData and FootBallLiveData, FriendArraysData does
 * not extend BaseResData.
 */
package com.ixnelin.moment.entity;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.entity.user.ExtUserBean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class FriendArraysData {
    private FriendsLetterData data;

    public FriendsLetterData getData() {
        return data;
    }

    public void setData(FriendsLetterData data) {
        this.data = data;
    }

    /**
     * Holds both the raw JSONObject and the flattened list; they are linked only while setData
     * runs, so a later setList replaces the list without touching data.
     */
    public static class FriendsLetterData {
        private JSONObject data;
        private List<ExtUserBean> list;

        /**
         * Starting with an empty list means getList returns an empty list, not null, when setData
         * is never called or receives null.
         */
        public FriendsLetterData() {
            list = new ArrayList<>();
        }

        public JSONObject getData() {
            return data;
        }

        public List<ExtUserBean> getList() {
            return list;
        }

        /**
         * Appends rather than replaces: the list is never cleared, so calling setData twice with
         * the same object yields every user twice. Keys are read in fixed order A to Z, then "#",
         * whatever order the JSON holds them; for example {"B":[u1],"A":[u2,u3]} gives [u2, u3,
         * u1]. Any key outside these 27 is ignored.
         */
        public void setData(JSONObject data) {
            this.data = data;
            if (data != null) {
                try {
                    // Each value is read back as a string and reparsed with JSON.parseArray into
                    // ExtUserBean objects, which are added in their array order.
                    if (data.containsKey("A")) {
                        list.addAll(JSON.parseArray(data.getString("A"), ExtUserBean.class));
                    }
                    if (data.containsKey("B")) {
                        list.addAll(JSON.parseArray(data.getString("B"), ExtUserBean.class));
                    }
                    if (data.containsKey("C")) {
                        list.addAll(JSON.parseArray(data.getString("C"), ExtUserBean.class));
                    }
                    if (data.containsKey("D")) {
                        list.addAll(JSON.parseArray(data.getString("D"), ExtUserBean.class));
                    }
                    if (data.containsKey("E")) {
                        list.addAll(JSON.parseArray(data.getString("E"), ExtUserBean.class));
                    }
                    if (data.containsKey("F")) {
                        list.addAll(JSON.parseArray(data.getString("F"), ExtUserBean.class));
                    }
                    if (data.containsKey("G")) {
                        list.addAll(JSON.parseArray(data.getString("G"), ExtUserBean.class));
                    }
                    if (data.containsKey("H")) {
                        list.addAll(JSON.parseArray(data.getString("H"), ExtUserBean.class));
                    }
                    if (data.containsKey("I")) {
                        list.addAll(JSON.parseArray(data.getString("I"), ExtUserBean.class));
                    }
                    if (data.containsKey("J")) {
                        list.addAll(JSON.parseArray(data.getString("J"), ExtUserBean.class));
                    }
                    if (data.containsKey("K")) {
                        list.addAll(JSON.parseArray(data.getString("K"), ExtUserBean.class));
                    }
                    if (data.containsKey("L")) {
                        list.addAll(JSON.parseArray(data.getString("L"), ExtUserBean.class));
                    }
                    if (data.containsKey("M")) {
                        list.addAll(JSON.parseArray(data.getString("M"), ExtUserBean.class));
                    }
                    if (data.containsKey("N")) {
                        list.addAll(JSON.parseArray(data.getString("N"), ExtUserBean.class));
                    }
                    if (data.containsKey("O")) {
                        list.addAll(JSON.parseArray(data.getString("O"), ExtUserBean.class));
                    }
                    if (data.containsKey("P")) {
                        list.addAll(JSON.parseArray(data.getString("P"), ExtUserBean.class));
                    }
                    if (data.containsKey("Q")) {
                        list.addAll(JSON.parseArray(data.getString("Q"), ExtUserBean.class));
                    }
                    if (data.containsKey("R")) {
                        list.addAll(JSON.parseArray(data.getString("R"), ExtUserBean.class));
                    }
                    if (data.containsKey("S")) {
                        list.addAll(JSON.parseArray(data.getString("S"), ExtUserBean.class));
                    }
                    if (data.containsKey("T")) {
                        list.addAll(JSON.parseArray(data.getString("T"), ExtUserBean.class));
                    }
                    if (data.containsKey("U")) {
                        list.addAll(JSON.parseArray(data.getString("U"), ExtUserBean.class));
                    }
                    if (data.containsKey("V")) {
                        list.addAll(JSON.parseArray(data.getString("V"), ExtUserBean.class));
                    }
                    if (data.containsKey("W")) {
                        list.addAll(JSON.parseArray(data.getString("W"), ExtUserBean.class));
                    }
                    if (data.containsKey("X")) {
                        list.addAll(JSON.parseArray(data.getString("X"), ExtUserBean.class));
                    }
                    if (data.containsKey("Y")) {
                        list.addAll(JSON.parseArray(data.getString("Y"), ExtUserBean.class));
                    }
                    if (data.containsKey("Z")) {
                        list.addAll(JSON.parseArray(data.getString("Z"), ExtUserBean.class));
                    }
                    // "#" is the last key checked, so its users always follow every lettered group
                    // in the list.
                    if (data.containsKey("#")) {
                        list.addAll(JSON.parseArray(data.getString("#"), ExtUserBean.class));
                    }
                } catch (Exception e) {
                    // 解析失败时保留已解析的部分
                }
            }
        }

        /**
         * Replaces the list outright; a later setData call appends into whatever list was passed
         * here.
         */
        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }
    }
}
