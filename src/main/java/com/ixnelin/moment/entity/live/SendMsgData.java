/*
 * Wraps one MsgBean as the data payload of a BaseResData response, using only a plain getter and
 * setter.
 */
package com.ixnelin.moment.entity.live;

import com.ixnelin.moment.entity.BaseResData;
import com.ixnelin.moment.entity.msg.MsgBean;

public class SendMsgData extends BaseResData {

    private MsgBean data;

    public MsgBean getData() {
        return data;
    }

    public void setData(MsgBean data) {
        this.data = data;
    }


}
