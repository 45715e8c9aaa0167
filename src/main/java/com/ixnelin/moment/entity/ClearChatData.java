package com.ixnelin.moment.entity;

/**
 * Reply of get_clear_time: how long chat messages are kept (time).
 */
public class ClearChatData extends BaseResData {

    private ClearBean data;

    public ClearBean getData() {
        return data;
    }

    public void setData(ClearBean data) {
        this.data = data;
    }

    /**
     * time is the keeping duration the server sets; 0 keeps everything.
     */
    public static class ClearBean {

        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
