/*
 * Carries one live-room or match entry as a flat set of mostly string fields and moves it between
 * Android components through Parcelable. Instances are filled through setters after the no-arg
 * constructor, or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor
 * are a pair that must read back values in exactly the order they were written, because a Parcel
 * is positional. Only 30 of the fields cross a parcel, so the rest come back null or 0 on the
 * receiving side. One setter, setVideo_url, also rewrites url, so the order of setter calls
 * matters.
 */
package com.ixnelin.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnelin.moment.entity.live.TVUser;

import java.util.List;

public class LiveInfoBean implements Parcelable {
    /**
     * Android finds this field by its exact name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<LiveInfoBean> CREATOR = new Creator<LiveInfoBean>() {
        public LiveInfoBean createFromParcel(Parcel parcel) {
            return new LiveInfoBean(parcel);
        }

        // The argument is the requested array length, whatever its name says. The array comes back
        // full of nulls for the platform to fill.
        public LiveInfoBean[] newArray(int source) {
            return new LiveInfoBean[source];
        }
    };
    private String tournament_id;
    private int ad_type;
    private String video_url;
    private String away_logo;
    private String away_score;
    private String away_team_zh;
    private String color;
    private String cover;
    private String face;
    private String home_logo;
    private String home_score;
    private String home_team_zh;
    private String league_id;
    private String league_name_zh;
    private String member_id;
    private String on_time;
    private String room_user_num;
    private String skin;
    private String start_time;
    private int state;
    private String tv_id;
    private String type;
    private String url;
    private String username;
    private String video;
    private String viewer;
    private String room_id;
    private String uid;
    private int is_friend;
    /**
     * Kept alongside the string start_time; the two are set and parcelled independently, so
     * nothing keeps them in step.
     */
    private int start_time_int;
    private String title;
    /**
     * Not parcelled: after a round trip through CREATOR this list is null.
     */
    private List<TVUser> anchor;
    /**
     * From here to video_type, plus ad_type above, no field is written to the parcel. An instance
     * rebuilt by CREATOR has these as null or 0 even if the sender had set them.
     */
    private String day;
    private String away_name_zh;
    private String home_name_zh;
    private String tournament_type;
    private String url_flv;
    private String league_name;
    private int match_time_int;
    private String nickname;
    private int jump_type;
    private int id;
    private int video_type;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit default constructor.
     * It leaves every field null or 0.
     */
    public LiveInfoBean() {
    }

    public int getAd_type() {
        return this.ad_type;
    }

    public List<TVUser> getAnchor() {
        return this.anchor;
    }

    public String getAway_logo() {
        return this.away_logo;
    }

    public String getAway_name_zh() {
        return this.away_name_zh;
    }

    public String getAway_score() {
        return this.away_score;
    }

    public String getAway_team_zh() {
        return this.away_team_zh;
    }

    public String getColor() {
        return this.color;
    }

    public String getCover() {
        return this.cover;
    }

    public String getDay() {
        return this.day;
    }

    public String getFace() {
        return this.face;
    }

    public String getHome_logo() {
        return this.home_logo;
    }

    public String getHome_name_zh() {
        return this.home_name_zh;
    }

    public String getHome_score() {
        return this.home_score;
    }

    public String getHome_team_zh() {
        return this.home_team_zh;
    }

    public int getId() {
        return this.id;
    }

    public int getIs_friend() {
        return this.is_friend;
    }

    public int getJump_type() {
        return this.jump_type;
    }

    public String getLeague_id() {
        return this.league_id;
    }

    public String getLeague_name() {
        return this.league_name;
    }

    public String getLeague_name_zh() {
        return this.league_name_zh;
    }

    public int getMatch_time_int() {
        return this.match_time_int;
    }

    public String getMember_id() {
        return this.member_id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getOn_time() {
        return this.on_time;
    }

    public String getRoom_id() {
        return this.room_id;
    }

    public String getRoom_user_num() {
        return this.room_user_num;
    }

    public String getSkin() {
        return this.skin;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public int getStart_time_int() {
        return this.start_time_int;
    }

    public int getState() {
        return this.state;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTournament_id() {
        return this.tournament_id;
    }

    public String getTournament_type() {
        return this.tournament_type;
    }

    public String getTv_id() {
        return this.tv_id;
    }

    public String getType() {
        return this.type;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrl_flv() {
        return this.url_flv;
    }

    public String getUsername() {
        return this.username;
    }

    public String getVideo() {
        return this.video;
    }

    public int getVideo_type() {
        return this.video_type;
    }

    public String getVideo_url() {
        return this.video_url;
    }

    public String getViewer() {
        return this.viewer;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setAnchor(List<TVUser> anchor) {
        this.anchor = anchor;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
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

    public void setDay(String day) {
        this.day = day;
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

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public void setLeague_name(String league_name) {
        this.league_name = league_name;
    }

    public void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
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

    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl_flv(String url_flv) {
        this.url_flv = url_flv;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    /**
     * A non-null argument also replaces url, so getUrl then returns the same value. A null
     * argument clears video_url but leaves url untouched. Example: with url "a", setVideo_url("b")
     * gives url "b" and video_url "b"; a following setVideo_url(null) keeps url "b" and sets
     * video_url to null. A later setUrl overwrites url again.
     */
    public void setVideo_url(String url) {
        if (url != null) {
            this.url = url;
        }
        this.video_url = url;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    /**
     * 0 declares that the parcelled contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 27 strings and 3 ints in a fixed order that the Parcel constructor mirrors one for
     * one. To carry another field, append a write here and a read at the same position there. A
     * mismatch shifts every later value, or makes a readInt consume string data. writeString
     * accepts null, so unset strings travel as null.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.away_logo);
        parcel.writeString(this.away_score);
        parcel.writeString(this.away_team_zh);
        parcel.writeString(this.color);
        parcel.writeString(this.cover);
        parcel.writeString(this.face);
        parcel.writeString(this.home_logo);
        parcel.writeString(this.home_score);
        parcel.writeString(this.home_team_zh);
        parcel.writeString(this.league_id);
        parcel.writeString(this.league_name_zh);
        parcel.writeString(this.member_id);
        parcel.writeString(this.on_time);
        parcel.writeString(this.room_user_num);
        parcel.writeString(this.skin);
        parcel.writeString(this.start_time);
        // The first int in the stream, between start_time and tv_id; the reader must call readInt
        // at this exact spot.
        parcel.writeInt(this.state);
        parcel.writeString(this.tv_id);
        parcel.writeString(this.type);
        // Written from its own field, apart from video_url at the end, so a round trip keeps both
        // values even when they differ.
        parcel.writeString(this.url);
        parcel.writeString(this.username);
        parcel.writeString(this.video);
        parcel.writeString(this.viewer);
        parcel.writeString(this.room_id);
        parcel.writeString(this.uid);
        // is_friend and start_time_int are the other two ints, written back to back.
        parcel.writeInt(this.is_friend);
        parcel.writeInt(this.start_time_int);
        parcel.writeString(this.title);
        parcel.writeString(this.tournament_id);
        parcel.writeString(this.video_url);
    }

    /**
     * Assigns fields directly instead of calling setters, so setVideo_url's copy into url is not
     * reapplied; url and video_url come back exactly as written.
     */
    public LiveInfoBean(Parcel parcel) {
        this.away_logo = parcel.readString();
        this.away_score = parcel.readString();
        this.away_team_zh = parcel.readString();
        this.color = parcel.readString();
        this.cover = parcel.readString();
        this.face = parcel.readString();
        this.home_logo = parcel.readString();
        this.home_score = parcel.readString();
        this.home_team_zh = parcel.readString();
        this.league_id = parcel.readString();
        this.league_name_zh = parcel.readString();
        this.member_id = parcel.readString();
        this.on_time = parcel.readString();
        this.room_user_num = parcel.readString();
        this.skin = parcel.readString();
        this.start_time = parcel.readString();
        this.state = parcel.readInt();
        this.tv_id = parcel.readString();
        this.type = parcel.readString();
        this.url = parcel.readString();
        this.username = parcel.readString();
        this.video = parcel.readString();
        this.viewer = parcel.readString();
        this.room_id = parcel.readString();
        this.uid = parcel.readString();
        this.is_friend = parcel.readInt();
        this.start_time_int = parcel.readInt();
        this.title = parcel.readString();
        this.tournament_id = parcel.readString();
        // Last read, matching the last write. The thirteen fields left out of the stream keep
        // their defaults.
        this.video_url = parcel.readString();
    }
}
