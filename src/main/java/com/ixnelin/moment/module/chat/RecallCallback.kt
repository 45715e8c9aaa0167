/*
 * Handles the server reply to recalling a team-chat message. A 200 code rewrites the given MsgBean
 * in place as a notice, saves it and refreshes the activity's list. Any other code shows the
 * server's message, and onFailure does nothing.
 */
package com.ixnelin.moment.module.chat

import app.net.ResultCallback
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean

class RecallCallback(private val bean: MsgBean, private val activity: TeamChatActivity) :
    ResultCallback {
    // On a successful recall the message is turned into a notice and saved
    override fun onSuccess(data: Any?) {
        val baseResData = data as BaseResData
        if (baseResData.code == 200) {
            bean.content_type = "notice"
            bean.sub_type = "notice"
            bean.content = "此消息已撤回"
            DbDao.getInstance(activity.applicationContext)
                .updateMessage((bean))
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showToast(baseResData.msg)
        }
    }

    override fun onFailure(data: Any?) = Unit

}
