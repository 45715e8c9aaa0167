/*
 * Turns a finished UploadQueue upload for a MediaEvent into a send request. An upload error posts
 * status 2 for media.mid and stores it. A successful upload builds a form body from token.uid,
 * media.type and media.contentType, plus content fields chosen by contentType. It stores the
 * uploaded URL in token.resourceUrl and passes body and token to SocketThread.uploadSendBody.
 * onComplete does nothing.
 */
package com.ixnelin.moment.server

import app.event.MediaEvent
import app.event.ReplyEvent
import app.net.UploadListener
import app.util2.Utils
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.net.download.DownVoiceProxy
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * 上传文件的回调
 */
internal class SendMsgUploadListener(val media: MediaEvent, private val thread: SocketThread,
                                    private val token: OssToken) : UploadListener {
    override fun onError() {
        EventBus.getDefault().post(ReplyEvent(null,media.mid, 2,media.uid,null))
        SocketThread.updateMsgStatusFrom(thread,media.mid,null,null,2)
    }

    override fun onComplete() {
    }

    override fun onFileUploaded(fileUrl: String?, position: Int) {
        val formBody =
            FormBody.Builder()
                .add("to", token.uid)
                .add("type", media.type)
                .add("content_type", media.contentType)
        // Unlisted content types send only to, type and content_type. In every listed branch, a
        // null fileUrl is sent as the text "null".
        when (media.contentType) {
            "img" -> {
                formBody.add("content", "$fileUrl")
                    .add("remark", Utils.getImageSizeJson(media.path))
                    .add("verify", token.verify)
                token.resourceUrl = fileUrl
            }
            "video" -> {
                // For video, the sent remark and token.remark both become the uploaded URL with an
                // OSS snapshot query appended, so anything that later reads token.remark sees that
                // URL.
                formBody.add("content", "$fileUrl")
                    .add(
                        "remark",
                        "$fileUrl?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                    )
                    .add("verify", token.verify)
                token.remark = "$fileUrl?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                token.resourceUrl = fileUrl
            }
            "voice" -> {
                // A null token.remark is sent as "1"; the voice file is also handed to
                // DownVoiceProxy.download.
                formBody.add("content", "$fileUrl")
                    .add("remark", token.remark ?: "1")
                    .add("verify", token.verify)
                DownVoiceProxy.getInstance().download(fileUrl)
                token.resourceUrl = fileUrl
            }
            "file" -> {
                formBody.add("content", "$fileUrl")
                    .add("remark", token.remark)
                    .add("verify", token.verify)
                token.resourceUrl = fileUrl
            }
        }
        SocketThread.uploadSendBody(thread,formBody.build(),token)
    }
}
