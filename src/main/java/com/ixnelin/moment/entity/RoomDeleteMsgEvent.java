/*
 * Immutable event wrapping one SockeetRoomDelMsg, fixed at construction; a null message is stored
 * and returned as is.
 */
package com.ixnelin.moment.entity;

public final class RoomDeleteMsgEvent {

    private final SockeetRoomDelMsg bean;

    public RoomDeleteMsgEvent(SockeetRoomDelMsg bean) {
        this.bean = bean;
    }

    public final SockeetRoomDelMsg getBean() {
        return bean;
    }
}
