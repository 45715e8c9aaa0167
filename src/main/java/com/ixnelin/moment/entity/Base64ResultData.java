package com.ixnelin.moment.entity;

/**
 * Reply of get_captcha: the captcha key and its image as a base64 data URL.
 */
public class Base64ResultData extends BaseResData {

    private Base64Bean data;

    public Base64Bean getData() {
        return data;
    }

    public void setData(Base64Bean data) {
        this.data = data;
    }

    /**
     * key goes back with the typed code; img is "data:image/png;base64,...".
     */
    public static class Base64Bean {

        private String key;
        private String img;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
