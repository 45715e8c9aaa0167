/*
 * Callback for the OssToken request of a MediaEvent. A null token posts a ReplyEvent with status 2
 * for media.mid and stores that status. Otherwise the token takes media.path, and an UploadQueue
 * for that one file reports to SendMsgUploadListener.
 */
package com.ixnelin.moment.server

import app.event.MediaEvent
import app.event.ReplyEvent
import app.net.UploadQueue
import com.ixnelin.moment.entity.OssToken
import org.greenrobot.eventbus.EventBus

/**
 * 发送后得到token，上传多媒体文件
 */
internal class SendMsgHandler(private val media: MediaEvent, private val thread: SocketThread) : (OssToken?) -> Unit {
    override fun invoke(token: OssToken?) {
        handleToken(token)
    }

    fun handleToken(token: OssToken?) {
        if (token == null) {
            EventBus.getDefault().post(ReplyEvent(null,media.mid, 2,media.uid,null))
            SocketThread.updateMsgStatusFrom(thread,media.mid,null,null,2)
        } else {
            token.path = media.path
            UploadQueue(
                SocketThread.getAppContext(), token.endpoint, token.bucketName,
                null, token,
                SendMsgUploadListener(media,thread,token), mutableListOf(media.path)
            )
        }
    }
}
