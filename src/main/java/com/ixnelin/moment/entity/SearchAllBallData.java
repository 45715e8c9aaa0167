/*
 * Response wrapper extending BaseResData whose data field holds one SearchAllBallEntity, an inner
 * holder of three result lists.
 */
package com.ixnelin.moment.entity;

import com.ixnelin.moment.entity.live.TVUser;

import java.util.List;

public class SearchAllBallData extends BaseResData {

    private SearchAllBallEntity data;

    public SearchAllBallEntity getData() {
        return data;
    }

    public void setData(SearchAllBallEntity data) {
        this.data = data;
    }

    /**
     * anchor_list holds TVUser items while ball and match_list share the SearchLiveBean element
     * type; each list is stored and returned as the same reference, and stays null until set.
     */
    public static class SearchAllBallEntity {

        private List<TVUser> anchor_list;
        private List<SearchLiveBean> ball;
        private List<SearchLiveBean> match_list;

        public List<TVUser> getAnchor_list() {
            return anchor_list;
        }

        public List<SearchLiveBean> getBall() {
            return ball;
        }

        public List<SearchLiveBean> getMatch_list() {
            return match_list;
        }

        public void setAnchor_list(List<TVUser> anchor_list) {
            this.anchor_list = anchor_list;
        }

        public void setBall(List<SearchLiveBean> ball) {
            this.ball = ball;
        }

        public void setMatch_list(List<SearchLiveBean> match_list) {
            this.match_list = match_list;
        }
    }
}
