/*
 * Turns a finished UploadQueue upload, started by PostNiuCloudHandler, into a send request. An
 * upload error posts a ReplyEvent with status 2 for the local mid and stores the same status. A
 * successful upload builds a form body from token.uid, type and contentType, plus content fields
 * chosen by contentType. It writes the uploaded URL into the shared OssToken and passes body and
 * token to SocketThread.uploadSendBody. onComplete does nothing.
 */
package com.ixnelin.moment.server

import app.event.ReplyEvent
import app.net.UploadListener
import app.util2.Utils
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.net.download.DownVoiceProxy
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

internal class NiuCloudUploadListener(val mid: String, private val uid: String,val thread:SocketThread,
                                     val token: OssToken, val type: String,val contentType: String,
                                     private val path: String) : UploadListener {
    override fun onError() {
        EventBus.getDefault().post(ReplyEvent(null,mid, 2,uid,null))
        SocketThread.updateMsgStatusFrom(thread,mid,null,null,2)
    }

    override fun onComplete() {
    }

    override fun onFileUploaded(fileUrl: String?, position: Int) {
        val formBody =
            FormBody.Builder().add("to", token.uid).add("type", type).add("content_type", contentType)
        // Any contentType other than the four listed adds no content, remark or verify fields, so
        // the body carries only to, type and content_type.
        when (contentType) {
            "img" -> {
                // The template "$fileUrl" sends a null URL as the text "null".
                formBody.add("content", "$fileUrl").add("remark", Utils.getImageSizeJson(path))
                    .add("verify", token.verify)
                token.resourceUrl = fileUrl
            }
            "video" -> {
                // For video, remark is token.remark as it stood before this call and verify is the
                // snapshot URL. The next statement then overwrites token.remark with that same
                // snapshot URL.
                formBody.add("content", "$fileUrl").add(
                    "remark",
                    token.remark
                ).add("verify", "$fileUrl?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                token.remark = "$fileUrl?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto"
                token.resourceUrl = fileUrl
            }
            "voice" -> {
                // A null token.remark is sent as "1"; the uploaded voice file is also passed to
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
