/*
 * Plain data holder for one video entry. It keeps the id, title and author as text, a view count,
 * and image and video URLs, all written by setters with nothing validated or derived.
 */
package com.ixnelin.moment.entity;

/**
 * One replay video of the video tab.
 */
public class RePlayVideoData {

    private String id;
    private String title;
    private String author;
    /**
     * An int, so counts above Integer.MAX_VALUE cannot be held; it defaults to 0 when unset.
     */
    private int views;
    private String img_url;
    /**
     * Kept as given; this class neither checks nor builds the address.
     */
    private String video_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
