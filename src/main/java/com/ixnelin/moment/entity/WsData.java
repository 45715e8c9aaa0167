package com.ixnelin.moment.entity;

/**
 * Reply of ws_token: the token (t) that the live-room socket URL carries.
 */
public class WsData extends BaseResData {

    private WsBean data;

    public WsBean getData() {
        return data;
    }

    public void setData(WsBean data) {
        this.data = data;
    }

    /**
     * t is used once, as ?t= on the room socket URL.
     */
    public static class WsBean {

        private String t;

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }
    }
}
