/*
 * Serializable record of one media item, built either field by field or through the nine-argument
 * constructor. Because uri is transient, a copy that has gone through Java serialization comes
 * back with a null uri while every other field survives, so the receiving side has to work from
 * path. orientation and compressPath are never set by either constructor and keep 0 and null until
 * their setters run.
 */
package com.ixnelin.moment.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * One picture or video of the device's media store as the album shows it: type is its MIME type,
 * size in bytes, duration in ms (videos); orientation and compressPath are set before sending.
 * The content uri is not carried when the list travels in an Intent.
 */
public class PhotoData implements Serializable {

    /**
     * transient, so Java serialization skips it and a deserialized copy has uri == null.
     */
    private transient Uri uri;
    private String name;
    private String path;
    private long dateModified;
    private int width;
    private int height;
    /**
     * Byte count as a long, so files larger than 2 GB still fit.
     */
    private long size;
    /**
     * Milliseconds; a three-second video holds 3000. Nothing here checks that the type is a video
     * before using it.
     */
    private long duration;
    private String type;
    /**
     * Defaults to 0 and is set only through setOrientation.
     */
    private int orientation;
    /**
     * Null until setCompressPath runs, so a null value means no compressed copy has been recorded
     * yet.
     */
    private String compressPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Leaves every field at its default: null references and zero numbers.
     */
    public PhotoData() {
    }

    /**
     * Sets nine fields; orientation and compressPath are not parameters and keep 0 and null.
     */
    public PhotoData(String name, Uri uri, String path, long dateModified, int width, int height, long size, long duration, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.dateModified = dateModified;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }
}
