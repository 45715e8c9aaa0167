package com.ixnelin.moment.entity;

/**
 * One tab of the video screen: type is sent back as video_list?type=.
 */
public class VideoCategory {

    private String type;
    private String type_name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
