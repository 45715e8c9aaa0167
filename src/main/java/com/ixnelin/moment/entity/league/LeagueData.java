/*
 * Holds one league category's content: a list of standings rows (LeagueEntity) and a list of match
 * rows (TournamentEntity), alongside int cate and is_rank values. LeagueData has no response
 * wrapper of its own and is carried by LeagueCateOutData. Both nested classes are plain property
 * holders whose getters and setters store and return values unchanged. No field is derived from
 * another in this file, so totals, rates and scores must already agree when they are set.
 */
package com.ixnelin.moment.entity.league;

import com.ixnelin.moment.entity.BaseTitleData;

import java.util.List;

public class LeagueData  {

        /**
         * One LeagueEntity per standings entry, kept in the order received; nothing here sorts the
         * list by ranking.
         */
        private List<LeagueEntity> stand;
        /**
         * A plain int; LeagueSeasonData also has an int cate, and nothing here ties the two
         * together.
         */
        private int cate;
        /**
         * An int flag rather than a boolean, so callers compare it against a number; no check
         * limits it to 0 or 1.
         */
        private int is_rank;
        /**
         * Independent of stand: nothing here links a TournamentEntity to a LeagueEntity by team.
         */
        private List<TournamentEntity> match;

        public int getCate() {
            return cate;
        }

        public int getIs_rank() {
            return is_rank;
        }

        public List<TournamentEntity> getMatch() {
            return match;
        }

        public List<LeagueEntity> getStand() {
            return stand;
        }

        public void setCate(int cate) {
            this.cate = cate;
        }

        public void setIs_rank(int is_rank) {
            this.is_rank = is_rank;
        }

        public void setMatch(List<TournamentEntity> match) {
            this.match = match;
        }

        public void setStand(List<LeagueEntity> stand) {
            this.stand = stand;
        }

    /**
     * One standings row. It extends BaseTitleData, as LeagueMemberData does, so both row types can
     * be handled through that shared base type.
     */
    public static class LeagueEntity extends BaseTitleData{

            /**
             * A row id held as an int, separate from league_id, which is a boxed Long.
             */
            private int id;
            /**
             * Boxed, so it can be null; unboxing the getter's result into a long throws
             * NullPointerException when no value was set.
             */
            private Long league_id;

            /**
             * A String here, while LeagueMemberData uses an int team_id, so matching a standings
             * row to a player row needs a conversion.
             */
            private String team_id;
            private String season;
            private String league_sub_name;
            private String league_group_name;
            private String league_name_short;
            /**
             * Stored as received, not computed from win_count, draw_count and lose_count, so the
             * four can disagree if the source does.
             */
            private int total_count;//比赛场
            private int win_count;
            private int draw_count;
            private int lose_count;
            /**
             * No goal-difference field exists; a reader has to compute it from this and
             * lose_score, e.g. 12 scored and 7 conceded gives 5.
             */
            private int get_score;//进球数
            private int lose_score;//失球数
            /**
             * Stored separately from ranking; neither value is computed from the other here.
             */
            private int integral;//积分
            private int ranking;//排名

        /**
         * A plain int whose values are not checked here; it is independent of
         * TournamentEntity.state.
         */
        private int state;
        /**
         * An int flag, not a boolean, stored without checks.
         */
        private int is_promoted;//是否晋级
        /**
         * Kept as the String received; nothing here parses or validates it.
         */
        private String color;//排名线颜色值
        private String alliance_name;
        private String team_name;
        private String team_logo;
        /**
         * Kept as text rather than a number, so it is never recomputed from win_count and
         * total_count and stays exactly as received.
         */
        private String win_rate;
        /**
         * grade_league_name and grade_color are read as a pair, but they are set independently, so
         * one can be present without the other.
         */
        private String grade_league_name;//分组名称
        private String grade_color;//分组颜色值
        /**
         * round_name and group_name are free text alongside league_group_name; no field here
         * relates them.
         */
        private String round_name;
        private String group_name;

        public String getAlliance_name() {
                return alliance_name;
            }

            public String getColor() {
                return color;
            }

            public int getDraw_count() {
                return draw_count;
            }

            public int getGet_score() {
                return get_score;
            }

            public String getGrade_color() {
                return grade_color;
            }

            public String getGrade_league_name() {
                return grade_league_name;
            }

        public String getGroup_name() {
            return group_name;
        }

        public int getId() {
                return id;
            }

            public int getIntegral() {
                return integral;
            }

            public int getIs_promoted() {
                return is_promoted;
            }

            public String getLeague_group_name() {
                return league_group_name;
            }

            public Long getLeague_id() {
                return league_id;
            }

            public String getLeague_name_short() {
                return league_name_short;
            }

            public String getLeague_sub_name() {
                return league_sub_name;
            }

            public int getLose_count() {
                return lose_count;
            }

            public int getLose_score() {
                return lose_score;
            }

            public int getRanking() {
                return ranking;
            }

            public String getRound_name() {
                return round_name;
            }

            public String getSeason() {
                return season;
            }

            public int getState() {
                return state;
            }

            public String getTeam_id() {
                return team_id;
            }

            public String getTeam_logo() {
                return team_logo;
            }

            public String getTeam_name() {
                return team_name;
            }

            public int getTotal_count() {
                return total_count;
            }

            public int getWin_count() {
                return win_count;
            }

            public String getWin_rate() {
                return win_rate;
            }

            public void setAlliance_name(String alliance_name) {
                this.alliance_name = alliance_name;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public void setDraw_count(int draw_count) {
                this.draw_count = draw_count;
            }

            public void setGet_score(int get_score) {
                this.get_score = get_score;
            }

            public void setGrade_color(String grade_color) {
                this.grade_color = grade_color;
            }

            public void setGrade_league_name(String grade_league_name) {
                this.grade_league_name = grade_league_name;
            }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setId(int id) {
                this.id = id;
            }

            public void setIntegral(int integral) {
                this.integral = integral;
            }

            public void setIs_promoted(int is_promoted) {
                this.is_promoted = is_promoted;
            }

            public void setLeague_group_name(String league_group_name) {
                this.league_group_name = league_group_name;
            }

            public void setLeague_id(Long league_id) {
                this.league_id = league_id;
            }

            public void setLeague_name_short(String league_name_short) {
                this.league_name_short = league_name_short;
            }

            public void setLeague_sub_name(String league_sub_name) {
                this.league_sub_name = league_sub_name;
            }

            public void setLose_count(int lose_count) {
                this.lose_count = lose_count;
            }

            public void setLose_score(int lose_score) {
                this.lose_score = lose_score;
            }

            public void setRanking(int ranking) {
                this.ranking = ranking;
            }

            public void setRound_name(String round_name) {
                this.round_name = round_name;
            }

            public void setSeason(String season) {
                this.season = season;
            }

            public void setState(int state) {
                this.state = state;
            }

            public void setTeam_id(String team_id) {
                this.team_id = team_id;
            }

            public void setTeam_logo(String team_logo) {
                this.team_logo = team_logo;
            }

            public void setTeam_name(String team_name) {
                this.team_name = team_name;
            }

            public void setTotal_count(int total_count) {
                this.total_count = total_count;
            }

            public void setWin_count(int win_count) {
                this.win_count = win_count;
            }

            public void setWin_rate(String win_rate) {
                this.win_rate = win_rate;
            }
        }

    /**
     * One match row. Home and away mirror each other field for field: each side has a logo, three
     * name strings (the zh, zht and sb suffixes) and two int scores. The row also carries a match
     * time, an on_time string, a state and a tournament_id.
     */
    public static class TournamentEntity {

        /**
         * The _up scores are separate ints from home_score and away_score; nothing here derives
         * one from the other.
         */
        private int home_score_up;
        private int away_score_up;
        /**
         * Held as a long, unlike on_time, which is a String; this class does not convert one into
         * the other.
         */
        private long match_time_int;
        private String on_time;
        /**
         * An int state whose values are not checked here.
         */
        private int state;
        private int home_score;
        private String away_name_sb;
        /**
         * A primitive long, while LeagueEntity.league_id is a boxed Long, so this field reads 0
         * rather than null when never set.
         */
        private long tournament_id;
        private int away_score;
        private String home_name_zht;
        private String away_logo;
        private String home_logo;
        private String away_name_zh;
        private String home_name_zh;
        private String home_name_sb;
        private String away_name_zht;

        public String getAway_logo() {
            return away_logo;
        }

        public String getAway_name_sb() {
            return away_name_sb;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public String getAway_name_zht() {
            return away_name_zht;
        }

        public int getAway_score() {
            return away_score;
        }

        public int getAway_score_up() {
            return away_score_up;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public String getHome_name_sb() {
            return home_name_sb;
        }

        public String getHome_name_zh() {
            return home_name_zh;
        }

        public String getHome_name_zht() {
            return home_name_zht;
        }

        public int getHome_score() {
            return home_score;
        }

        public int getHome_score_up() {
            return home_score_up;
        }

        public long getMatch_time_int() {
            return match_time_int;
        }

        public String getOn_time() {
            return on_time;
        }

        public int getState() {
            return state;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public void setAway_name_sb(String away_name_sb) {
            this.away_name_sb = away_name_sb;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public void setAway_name_zht(String away_name_zht) {
            this.away_name_zht = away_name_zht;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public void setAway_score_up(int away_score_up) {
            this.away_score_up = away_score_up;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public void setHome_name_sb(String home_name_sb) {
            this.home_name_sb = home_name_sb;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public void setHome_name_zht(String home_name_zht) {
            this.home_name_zht = home_name_zht;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public void setHome_score_up(int home_score_up) {
            this.home_score_up = home_score_up;
        }

        public void setMatch_time_int(long match_time_int) {
            this.match_time_int = match_time_int;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }
    }
}
