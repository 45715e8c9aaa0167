package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.RoomBean;
import java.util.List;

/**
 * Reply of the live-room history calls: the messages and whether the user may ban (is_ban) or
 * may delete messages (is_del).
 */
public class ChatRoomData extends BaseResData {

    private RoomHistory data;

    public RoomHistory getData() {
        return data;
    }

    public void setData(RoomHistory data) {
        this.data = data;
    }

    /**
     * data and list hold the messages (list for the paged call, list_last_id its cursor).
     */
    public static class RoomHistory {

        private int is_ban;
        private int is_del;
        private List<RoomBean> data;
        private List<RoomBean> list;
        private String list_last_id;

        public int getIs_ban() {
            return is_ban;
        }

        public void setIs_ban(int is_ban) {
            this.is_ban = is_ban;
        }

        public int getIs_del() {
            return is_del;
        }

        public void setIs_del(int is_del) {
            this.is_del = is_del;
        }

        public List<RoomBean> getData() {
            return data;
        }

        public void setData(List<RoomBean> data) {
            this.data = data;
        }

        public List<RoomBean> getList() {
            return list;
        }

        public void setList(List<RoomBean> list) {
            this.list = list;
        }

        public String getList_last_id() {
            return list_last_id;
        }

        public void setList_last_id(String list_last_id) {
            this.list_last_id = list_last_id;
        }
    }
}
