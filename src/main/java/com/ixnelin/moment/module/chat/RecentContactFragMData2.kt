/*
 * Supplies a fresh empty RecentChatBean list each time it is invoked.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.RecentChatBean

object RecentContactFragMData2: () -> ArrayList<RecentChatBean> {


    override fun invoke(): ArrayList<RecentChatBean> {

        return arrayListOf()
    }
}
