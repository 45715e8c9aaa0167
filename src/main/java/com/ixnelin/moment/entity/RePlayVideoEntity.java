package com.ixnelin.moment.entity;

import java.util.List;

/**
 * Reply of video_list: one page of videos; next is 1 while more pages follow.
 */
public class RePlayVideoEntity extends BaseResData {

    private VideoPage data;

    public VideoPage getData() {
        return data;
    }

    public void setData(VideoPage data) {
        this.data = data;
    }

    /**
     * list holds the page's videos.
     */
    public static class VideoPage {

        private List<RePlayVideoData> list;
        private int next;

        public List<RePlayVideoData> getList() {
            return list;
        }

        public void setList(List<RePlayVideoData> list) {
            this.list = list;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }
    }
}
