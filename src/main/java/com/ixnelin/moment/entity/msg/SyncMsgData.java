package com.ixnelin.moment.entity.msg;

import com.ixnelin.moment.entity.BaseResData;
import java.util.List;

/**
 * Reply of retrieve/chat/message: the messages of the last days, for the history sync.
 */
public class SyncMsgData extends BaseResData {

    private List<MsgBean> data;

    public List<MsgBean> getData() {
        return data;
    }

    public void setData(List<MsgBean> data) {
        this.data = data;
    }
}
