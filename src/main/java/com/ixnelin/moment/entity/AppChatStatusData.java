/*
 * Extends BaseResData with one nested AppChatStatusBean, which holds an int status and a notice
 * string and can be passed through an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and CREATOR is what rebuilds beans from a parcel.
 */
package com.ixnelin.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppChatStatusData extends BaseResData {
    private AppChatStatusBean data;

    public AppChatStatusBean getData() {
        return data;
    }

    public void setData(AppChatStatusBean data) {
        this.data = data;
    }

    public static class AppChatStatusBean implements Parcelable {

        /**
         * Stays 0 unless set or read from a parcel.
         */
        private int status = 0;
        private String notice;

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status);
            dest.writeString(this.notice);
        }

        public AppChatStatusBean() {
        }

        /**
         * Reads in the same order writeToParcel wrote, the int first and then the string; swapping
         * them would read the wrong data.
         */
        public AppChatStatusBean(Parcel in) {
            this.status = in.readInt();
            this.notice = in.readString();
        }

        public static final Creator<AppChatStatusBean> CREATOR = new Creator<AppChatStatusBean>() {
            @Override
            public AppChatStatusBean createFromParcel(Parcel source) {
                return new AppChatStatusBean(source);
            }

            @Override
            public AppChatStatusBean[] newArray(int size) {
                return new AppChatStatusBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
