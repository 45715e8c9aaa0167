/*
 * Wraps one recommendation payload under the data field of a BaseResData subclass; the nested
 * entity groups five lists of LiveInfoBean with an int flag, and every accessor reads or writes
 * its field directly with no copying or checks.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class RecommendHotLiveData extends BaseResData {

    private RecommendHotLiveEntity data;

    public RecommendHotLiveEntity getData() {
        return data;
    }

    public void setData(RecommendHotLiveEntity data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an outer instance; each list stays null until its
     * setter runs, and is_video starts at 0.
     */
    public static class RecommendHotLiveEntity {

        private int is_video;
        private List<LiveInfoBean> advert;
        private List<LiveInfoBean> banner;
        private List<LiveInfoBean> hot_matches;
        private List<LiveInfoBean> list;
        private List<LiveInfoBean> recommend;

        /**
         * Getters hand back the stored list reference itself, so edits made by a caller show up in
         * this entity.
         */
        public List<LiveInfoBean> getAdvert() {
            return advert;
        }

        public List<LiveInfoBean> getBanner() {
            return banner;
        }

        public List<LiveInfoBean> getHot_matches() {
            return hot_matches;
        }

        public int getIs_video() {
            return is_video;
        }

        public List<LiveInfoBean> getList() {
            return list;
        }

        public List<LiveInfoBean> getRecommend() {
            return recommend;
        }

        public void setAdvert(List<LiveInfoBean> advert) {
            this.advert = advert;
        }

        public void setBanner(List<LiveInfoBean> banner) {
            this.banner = banner;
        }

        public void setHot_matches(List<LiveInfoBean> hot_matches) {
            this.hot_matches = hot_matches;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        public void setList(List<LiveInfoBean> list) {
            this.list = list;
        }

        public void setRecommend(List<LiveInfoBean> recommend) {
            this.recommend = recommend;
        }


    }
}
