package com.ixnelin.moment.entity;

/**
 * Reply of get_version: the newest version of the app for this channel.
 */
public class UpdateData extends BaseResData {

    private UpdateBean data;

    public UpdateBean getData() {
        return data;
    }

    public void setData(UpdateBean data) {
        this.data = data;
    }

    /**
     * ver is compared as text with the installed version name; state is the update type
     * (forced or not), force_ver the lowest version allowed; url and md5_sign locate the APK.
     */
    public static class UpdateBean {

        private String ver;
        private int state;
        private String content;
        private String force_ver;
        private String url;
        private String md5_sign;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getForce_ver() {
            return force_ver;
        }

        public void setForce_ver(String force_ver) {
            this.force_ver = force_ver;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5_sign() {
            return md5_sign;
        }

        public void setMd5_sign(String md5_sign) {
            this.md5_sign = md5_sign;
        }
    }
}
