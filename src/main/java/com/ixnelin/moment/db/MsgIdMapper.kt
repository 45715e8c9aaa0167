/*
 * Maps a message to its mid, as a (MsgBean) -> CharSequence function.
 */
package com.ixnelin.moment.db

import com.ixnelin.moment.entity.msg.MsgBean

object MsgIdMapper : Function1<MsgBean, CharSequence> {
    override fun invoke(messageBean: MsgBean): String { return messageBean.mid }
}
