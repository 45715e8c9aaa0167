/*
 * Callback for the OssToken request of a media message. A null token posts a ReplyEvent with
 * status 2 for mid and stores that status. Otherwise the token takes the local path, and an
 * UploadQueue is built for that single file, reporting to NiuCloudUploadListener.
 */
package com.ixnelin.moment.server

import app.event.ReplyEvent
import app.net.UploadQueue
import com.ixnelin.moment.entity.OssToken
import org.greenrobot.eventbus.EventBus

/**
 * 发送后得到token，通过上传多媒体文件得到上传文件的位置，通过这个位置发到接口
 */
internal class PostNiuCloudHandler(
    private val mid: String,
    private val uid: String,
    private val thread: SocketThread,
    private val path: String,
    private val type: String,
    private val contentType: String,
) : (OssToken?) -> Unit {
    override fun invoke(token: OssToken?) {
        handleToken(token)
    }

    fun handleToken(token: OssToken?) {
        if (token == null) {
            EventBus.getDefault().post(ReplyEvent(null,mid, 2, uid,null))
            SocketThread.updateMsgStatusFrom(thread,mid,null,null,2)
        } else {
            token.path = path
            UploadQueue(
                SocketThread.getAppContext(), token.endpoint, token.bucketName,
                null, token,
                NiuCloudUploadListener(mid,uid,thread,token,type,contentType,path), mutableListOf(path)
            )
        }
    }
}
