/*
 * Maps a message bean to its mid value as a character sequence.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

object RecentContactFragSyncMsgMid: (MsgBean) -> CharSequence {


    override fun invoke(bean: MsgBean): CharSequence {

        return bean.mid
    }
}
