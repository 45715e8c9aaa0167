package com.ixnelin.moment.entity.socket;

/**
 * One socket push: the event name, its channel (presence-<uid>, group-<gid>, room-<id>) and data,
 * a JSON text.
 */
public class SocketData {

    private String event;
    private String channel;
    private String data;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
