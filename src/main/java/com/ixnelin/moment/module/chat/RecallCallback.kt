package com.ixnelin.moment.module.chat

import app.net.ResultCallback
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean

class RecallCallback(
    private val bean: MsgBean,
    private val activity: P2PActivity
) : ResultCallback {
    override fun onSuccess(result: Any?) {
    }

    /**
     * A code 200 result turns the message into a local "recalled" notice and redraws the list; any
     * other code shows the server's message.
     */
    override fun onFailure(result: Any?) {
        val data = result as BaseResData
        if (data.code == 200) {
            bean.content_type = "notice"
            bean.sub_type = "notice"
            bean.content = "此消息已撤回"
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showToast(data.msg)
        }
    }
}
