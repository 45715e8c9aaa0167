/*
 * Describes a user or room entry that can pass between Android components as a Parcelable. Plain
 * getters and setters hold the values. writeToParcel and the TVUser(Parcel) constructor must keep
 * exactly the same field order, because Parcel reads are positional. Only some fields cross a
 * parcel: type, state, room_id, nickname, avatar, uid, logout_timestamp and live are not written,
 * so a copy rebuilt through CREATOR has them at null or 0.
 */
package com.ixnelin.moment.entity.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnelin.moment.entity.SearchUserLiveBean;

import java.util.List;

public class TVUser implements Parcelable {
    private String cover;
    private String face;
    private int online_num;
    private String roomid;
    /**
     * tv_id is an int here while LiveDetailsBean.tv_id is a String. Moving a value between them
     * needs explicit conversion, and Integer.parseInt throws on non-numeric text.
     */
    private int tv_id;
    private String url;
    private String username;
    private String skin;
    private String member_id;
    private String room_user_num;
    private String tournament_id;
    private String viewer;
    private String type;
    private int state;
    private String room_id;
    private String nickname;
    private String avatar;
    private String uid;
    private int logout_timestamp;
    /**
     * Defaults to false and changes only through setPlaying or when read back from a parcel, where
     * it is the single boolean written, encoded as one byte.
     */
    private boolean isPlaying = false;
    /**
     * The list reference is stored and returned as-is with no copy. It is null until setLive is
     * called and is not carried through the parcel.
     */
    private List<SearchUserLiveBean> live;

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getFace() {
        return face;
    }

    public List<SearchUserLiveBean> getLive() {
        return live;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline_num() {
        return online_num;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_user_num() {
        return room_user_num;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getSkin() {
        return skin;
    }

    public int getState() {
        return state;
    }

    public String getTournament_id() {
        return tournament_id;
    }

    public int getTv_id() {
        return tv_id;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getViewer() {
        return viewer;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLive(List<SearchUserLiveBean> live) {
        this.live = live;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline_num(int online_num) {
        this.online_num = online_num;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRoom_user_num(String room_user_num) {
        this.room_user_num = room_user_num;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public void setTv_id(int tv_id) {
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

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    /**
     * Leaves every field at its default (null, 0, or false for isPlaying) for callers to fill
     * through setters.
     */
    public TVUser() {
    }

    /**
     * Android requires a static field named CREATOR to rebuild Parcelable instances.
     * createFromParcel delegates to TVUser(Parcel), and newArray only allocates an array of nulls.
     */
    public static final Creator<TVUser> CREATOR = new Creator<TVUser>() {
        public TVUser createFromParcel(Parcel in) {
            return new TVUser(in);
        }

        public TVUser[] newArray(int size) {
            return new TVUser[size];
        }
    };

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve fields and then the playing flag, and ignores flags. Any change to this
     * sequence must be mirrored in TVUser(Parcel). For example, inserting a writeInt before roomid
     * would make the reader take those bytes as the roomid string and shift every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(face);
        dest.writeInt(online_num);
        dest.writeString(roomid);
        dest.writeInt(tv_id);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeString(skin);
        dest.writeString(member_id);
        dest.writeString(room_user_num);
        dest.writeString(tournament_id);
        dest.writeString(viewer);
        // The boolean travels as one byte, 1 for true and 0 for false, which the reader turns back
        // into a boolean with != 0.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }

    /**
     * Reads the values in the order writeToParcel wrote them. Fields that were not written keep
     * their defaults, null or 0.
     */
    public TVUser(Parcel in) {
        cover = in.readString();
        face = in.readString();
        online_num = in.readInt();
        roomid = in.readString();
        tv_id = in.readInt();
        url = in.readString();
        username = in.readString();
        skin = in.readString();
        member_id = in.readString();
        room_user_num = in.readString();
        tournament_id = in.readString();
        viewer = in.readString();
        isPlaying = in.readByte() != 0;
    }
}
