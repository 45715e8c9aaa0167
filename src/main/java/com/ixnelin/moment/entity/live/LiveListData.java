/*
 * Models a live schedule response. LiveListData wraps a LiveListEntity holding a list of
 * LiveTimeData under date_list and a list of LiveMatchEntity under match_list. Each
 * LiveMatchEntity pairs a date string with a list of LiveBean, and each LiveBean may carry TVUser
 * records under anchor. All of these types are passive holders whose getters return stored
 * references and whose setters replace them unchecked. Nothing ties a LiveMatchEntity's date to
 * any LiveTimeData entry, so keeping the two lists aligned is up to whoever fills them.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;

import java.util.ArrayList;
import java.util.List;

public class LiveListData extends BaseResData {

    private LiveListEntity data;

    public LiveListEntity getData() {
        return data;
    }

    public void setData(LiveListEntity data) {
        this.data = data;
    }

    public static class LiveListEntity {
        /**
         * date_list is typed as the concrete ArrayList while match_list uses List. setDate_list
         * therefore only accepts an ArrayList, and a caller holding another List implementation
         * must copy it into one first.
         */
        private ArrayList<LiveTimeData> date_list;
        private List<LiveMatchEntity> match_list;

        public ArrayList<LiveTimeData> getDate_list() {
            return date_list;
        }

        public void setDate_list(ArrayList<LiveTimeData> date_list) {
            this.date_list = date_list;
        }

        public List<LiveMatchEntity> getMatch_list() {
            return match_list;
        }

        public void setMatch_list(List<LiveMatchEntity> match_list) {
            this.match_list = match_list;
        }
    }

    public static class LiveMatchEntity {

        private String date;
        private List<LiveBean> list;

        /**
         * Stores both arguments as given. The list is kept by reference, so later changes the
         * caller makes to it show through getList.
         */
        public LiveMatchEntity(String date, List<LiveBean> list) {
            this.date = date;
            this.list = list;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<LiveBean> getList() {
            return list;
        }

        public void setList(List<LiveBean> list) {
            this.list = list;
        }

        /**
         * Leaves date and list null, so code using this constructor must call the setters before
         * reading, or must handle null from both getters.
         */
        public LiveMatchEntity() {
        }
    }

    /**
     * One row of a match list. It shares many names with LiveDetailsBean, but type here is an int
     * while LiveDetailsBean.type is a String, so values cannot be copied across without
     * conversion.
     */
    public static class LiveBean {

        private String away_team_zh;
        private String away_logo;
        private int away_score;
        private String bo;
        private String color;
        private String day;
        private String faces;
        private String home_logo;
        private int home_score;
        private String home_team_zh;
        private int is_game;
        private int is_hot;
        private String league_id;
        private String league_name_zh;
        /**
         * member_ids, tv_ids, usernames and faces are each a single String. The class never splits
         * them, so any per-item use requires the caller to parse them.
         */
        private String member_ids;
        private String on_time;
        private String start_time;
        private int start_time_int;
        private int state;
        private String tournament_id;
        private String tournament_type;
        private String tv_ids;
        private int type;
        private String usernames;
        /**
         * anchor holds TVUser objects directly, next to the id strings in tv_ids and member_ids.
         * The class does not cross-check them, so the two can disagree.
         */
        private List<TVUser> anchor;

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public int getAway_score() {
            return away_score;
        }

        public String getBo() {
            return bo;
        }

        public String getColor() {
            return color;
        }

        public String getDay() {
            return day;
        }

        public String getFaces() {
            return faces;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public int getHome_score() {
            return home_score;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public int getIs_game() {
            return is_game;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public String getLeague_id() {
            return league_id;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public String getMember_ids() {
            return member_ids;
        }

        public String getOn_time() {
            return on_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public int getStart_time_int() {
            return start_time_int;
        }

        public int getState() {
            return state;
        }

        public String getTournament_id() {
            return tournament_id;
        }

        public String getTournament_type() {
            return tournament_type;
        }

        public String getTv_ids() {
            return tv_ids;
        }

        public int getType() {
            return type;
        }

        public String getUsernames() {
            return usernames;
        }

        public List<TVUser> getAnchor() {
            return anchor;
        }

        public void setAnchor(List<TVUser> anchor) {
            this.anchor = anchor;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public void setBo(String bo) {
            this.bo = bo;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setFaces(String faces) {
            this.faces = faces;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public void setIs_game(int is_game) {
            this.is_game = is_game;
        }

        public void setIs_hot(int is_hot) {
            this.is_hot = is_hot;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public void setMember_ids(String member_ids) {
            this.member_ids = member_ids;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStart_time_int(int start_time_int) {
            this.start_time_int = start_time_int;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTournament_id(String tournament_id) {
            this.tournament_id = tournament_id;
        }

        public void setTournament_type(String tournament_type) {
            this.tournament_type = tournament_type;
        }

        public void setTv_ids(String tv_ids) {
            this.tv_ids = tv_ids;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }
    }
}
