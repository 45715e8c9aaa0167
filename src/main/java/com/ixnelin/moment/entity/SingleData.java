/*
 * Response wrapper extending BaseResData whose data field holds one SingleBean.
 */
package com.ixnelin.moment.entity;

public class SingleData extends BaseResData {

    private SingleBean data;

    public SingleBean getData() {
        return data;
    }

    public void setData(SingleBean data) {
        this.data = data;
    }

    /**
     * Static nested holder of two Strings, push_type and qr_url, each null until set; no values
     * are checked or parsed here.
     */
    public static class SingleBean {

        private String push_type;
        private String qr_url;

        public String getPush_type() {
            return push_type;
        }

        public void setPush_type(String push_type) {
            this.push_type = push_type;
        }

        public String getQr_url() {
            return qr_url;
        }

        public void setQr_url(String qr_url) {
            this.qr_url = qr_url;
        }
    }
}
