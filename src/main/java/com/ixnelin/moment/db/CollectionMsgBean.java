/*
 * Carries a collected message through the local table and, as a Parcelable, between screens.
 * getBean returns the attached MsgBean or else rebuilds one from the stored fields, so a row read
 * back from the table can still be shown as a message. writeToParcel and the Parcel constructor
 * walk the same field order and must stay in step. isChecked is not written, so a selection mark
 * resets to false after a round trip.
 */
package com.ixnelin.moment.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnelin.moment.entity.msg.MsgBean;

/**
 * One collected (favourite) message, as retrieve/favorite lists it and as the collectionMsg table
 * keeps it. idCo is the local row id, id the server's favourite id, key the message mid;
 * sent_time is in seconds. bean and isChecked are not stored.
 */
public class CollectionMsgBean implements Parcelable {

    /**
     * Boxed so it can be null; writeValue and readValue carry that null through a parcel, which
     * writeLong could not.
     */
    private Long idCo;
    private String id;
    private String key;
    private String mid;
    private String uid;
    private String msgType;
    private String content_type;
    private String content;
    private String remark;
    private String sender;
    private String name;
    private String fileName;
    private String path;
    private String compressPath;
    private String type;
    /**
     * getBean narrows this to int for the message timestamp.
     */
    private long sent_time;
    /**
     * Crosses a parcel as a nested Parcelable; a null bean is written and read back as null.
     */
    private MsgBean bean;
    private boolean isChecked;

    public CollectionMsgBean() {
    }

    public Long getIdCo() {
        return idCo;
    }

    public void setIdCo(Long idCo) {
        this.idCo = idCo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSent_time() {
        return sent_time;
    }

    public void setSent_time(long sent_time) {
        this.sent_time = sent_time;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * The message this collection holds. A row read from the table has none stored: then it is built
     * from the row's own fields.
     */
    public MsgBean getBean() {
        // An attached message wins over the row fields, even when they no longer match.
        if (bean != null) {
            return bean;
        }
        // A new MsgBean is built on each call, so edits to the result are lost unless it is passed
        // to setBean.
        MsgBean msg = new MsgBean();
        msg.setMid(mid);
        // The collection's uid becomes the message's from, and sender below becomes its nickname.
        msg.setFrom(uid);
        msg.setContent(content);
        msg.setContent_type(content_type);
        msg.setRemark(remark);
        msg.setNickname(sender);
        // Values up to 2147483647 keep their value; a larger long wraps to a negative int.
        msg.setTimestamp((int) sent_time);
        msg.setCompressPath(compressPath);
        // id, key, msgType, type, name, fileName and path are not copied, so the rebuilt message
        // lacks them.
        return msg;
    }

    public void setBean(MsgBean bean) {
        this.bean = bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, or each value lands in
        // the wrong field.
        dest.writeValue(idCo);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(mid);
        dest.writeString(uid);
        dest.writeString(msgType);
        dest.writeString(content_type);
        dest.writeString(content);
        dest.writeString(remark);
        dest.writeString(sender);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeString(type);
        dest.writeLong(sent_time);
        // flags are passed on unchanged to the nested message.
        dest.writeParcelable(bean, flags);
    }

    /**
     * Reads in writeToParcel's order; a new field needs a matching write and read at the same
     * position.
     */
    protected CollectionMsgBean(Parcel in) {
        idCo = (Long) in.readValue(Long.class.getClassLoader());
        id = in.readString();
        key = in.readString();
        mid = in.readString();
        uid = in.readString();
        msgType = in.readString();
        content_type = in.readString();
        content = in.readString();
        remark = in.readString();
        sender = in.readString();
        name = in.readString();
        fileName = in.readString();
        path = in.readString();
        compressPath = in.readString();
        type = in.readString();
        sent_time = in.readLong();
        // MsgBean's class loader lets the nested Parcelable be recreated.
        bean = in.readParcelable(MsgBean.class.getClassLoader());
    }

    /**
     * The platform looks up this static CREATOR by name to rebuild the bean from a parcel.
     */
    public static final Creator<CollectionMsgBean> CREATOR = new Creator<CollectionMsgBean>() {
        @Override
        public CollectionMsgBean createFromParcel(Parcel in) {
            return new CollectionMsgBean(in);
        }

        @Override
        public CollectionMsgBean[] newArray(int size) {
            return new CollectionMsgBean[size];
        }
    };

}
