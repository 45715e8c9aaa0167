/*
 * Handles the server reply to sending a MsgBean directly, keyed by its local mid and recipient to.
 * With code 200 it posts a ReplyEvent carrying the server mid and status 0. It then stores the
 * server mid, status 0, the remark and, for images only, the server content. A failure or non-200
 * reply posts and stores status 2. The exception is a failure whose stored row, found by sendId,
 * has verifyStatus 1; that message is left alone.
 */
package com.ixnelin.moment.server

import android.text.TextUtils
import app.event.ReplyEvent
import app.net.ResultCallback
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.SingleMsgData
import org.greenrobot.eventbus.EventBus

/**
 * 直接发送消息（MsgBean）的结果回调
 */
internal class TextSendCallback(
    private val msgBean: MsgBean, private val thread: SocketThread,
) : ResultCallback {
    override fun onFailure(data: Any?) {
        val bean = DbDao.getOrCreate(SocketThread.getAppContext()!!).getMessageBySendId(msgBean.sendId)
        if (bean != null) {
            if (bean.verifyStatus != 1) {
                EventBus.getDefault().post(ReplyEvent(null, msgBean.mid, 2, msgBean.to, null))
                SocketThread.updateMsgStatusFrom(thread, msgBean.mid, null, null, 2)
            }
        }
        // Together the two checks send both "no row" and "row with verifyStatus other than 1" to
        // status 2.
        if (bean == null) {
            EventBus.getDefault().post(ReplyEvent(null, msgBean.mid, 2, msgBean.to, null))
            SocketThread.updateMsgStatusFrom(thread, msgBean.mid, null, null, 2)
        }
    }

    override fun onSuccess(data: Any?) {
        data as SingleMsgData
        if (data.code == 200) {
            // An open chat gives its bean the server mid on the event: the stored row keeps the local one until below.
            val localMid = msgBean.mid
            EventBus.getDefault().post(
                ReplyEvent(
                    data.data.mid,
                    msgBean.mid,
                    0,
                    msgBean.to,
                    msgBean.remark
                )
            )
            SocketThread.updateMsgStatusFrom(
                thread, localMid, data.data.mid, if (msgBean.content_type == "img") {
                    data.data.content
                } else {
                    null
                }, 0, msgBean.remark
            )
        } else {
            // Non-200 replies mark status 2 without consulting the database, after toasting any
            // non-empty server msg.
            if (!TextUtils.isEmpty(data.msg)) {
                SocketThread.showToastFrom(thread, data.msg)
            }
            EventBus.getDefault().post(ReplyEvent(null, msgBean.mid, 2, msgBean.to, null))
            SocketThread.updateMsgStatusFrom(thread, msgBean.mid, null, null, 2)
        }
    }
}
