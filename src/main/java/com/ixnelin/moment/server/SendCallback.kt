/*
 * Handles the server reply to a media send whose OssToken carries the local mid, recipient uid,
 * verify id, remark and uploaded URL. With code 200 it starts a Glide bitmap load of a non-GIF
 * image, stores the server mid, content, status 0, remark and resourceUrl, then posts a ReplyEvent
 * with status 0. A timeout or a non-200 reply first looks up the stored message by token.verify.
 * That row's verifyStatus decides whether status 2 is posted and stored.
 */
package com.ixnelin.moment.server

import android.text.TextUtils
import app.event.ReplyEvent
import app.net.ResultCallback
import app.util.replaceCdnHosts
import app.util2.writeLogAsync
import com.bumptech.glide.Glide
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.entity.msg.SingleMsgData
import org.greenrobot.eventbus.EventBus
import java.net.SocketTimeoutException

internal class SendCallback(val token: OssToken, private val thread: SocketThread) :
    ResultCallback {
    override fun onFailure(data: Any?) {
        writeLogAsync("SocketThread send msg error $data", System.currentTimeMillis())
        // On a timeout the stored row decides the outcome. With verifyStatus 1, a status-0
        // ReplyEvent is posted using the row's mid and nothing is stored. Any other verifyStatus
        // leads to status 2 being posted and stored. With no row, nothing happens at all.
        if (data is SocketTimeoutException) {
            val dbDao = DbDao.getOrCreate(SocketThread.getAppContext()!!)
            val bean = dbDao.getMessageBySendId(token.verify)
            if (bean != null) {
                if (bean.verifyStatus != 1) {
                    EventBus.getDefault().post(ReplyEvent(null, token.mid, 2, token.uid, null))
                    SocketThread.updateMsgStatusFrom(
                        thread,
                        token.mid,
                        null,
                        token.resourceUrl,
                        2
                    )
                } else {
                    EventBus.getDefault().post(ReplyEvent(null, bean.mid, 0, token.uid, null))
                }
            }
        } else {
            // Any other failure marks status 2 without checking the database.
            EventBus.getDefault().post(ReplyEvent(null, token.mid, 2, token.uid, null))
            SocketThread.updateMsgStatusFrom(thread, token.mid, null, token.resourceUrl, 2)
        }
    }

    override fun onSuccess(data: Any?) {
        // The cast throws ClassCastException if anything but SingleMsgData arrives.
        data as SingleMsgData
        if (data.code == 200) {
            try {
                // GIFs are skipped, and any exception from building the Glide request is swallowed
                // so it cannot stop the status update below.
                if (data.data.content_type == "img" && !data.data.content.contains(".gif", true)) {
                    Glide.with(SocketThread.getAppContext()!!.applicationContext)
                        .asBitmap()
                        .load(data.data.content.replaceCdnHosts())
                        .listener(ImageLoadListener()).submit()
                }
            } catch (e: Exception) {
            }

            // Only the four media content types store the server's content; any other type passes
            // null.
            SocketThread.updateMsgStatusFrom(
                thread, token.mid, data.data.mid, if (token.contentType == "img"
                    || token.contentType == "voice"
                    || token.contentType == "video"
                    || token.contentType == "file"
                ) {
                    data.data.content
                } else {
                    null
                }, 0, token.remark, token.resourceUrl
            )
            EventBus.getDefault().post(
                ReplyEvent(
                    data.data.mid,
                    token.mid,
                    0,
                    token.uid,
                    token.remark
                )
            )
        } else {
            if (!TextUtils.isEmpty(data.msg)) {
                SocketThread.showToastFrom(thread, data.msg)
            }
            // Unlike the timeout path, a missing row here leads to status 2. A row with
            // verifyStatus 1 is left unchanged and no event is posted.
            val bean = DbDao.getOrCreate(SocketThread.getAppContext()!!).getMessageBySendId(token.verify)
            if (bean != null) {
                if (bean.verifyStatus != 1) {
                    SocketThread.updateMsgStatusFrom(
                        thread,
                        token.mid,
                        null,
                        token.resourceUrl,
                        2
                    )
                    EventBus.getDefault().post(ReplyEvent(null, token.mid, 2, token.uid, null))
                }
            } else {
                SocketThread.updateMsgStatusFrom(thread, token.mid, null, token.resourceUrl, 2)
                EventBus.getDefault().post(ReplyEvent(null, token.mid, 2, token.uid, null))
            }
        }
    }
}
