package com.ixnelin.moment.entity.qiniu;

import com.ixnelin.moment.entity.BaseResData;

/**
 * Reply of the Qiniu upload-token call: the token, the region it is for, and the URL prefix of
 * the uploaded files.
 */
public class QiniuTokenData extends BaseResData {

    private TokenData data;

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }

    /**
     * country_type picks the upload region; url + object key is the file's address.
     */
    public static class TokenData {

        private String token;
        private int country_type;
        private String url;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getCountry_type() {
            return country_type;
        }

        public void setCountry_type(int country_type) {
            this.country_type = country_type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
