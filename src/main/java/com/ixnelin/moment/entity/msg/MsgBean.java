/*
 * Message record holding sender, target, content and many display and state flags, with plain
 * accessors and no validation. It implements Parcelable: writeToParcel and the Parcel constructor
 * stream the same ordered subset of fields, and CREATOR hands the Parcel constructor to the
 * framework. Fields outside that subset, such as quote, role, sendId, revoked_at and identity,
 * come back at their Java defaults or initializers after a round trip. The no-argument constructor
 * and the long positional one differ in which fields they fill.
 */
package com.ixnelin.moment.entity.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgBean implements Parcelable {

   private String mid;
   /**
    * time and timestamp are separate int fields; both go through the parcel, timestamp early and
    * time as the very last value.
    */
   private int time;
   private String key;
   private String type;
   private String from;
   private String sub_type;
   private int timestamp;
   /**
    * revoked_at has accessors but is not written to the parcel, so a parceled copy reads it back
    * as 0.
    */
   private int revoked_at;
   private String to;
   private String content_type;
   private String content;
   private String gid;//群信息
   /**
    * groupname (lower case n) is the one carried by the parcel; groupName further down is a
    * separate field filled by the long constructor, and neither setter touches the other.
    */
   private String groupname;
   private String avatar;
   private String quote;
   private String from_avatar;
   private String from_name;
   private String from_name_ios;
   private String from_name_remark;
   private String to_avatar;
   /**
    * Set by the long constructor's last argument and by setRole; not parceled, so a copy reads 0.
    */
   private int role;//0:普通成员 1:管理员 2群主
   private String to_name;
   private String nickname;
   private String name;
   private String remark;
   /**
    * Serialized as one byte, 1 for true and 0 for false; getIsRead and setIsRead are its
    * accessors.
    */
   private boolean isRead;
   /**
    * Starts false here and again in the Parcel constructor, and is never written to the parcel.
    */
   private boolean isChecked = false;
   private boolean isFileExist;//处理本地文件是否存在
   /**
    * Integer status with no range enforced here; it passes through the long constructor and the
    * parcel as is.
    */
   private int msgStatus;
   private int unread_count;
   private String localAudioPath;
   private boolean isPlay;
   private int orientation;//视频的方向
   private String uid;//用户id 等同于MsgBean 的key字段
   /**
    * is_top and is_disturb are ints rather than booleans, carried through both the constructor and
    * the parcel unchanged.
    */
   private int is_top;
   private int is_disturb;
   /**
    * Only reachable through its setter; neither constructor nor the parcel fills it.
    */
   private String roomId; // 直播房间Id
   private int is_owner;
   private String groupName;
   /**
    * sendId, verifyStatus and isAutoClean are filled by the long constructor and setters but are
    * not in the parcel stream, so they read back as null and 0.
    */
   private String sendId;
   private int verifyStatus;
   private int isAutoClean;
   private String compressPath;
   private String verify;
   /**
    * Boxed so that null can mean no id; the parcel encodes that with a leading flag byte, so
    * reading must check the flag before any readLong.
    */
   private Long id;
   /**
    * Starts true, both by this initializer and again in the Parcel constructor; not carried by the
    * parcel, so a parceled copy always comes back true.
    */
   private boolean isVoicePlay = true;//语音消息播放状态
   /**
    * isSelf through isReSending default to false, have plain accessors, and none of them is
    * parceled.
    */
   private boolean isSelf;
   private boolean isAnchor;//是否是主播
   private boolean isManager;//是否是管理员
   private boolean isAssistant;//是否是助理
   private boolean isCustomServer;//是否是客服
   private boolean isReSending;//是否正在重新发送消息
   private int identity;//游戏用到的角色：1-主播 2-普通成员 3-警长

   /**
    * Leaves every field at its declaration default: null references, 0 numbers and false flags,
    * except isVoicePlay, which starts true.
    */
   public MsgBean() {

   }

   /**
    * Takes 36 arguments in a fixed order that differs from field order, so callers must match by
    * position, and arguments of the same type swapped by mistake still compile. It does not set
    * gid, groupname, uid, time, revoked_at or the boolean flags other than isRead and isVoicePlay,
    * which keep their defaults.
    */
   public MsgBean(Long id, String key, String mid, String avatar,
                  String content, String from, String sub_type,
                  int timestamp, int msgStatus,
                  String content_type, int unread_count,
                  String type, String name, String nickname, String remark,
                  int is_top, int is_disturb, int orientation,
                  String localAudioPath, int is_owner,
                  String from_avatar, String from_name,
                  String to, boolean isRead, boolean isVoicePlay, String quote, String to_avatar, String to_name,
                  String groupName, String from_name_remark, String sendId, int verifyStatus, int isAutoClean, int identity, String compressPath,int role) {
      this.id = id;
      this.key = key;
      this.mid = mid;
      this.avatar = avatar;
      this.content = content;
      this.from = from;
      this.sub_type = sub_type;
      this.timestamp = timestamp;
      this.msgStatus = msgStatus;
      this.content_type = content_type;
      this.unread_count = unread_count;
      this.type = type;
      this.name = name;
      this.nickname = nickname;
      this.remark = remark;
      this.is_top = is_top;
      this.is_disturb = is_disturb;
      this.orientation = orientation;
      this.localAudioPath = localAudioPath;
      this.is_owner = is_owner;
      this.from_avatar = from_avatar;
      this.from_name = from_name;
      this.to = to;
      this.isRead = isRead;
      this.isVoicePlay = isVoicePlay;
      this.quote = quote;
      this.to_avatar = to_avatar;
      this.to_name = to_name;
      this.groupName = groupName;
      this.from_name_remark = from_name_remark;
      this.sendId = sendId;
      this.verifyStatus = verifyStatus;
      this.isAutoClean = isAutoClean;
      this.identity = identity;
      this.compressPath = compressPath;
      this.role = role;
   }

   public int getRevoked_at() {
      return revoked_at;
   }

   public void setRevoked_at(int revoked_at) {
      this.revoked_at = revoked_at;
   }

   public int getIdentity() {
      return identity;
   }

   public void setIdentity(int identity) {
      this.identity = identity;
   }

   public String getSendId() {
      return sendId;
   }

   public void setSendId(String sendId) {
      this.sendId = sendId;
   }

   public int getVerifyStatus() {
      return verifyStatus;
   }

   public void setVerifyStatus(int verifyStatus) {
      this.verifyStatus = verifyStatus;
   }

   public int getIsAutoClean() {
      return isAutoClean;
   }

   public void setIsAutoClean(int isAutoClean) {
      this.isAutoClean = isAutoClean;
   }

   public boolean getIsVoicePlay() {
      return isVoicePlay;
   }

   public void setIsVoicePlay(boolean voicePlay) {
      isVoicePlay = voicePlay;
   }

   public String getCompressPath() {
      return compressPath;
   }

   public void setCompressPath(String compressPath) {
      this.compressPath = compressPath;
   }

   public String getFrom_name_remark() {
      return from_name_remark;
   }

   public void setFrom_name_remark(String from_name_remark) {
      this.from_name_remark = from_name_remark;
   }

   public boolean isSelf() {
      return isSelf;
   }

   public void setSelf(boolean self) {
      isSelf = self;
   }

   public boolean isAnchor() {
      return isAnchor;
   }

   public void setAnchor(boolean anchor) {
      isAnchor = anchor;
   }

   public boolean isManager() {
      return isManager;
   }

   public void setManager(boolean manager) {
      isManager = manager;
   }

   public boolean isAssistant() {
      return isAssistant;
   }

   public void setAssistant(boolean assistant) {
      isAssistant = assistant;
   }

   public boolean isCustomServer() {
      return isCustomServer;
   }

   public void setCustomServer(boolean customServer) {
      isCustomServer = customServer;
   }

   public boolean isReSending() {
      return isReSending;
   }

   public void setReSending(boolean reSending) {
      isReSending = reSending;
   }

   public String getGroupName() {
      return groupName;
   }

   public void setGroupName(String groupName) {
      this.groupName = groupName;
   }

   public boolean isFileExist() {
      return isFileExist;
   }

   public void setFileExist(boolean fileExist) {
      isFileExist = fileExist;
   }

   public String getRoomId() {
      return roomId;
   }

   public void setRoomId(String roomId) {
      this.roomId = roomId;
   }

   public int getIs_owner() {
      return is_owner;
   }

   public void setIs_owner(int is_owner) {
      this.is_owner = is_owner;
   }

   public String getFrom_name_ios() {
      return from_name_ios;
   }

   public void setFrom_name_ios(String from_name_ios) {
      this.from_name_ios = from_name_ios;
   }

   public String getVerify() {
      return verify;
   }

   public void setVerify(String verify) {
      this.verify = verify;
   }

   public boolean isChecked() {
      return isChecked;
   }

   public void setChecked(boolean checked) {
      isChecked = checked;
   }


   public String getUid() {
      return uid;
   }

   public void setUid(String uid) {
      this.uid = uid;
   }

   public String getTo_name() {
      return to_name;
   }

   public void setTo_name(String to_name) {
      this.to_name = to_name;
   }

   public int getUnread_count() {
      return unread_count;
   }

   public void setUnread_count(int unread_count) {
      this.unread_count = unread_count;
   }

   public String getLocalAudioPath() {
      return localAudioPath;
   }

   public void setLocalAudioPath(String localAudioPath) {
      this.localAudioPath = localAudioPath;
   }

   public boolean isPlay() {
      return isPlay;
   }

   public void setPlay(boolean play) {
      isPlay = play;
   }

   public int getOrientation() {
      return orientation;
   }

   public void setOrientation(int orientation) {
      this.orientation = orientation;
   }

   public String getTo_avatar() {
      return to_avatar;
   }

   public void setTo_avatar(String to_avatar) {
      this.to_avatar = to_avatar;
   }

   public int getIs_top() {
      return is_top;
   }

   public void setIs_top(int is_top) {
      this.is_top = is_top;
   }

   public int getIs_disturb() {
      return is_disturb;
   }

   public void setIs_disturb(int is_disturb) {
      this.is_disturb = is_disturb;
   }

   public String getFrom_avatar() {
      return from_avatar;
   }

   public void setFrom_avatar(String from_avatar) {
      this.from_avatar = from_avatar;
   }

   public String getFrom_name() {
      return from_name;
   }

   public void setFrom_name(String from_name) {
      this.from_name = from_name;
   }

   //是否已读
   public boolean getIsRead() {
      return isRead;
   }

   public void setIsRead(boolean match) {
      isRead = match;
   }

   public String getNickname() {
      return nickname;
   }

   public void setNickname(String nickname) {
      this.nickname = nickname;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getRemark() {
      return remark;
   }

   public void setRemark(String remark) {
      this.remark = remark;
   }

   public int getMsgStatus() {
      return msgStatus;
   }

   public void setMsgStatus(int msgStatus) {
      this.msgStatus = msgStatus;
   }

   public String getMid() {
      return mid;
   }

   public void setMid(String mid) {
      this.mid = mid;
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getFrom() {
      return from;
   }

   public void setFrom(String from) {
      this.from = from;
   }

   public String getSub_type() {
      return sub_type;
   }

   public void setSub_type(String sub_type) {
      this.sub_type = sub_type;
   }

   public int getTimestamp() {
      return timestamp;
   }

   public void setTimestamp(int timestamp) {
      this.timestamp = timestamp;
   }

   public int getTime() {
      return time;
   }

   public void setTime(int time) {
      this.time = time;
   }

   public String getTo() {
      return to;
   }

   public void setTo(String to) {
      this.to = to;
   }

   public String getContent_type() {
      return content_type;
   }

   public void setContent_type(String content_type) {
      this.content_type = content_type;
   }

   public String getContent() {
      return content;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public String getGid() {
      return gid;
   }

   public void setGid(String gid) {
      this.gid = gid;
   }

   public String getGroupname() {
      return groupname;
   }

   public void setGroupname(String groupname) {
      this.groupname = groupname;
   }

   public String getAvatar() {
      return avatar;
   }

   public void setAvatar(String avatar) {
      this.avatar = avatar;
   }

   public String getQuote() {
      return quote;
   }

   public void setQuote(String quote) {
      this.quote = quote;
   }

   public int getRole() {
      return role;
   }

   public void setRole(int role) {
      this.role = role;
   }

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   @Override
   public int describeContents() {
      // Returns 0 because no file descriptors are written to the parcel, only strings, ints, longs
      // and bytes.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Presence flag for the boxed id: byte 0 alone for null, or byte 1 followed by the long, so
      // id 42 becomes 1 then 42.
      if (this.id == null) {
         dest.writeByte((byte) (0));
      } else {
         dest.writeByte((byte) (1));
         dest.writeLong(this.id);
      }
      dest.writeString(this.key);
      dest.writeString(this.mid);
      dest.writeString(this.avatar);
      dest.writeString(this.content);
      dest.writeString(this.from);
      dest.writeString(this.sub_type);
      dest.writeInt(this.timestamp);
      dest.writeInt(this.msgStatus);
      dest.writeString(this.content_type);
      // isPlay sits between content_type and unread_count in the stream, stored as byte 1 or 0, so
      // its read must stay at the same spot.
      dest.writeByte(this.isPlay ? (byte) 1 : (byte) 0);
      dest.writeInt(this.unread_count);
      dest.writeString(this.type);
      dest.writeString(this.name);
      dest.writeString(this.nickname);
      dest.writeString(this.remark);
      dest.writeInt(this.is_top);
      dest.writeInt(this.is_disturb);
      dest.writeInt(this.orientation);
      dest.writeString(this.localAudioPath);
      dest.writeInt(this.is_owner);
      dest.writeString(this.from_avatar);
      dest.writeString(this.from_name);
      dest.writeString(this.to);
      dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
      dest.writeString(this.gid);
      dest.writeString(this.to_avatar);
      dest.writeString(this.to_name);
      dest.writeString(this.groupname);
      dest.writeString(this.uid);
      // time is the final value; anything added after it must also be read after time in the
      // Parcel constructor.
      dest.writeInt(this.time);
   }

   /**
    * Rebuilds a message by reading exactly the sequence writeToParcel produced; fields outside
    * that sequence keep their defaults.
    */
   public MsgBean(Parcel in) {
      // Restates the field initializers so a parceled copy starts with voice playback true and
      // unchecked, as a new object does.
      this.isVoicePlay = true;
      this.isChecked = false;
      // Mirrors the presence flag: 0 means the id was null, anything else means a long follows.
      if (in.readByte() == 0) {
         this.id = null;
      } else {
         this.id = in.readLong();
      }
      this.key = in.readString();
      this.mid = in.readString();
      this.avatar = in.readString();
      this.content = in.readString();
      this.from = in.readString();
      this.sub_type = in.readString();
      this.timestamp = in.readInt();
      this.msgStatus = in.readInt();
      this.content_type = in.readString();
      this.isPlay = in.readByte() != 0;
      this.unread_count = in.readInt();
      this.type = in.readString();
      this.name = in.readString();
      this.nickname = in.readString();
      this.remark = in.readString();
      this.is_top = in.readInt();
      this.is_disturb = in.readInt();
      this.orientation = in.readInt();
      this.localAudioPath = in.readString();
      this.is_owner = in.readInt();
      this.from_avatar = in.readString();
      this.from_name = in.readString();
      this.to = in.readString();
      this.isRead = in.readByte() != 0;
      this.gid = in.readString();
      this.to_avatar = in.readString();
      this.to_name = in.readString();
      this.groupname = in.readString();
      this.uid = in.readString();
      this.time = in.readInt();
   }

   /**
    * Factory the Parcelable mechanism calls to rebuild instances, delegating each one to the
    * Parcel constructor.
    */
   public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
      @Override
      public MsgBean createFromParcel(Parcel source) {
         return new MsgBean(source);
      }

      @Override
      public MsgBean[] newArray(int size) {
         return new MsgBean[size];
      }
   };
}
