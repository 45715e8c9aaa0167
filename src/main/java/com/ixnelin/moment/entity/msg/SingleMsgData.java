/*
 * Response shape whose data field holds one MsgBean, with the rest of the response coming from
 * BaseResData.
 */
package com.ixnelin.moment.entity.msg;

import com.ixnelin.moment.entity.BaseResData;

public class SingleMsgData extends BaseResData {
   private MsgBean data;

   public MsgBean getData() {
      return data;
   }

   public void setData(MsgBean data) {
      this.data = data;
   }
}
