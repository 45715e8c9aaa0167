/*
 * Singleton factory function that produces a new empty message list on each call.
 */
package com.ixnelin.moment.module.live

import com.ixnelin.moment.entity.msg.MsgBean

internal object ChatMsgListFactory : () -> ArrayList<MsgBean> {
    override fun invoke(): ArrayList<MsgBean> {
        return ArrayList()
    }
}
