/*
 * Carries one search result as 38 mutable fields, mostly Strings with a few ints and a TVUser
 * list, and implements Parcelable so it can be written into and rebuilt from an Android Parcel.
 * writeToParcel writes every field in one fixed sequence and the Parcel constructor reads them
 * back in that same sequence, so the two must always change together. The no-arg constructor plus
 * setters serve other paths, and setVideo_url is the one setter with a side effect, on url. Field
 * declarations are scattered through the class, which has no effect on the parcel layout.
 */
package com.ixnelin.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnelin.moment.entity.live.TVUser;

import java.util.List;

public class SearchLiveBean implements Parcelable {

    /**
     * The only non-scalar field; it is parceled with writeTypedList and rebuilt with
     * TVUser.CREATOR, which needs TVUser to be Parcelable.
     */
    private List<TVUser> anchor;
    private String away_logo;
    private String away_score;
    private String away_team_zh;
    private String color;
    private String cover;
    private String day;
    private String face;
    private String home_logo;
    private String home_name_zh;
    private String home_score;
    private String home_team_zh;
    /**
     * id, is_friend, state, start_time_int and match_time_int are the int fields; each goes
     * through writeInt and readInt, and an unset one parcels as 0.
     */
    private int id;
    private int is_friend;
    private String league_id;
    private String league_name_zh;
    private String member_id;
    private String nickname;
    private String on_time;
    private String room_id;
    private String room_user_num;
    private String skin;
    private String start_time;
    /**
     * Kept beside the String start_time; the class never derives one from the other, so both must
     * be set by the caller.
     */
    private int start_time_int;
    private int state;
    private String tournament_id;
    private String tournament_type;
    private String tv_id;
    private String type;
    private String uid;
    private String url;
    private String screen_url;

    /**
     * Needed alongside the Parcel constructor because declaring that one removes the implicit
     * no-arg constructor; it leaves all fields null or 0.
     */
    public SearchLiveBean() {
    }

    public String getScreen_url() {
        return screen_url;
    }

    public void setScreen_url(String screen_url) {
        this.screen_url = screen_url;
    }

    /**
     * username, video and viewer are Strings parceled together right after screen_url; nothing
     * converts viewer to a number here.
     */
    private String username;
    private String video;
    private String viewer;
    private int match_time_int;

    /**
     * Reads only video_url; url may hold a different value if setUrl ran after setVideo_url.
     */
    public String getVideo_url() {
        return video_url;
    }

    // a non-null video url also replaces the play url
    public void setVideo_url(String url) {
        // Example: with url "a", setVideo_url("b") leaves url and video_url both "b"; a later
        // setVideo_url(null) sets video_url to null but keeps url at "b".
        if(url!=null){
            this.url = url;
        }

        this.video_url = url;
    }

    /**
     * Declared after its accessors, which Java allows; it is parceled between tournament_id and
     * day.
     */
    private String video_url;
    public String getUrl() {
        return url;
    }

    /**
     * Plain assignment; calling it after setVideo_url makes url differ from video_url.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTv_id() {
        return tv_id;
    }

    public void setTv_id(String tv_id) {

        this.tv_id = tv_id;
    }

    public List<TVUser> getAnchor() {
        return anchor;
    }

    public String getAway_logo() {
        return away_logo;
    }

    public String getAway_score() {
        return away_score;
    }

    public String getAway_team_zh() {
        return away_team_zh;
    }

    public String getColor() {
        return color;
    }

    public String getCover() {
        return cover;
    }

    public String getFace() {
        return face;
    }

    public String getHome_logo() {
        return home_logo;
    }

    public String getHome_name_zh() {
        return home_name_zh;
    }

    public String getHome_score() {
        return home_score;
    }

    public String getHome_team_zh() {
        return home_team_zh;
    }

    public int getId() {
        return id;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public String getLeague_id() {
        return league_id;
    }

    public String getLeague_name_zh() {
        return league_name_zh;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOn_time() {
        return on_time;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_user_num() {
        return room_user_num;
    }

    public String getSkin() {
        return skin;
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

    public String getTitle() {
        return title;
    }

    public String getTournament_id() {
        return tournament_id;
    }

    public String getTournament_type() {
        return tournament_type;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getVideo() {
        return video;
    }

    public String getViewer() {
        return viewer;
    }

    public void setAnchor(List<TVUser> anchor) {
        this.anchor = anchor;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public void setAway_score(String away_score) {
        this.away_score = away_score;
    }

    public void setAway_team_zh(String away_team_zh) {
        this.away_team_zh = away_team_zh;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public void setHome_score(String home_score) {
        this.home_score = home_score;
    }

    public void setHome_team_zh(String home_team_zh) {
        this.home_team_zh = home_team_zh;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRoom_user_num(String room_user_num) {
        this.room_user_num = room_user_num;
    }

    public void setSkin(String skin) {
        this.skin = skin;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public void setTournament_type(String tournament_type) {
        this.tournament_type = tournament_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    public int getMatch_time_int() {
        return match_time_int;
    }

    public void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
    }




    /**
     * Parcelable requires this public static CREATOR; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<SearchLiveBean> CREATOR = new Parcelable.Creator<SearchLiveBean>() {
        @Override
        public SearchLiveBean createFromParcel(Parcel source) {
            return new SearchLiveBean(source);
        }


        @Override
        public SearchLiveBean[] newArray(int size) {
            return new SearchLiveBean[size];
        }

    };


    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the parcel format: each write here must match the read at the same
        // position in the Parcel constructor, in type as well as order. For example, moving
        // writeInt(state) ahead of writeString(start_time) without moving the matching read would
        // feed the int into start_time and shift every later field.
        dest.writeString(this.away_logo);
        dest.writeString(this.away_score);
        dest.writeString(this.away_team_zh);
        dest.writeString(this.color);
        dest.writeString(this.cover);
        dest.writeString(this.face);
        dest.writeString(this.home_logo);
        dest.writeString(this.home_score);
        dest.writeString(this.home_team_zh);
        dest.writeString(this.league_id);
        dest.writeString(this.league_name_zh);
        dest.writeString(this.member_id);
        dest.writeString(this.on_time);
        dest.writeString(this.room_user_num);
        dest.writeString(this.skin);
        dest.writeString(this.start_time);
        dest.writeInt(this.state);
        dest.writeString(this.tv_id);
        dest.writeString(this.type);
        // url and video_url are written as separate strings, so a bean whose url was set through
        // setVideo_url keeps both values after the round trip.
        dest.writeString(this.url);
        dest.writeString(this.screen_url);
        dest.writeString(this.username);
        dest.writeString(this.video);
        dest.writeString(this.viewer);
        dest.writeString(this.room_id);
        dest.writeString(this.uid);
        dest.writeInt(this.is_friend);
        dest.writeInt(this.start_time_int);
        dest.writeString(this.title);
        dest.writeString(this.tournament_id);
        dest.writeString(this.video_url);
        dest.writeString(this.day);
        // A typed list is written with its size first, then each element through its own
        // writeToParcel; a null list round-trips as null.
        dest.writeTypedList(this.anchor);
        dest.writeString(this.tournament_type);
        dest.writeInt(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.home_name_zh);
        // Written last, so it is read last; a new field must be appended here and at the end of
        // the constructor together.
        dest.writeInt(this.match_time_int);
    }

    /**
     * Fills fields straight from the Parcel without calling setters, so the side effect of
     * setVideo_url does not run and url keeps its parceled value.
     */
    public SearchLiveBean(Parcel in) {
        this.away_logo = in.readString();
        this.away_score = in.readString();
        this.away_team_zh = in.readString();
        this.color = in.readString();
        this.cover = in.readString();
        this.face = in.readString();
        this.home_logo = in.readString();
        this.home_score = in.readString();
        this.home_team_zh = in.readString();
        this.league_id = in.readString();
        this.league_name_zh = in.readString();
        this.member_id = in.readString();
        this.on_time = in.readString();
        this.room_user_num = in.readString();
        this.skin = in.readString();
        this.start_time = in.readString();
        this.state = in.readInt();
        this.tv_id = in.readString();
        this.type = in.readString();
        this.url = in.readString();
        this.screen_url = in.readString();
        this.username = in.readString();
        this.video = in.readString();
        this.viewer = in.readString();
        this.room_id = in.readString();
        this.uid = in.readString();
        this.is_friend = in.readInt();
        this.start_time_int = in.readInt();
        this.title = in.readString();
        this.tournament_id = in.readString();
        this.video_url = in.readString();
        this.day = in.readString();
        // TVUser.CREATOR rebuilds each element; a null list written by writeTypedList comes back
        // as null rather than empty.
        this.anchor = in.createTypedArrayList(TVUser.CREATOR);
        this.tournament_type = in.readString();
        this.id = in.readInt();
        this.nickname = in.readString();
        this.home_name_zh = in.readString();
        this.match_time_int = in.readInt();
    }

    /**
     * Declared at the end but parceled between start_time_int and tournament_id; only the order
     * inside writeToParcel and the constructor matters.
     */
    private String title;
}
