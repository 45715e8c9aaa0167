/*
 * Pairs one room_id with a list of mid strings; the list is kept as the same reference passed in,
 * and both stay null until set.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class SockeetRoomDelMsg {

    private String room_id;
    private List<String> mid;

    public List<String> getMid() {
        return mid;
    }

    public void setMid(List<String> mid) {
        this.mid = mid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }


}
