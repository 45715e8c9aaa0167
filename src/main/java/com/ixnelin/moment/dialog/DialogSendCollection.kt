/*
 * Confirmation dialog that previews a message before it is sent. setData stores the message,
 * avatar and name, and initView reads them to show the avatar, the name and a preview chosen by
 * the message's content_type. Only the view that matches the type is made visible, so an unknown
 * type or a null message shows no preview. The delete button passes the view to the inherited
 * listener and dismisses, while cancel only dismisses.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import com.ixnelin.moment.entity.msg.MsgBean
import app.util.ChatHelper
import app.net.UrlChecker
import kotlinx.android.synthetic.main.dialog_send_collection.*

class DialogSendCollection(context: Context) : BaseDialog(context, R.style.CenterDialog) {
    private var msgBean: MsgBean? = null
    private var avatar: String? = null
    private var name: String? = null
    override fun initView() {
        setCancelable(false)
        Glide.with(context).load(ChatHelper.replaceCdnHosts(avatar)).into(ivForward)
        if (!TextUtils.isEmpty(name)) {
            tvForwardName.text = name
        }
        if (msgBean != null) {
            // Local copy of the nullable field, so the branches below work with a non-null value.
            val data = msgBean as MsgBean

            when {
                data.content_type == "img" -> {
                    ivContent.visibility = View.VISIBLE
                    Glide.with(context).load(ChatHelper.replaceCdnHosts(data.content)).into(ivContent)
                }
                data.content_type == "txt" -> {
                    tvContent.visibility = View.VISIBLE
                    tvContent.setEmojiText(data.content)
                }
                data.content_type == "file" -> {
                    tvContent.visibility = View.VISIBLE
                    tvContent.text = "[文件]"
                }
                data.content_type == "video" -> {
                    ivContent.visibility = View.VISIBLE
                    ivPlatState.visibility = View.VISIBLE
                    if (UrlChecker.isWebUrl(data.localAudioPath)) {
                        // The query string asks for a still JPG frame of the video as the
                        // thumbnail. A local path that is a web URL is tried before content, and
                        // content that is not a web URL is loaded without host replacement.
                        Glide.with(context).load(ChatHelper.replaceCdnHosts(data.localAudioPath + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")).into(ivContent)
                    } else if (UrlChecker.isWebUrl(data.content)) {
                        Glide.with(context).load(ChatHelper.replaceCdnHosts(data.content + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")).into(ivContent)
                    } else {
                        Glide.with(context).load(data.content + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto").into(ivContent)
                    }
                }
                data.content_type == "voice" -> {
                    linearAudio.visibility = View.VISIBLE
                    // Renders seconds as 00:SS. A null or empty remark gives 00:01, remark 5 gives
                    // 00:05, and remark 12 gives 00:12.
                    tvTime.text = if (data.remark.isNullOrEmpty()) {
                        "00:01"
                    } else {
                        "00:${if (data.remark.length == 1) {
                            "0${data.remark}"
                        } else {
                            data.remark
                        }}"
                    }
                }
            }
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvDelete.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        fillWidth()
    }

    // initView reads these values, so they must be set before it runs.
    fun setData(msgBean: MsgBean?, avatar: String?, name: String?): DialogSendCollection {
        this.msgBean = msgBean
        this.avatar = avatar
        this.name = name
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_send_collection
    }
}
