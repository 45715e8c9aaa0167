/*
 * Envelope whose data is a list of VideoCategory; data stays null until something sets it.
 */
package com.ixnelin.moment.entity;

import java.util.List;

/**
 * Reply of video_type: the video tabs.
 */
public class VideoCategoryData extends BaseResData {

    private List<VideoCategory> data;

    public List<VideoCategory> getData() {
        return data;
    }

    public void setData(List<VideoCategory> data) {
        this.data = data;
    }
}
