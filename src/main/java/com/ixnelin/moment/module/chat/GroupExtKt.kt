/*
 * Extension helpers for the chat screens. Most of them send one OkClientHelper request built from
 * a FormBody and report the result through a callback, a toast or nothing. Others show floating
 * windows, render a quoted message, cache voice files and read image rotation. In the request
 * helpers, onFailure casts data to the expected response class and branches on its code, with 200
 * treated as done. Many onSuccess handlers pass data to getMessage or toString and report -1 or
 * 500. UI work in callbacks is moved to the main thread through lifecycleScope or runOnUiThread.
 */
@file:JvmName("GroupExtKt")

package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.ExifInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.common.ui.AppConfig
import app.event.IdListEvent
import app.event.ReplyEvent
import app.util.replaceCdnHosts
import app.net.DataConverter.getMessage
import app.net.ResultCallback
import app.net.UploadListener
import app.net.UploadQueue
import app.net.UrlChecker
import app.util2.Utils
import app.util2.span.CenteredImageSpan
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AliTokenData
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.ForbiddenStateData
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.entity.SignleCollectionData
import com.ixnelin.moment.entity.SingletonEmojiData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.SingleMsgData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.net.download.DownVoiceProxy
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.moment.widget.FloatCallView
import com.ixnelin.moment.widget.FloatPlayerView
import com.yhao.floatwindow.FloatWindow
import com.yhao.floatwindow.PermissionListener
import com.yhao.floatwindow.ViewStateListener
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

/**
 * Uploads the local media files of messages being forwarded, then calls function. A message
 * qualifies when orientation is 1, msgStatus is not 0, content_type is not "txt" and content is
 * not a web URL, so content is taken as a file path. Only paths that exist on disk are uploaded.
 * If nothing qualifies, function runs at once. If fetchOssToken yields null, function is not
 * called.
 */
internal fun Activity.parseForwardMsg(shareList: List<MsgBean>, function: () -> Unit) {
    val bitList = shareList.filter { it.orientation == 1 && it.msgStatus != 0 && it.content_type != "txt" && !UrlChecker.isWebUrl(it.content) }
    val loadList = bitList.filter { File(it.content).exists() }
    if (bitList.isEmpty() || loadList.isEmpty()) {
        function.invoke()
        return
    }

    // Chains into fetchOssToken. The returned token's endpoint and bucketName configure the
    // UploadQueue that receives the loadList paths in list order.
    this.fetchOssToken {
        it ?: return@fetchOssToken

        val endPoint = it.endpoint
        val bucket = it.bucketName

        UploadQueue(this, endPoint, bucket, null, it, object : UploadListener {
            // Errors get no handling here, so function runs only when the queue calls onComplete.
            override fun onError() {
            }

            override fun onComplete() {
                function.invoke()
            }

            // Writes the uploaded URL back into the matching message, persists it and announces
            // it. Any exception, such as an index out of range, is swallowed so the remaining
            // uploads go on.
            override fun onFileUploaded(url: String?, position: Int) {
                try {
                    // The position is matched from the end of loadList. With 3 files, position 0
                    // updates index 2 and position 2 updates index 0. The same index expression is
                    // repeated in the following lines, so all of them touch the same message.
                    loadList[loadList.size - (position + 1)].content = url
                    val dao = DbDao.getInstance(applicationContext)
                    dao.updateMessage(loadList[loadList.size - (position + 1)])

                    // Posts a ReplyEvent with the updated message's mid and to fields so EventBus
                    // subscribers see the new remote content.
                    EventBus.getDefault()
                        .post(ReplyEvent(null, loadList[loadList.size - (position + 1)].mid, 2, loadList[loadList.size - (position + 1)].to, null))
                } catch (e: Exception) {
                }
            }
        }, loadList.map { it.content })
    }
}

/**
 * Sends a VOICE_CALL message without waiting for a result. type "friend" becomes "1" and any other
 * value becomes "2". remark is a JSON string assembled by string templates, so a null userIds
 * appears as the text null inside it.
 */
internal fun Context.sendVoiceCallInvite(toId: String, token: String, type: String, userIds: String?) {
    OkClientHelper.post(
        this,
        "send",
        FormBody.Builder().add("", toId)
            .add("content", "")
            .add("type", if (type == "friend") "1" else "2")
            .add("remark", "{\"token\":\"${token}\",\"user_list\":\"${userIds}\"}")
            .add("content_type", "VOICE_CALL")
            .build(),
        SingleMsgData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }
        })
}

/**
 * Posts a voice event. A non-null success value reaches function as (-1, data.toString()). On
 * failure, data must be a BaseResData and function gets its code and msg, which callers compare
 * against 200.
 */
internal fun Context.sendVoiceEvent(id: String, event: String, type: Int, function: (Int, String) -> Unit) {
    OkClientHelper.post(
        this,
        "push_voice_event",
        FormBody.Builder()
            .add("", id)
            .add("type", type.toString())
            .add("event", event)
            .build(),
        BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                data?.let {
                    function(-1, it.toString())
                }
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    function(it.code, it.msg)
                }
            }
        })
}

/**
 * Builds the local path where a voice file named after path's last segment is cached. It is the
 * same audio directory and name that cacheMsgVoice and cacheCollectionVoice check before
 * downloading.
 */
fun getAudioCachePath(path: String) = File(Utils.getFileDir(AppConfig.appContext, "audio"), Utils.getFileName(path)).absolutePath

/**
 * Registers the user in a group voice session with type "add" and ignores the result.
 * removeVoiceIn sends the matching "del".
 */
fun Context.addVoiceIn(id: String) {
    OkClientHelper.post(
        this,
        "group_voice_in",
        FormBody.Builder()
            .add("type", "add")
            .add("", id)
            .build(),
        BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }
        }
    )
}

/**
 * Adds a message to favorites on the server and then in the local database. Only messages with
 * msgStatus 0 go to the server. Any other status shows a toast saying unsent messages can't be
 * collected and stops.
 */
internal fun AppCompatActivity.addCollection(msgBean: MsgBean) {
    if (msgBean.msgStatus != 0) {
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(AppConfig.appContext, "未发送的消息不能收藏", Toast.LENGTH_SHORT).show()
        }
        return
    }

    OkClientHelper.post(AppConfig.appContext, "user/favorite/add", FormBody.Builder().add("mid", msgBean.mid).build(),
        SignleCollectionData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(AppConfig.appContext, getMessage(data), Toast.LENGTH_SHORT).show()
                }
            }

            // Code 200 stores the message locally under the server's favorite id and sender. A row
            // id of -1L gets a different toast, a null result shows nothing, and a non-200 code
            // shows the server's msg.
            override fun onFailure(data: Any?) {
                (data as SignleCollectionData).run {
                    if (code == 200) {
                        val dbDao = DbDao.getInstance(AppConfig.appContext)
                        dbDao.collectMessage(msgBean, this.data.id, this.data.sender)?.let {
                            if (it != -1L) {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    AppConfig.appContext.showCollectionToast()
                                }
                            } else {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    Toast.makeText(AppConfig.appContext, "", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            Toast.makeText(AppConfig.appContext, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
}

/**
 * Shows the untagged floating voice-call window, sized and placed as fractions of the screen with
 * a fixed height of 121dp. setCallInfo passes channelId and joinTime to the view. All settings are
 * applied before build() creates the window.
 */
fun showVoiceCallFloat(context: Context, channelId: String?, joinTime: Long) {
    val floatManager = FloatWindow.with(context)
    val voiceView = FloatCallView(context)
    voiceView.setCallInfo(channelId, joinTime)
    floatManager.setView(voiceView)
    floatManager.setWidth(0, 0.2f)
    floatManager.setHeight(Utils.dpToPx(context, 121f).toInt())
    floatManager.setX(0, 0.5f)
    floatManager.setY(1, 0.5f)
    floatManager.setMoveType(3, 0, 0)
    floatManager.setMoveStyle(320, LinearInterpolator())
    floatManager.setViewStateListener(object : ViewStateListener {
        // After a drag animation, clamps the window's Y into 0 to screenHeight minus 121dp so the
        // whole window stays on screen. For example, with a 2000px screen and 121dp at 363px, a Y
        // of 1700 is moved back to 1637. Exceptions from the lookup or update are swallowed.
        override fun onMoveAnimEnd() {
            try {
                if (FloatWindow.get().getY() < 0) {
                    FloatWindow.get().updateY(0)
                } else if (FloatWindow.get().getY() > Utils.getScreenHeight(context) - Utils.dpToPx(context, 121f).toInt()) {
                    FloatWindow.get().updateY((Utils.getScreenHeight(context) - Utils.dpToPx(context, 121f)).toInt())
                }
            } catch (e: Exception) {
            }
        }

        override fun onBackToDesktop() {
        }

        override fun onShow() {
        }

        override fun onHide() {
        }

        override fun onMoveAnimStart() {
        }

        override fun onPositionUpdate(x: Int, y: Int) {
        }

        override fun onDismiss() {
        }
    })
    floatManager.setPermissionListener(object : PermissionListener {
        override fun onSuccess() {
        }

        // Without overlay permission, the call screen opens as an activity instead.
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        override fun onFail() {
            context.startActivity(Intent(context, VoiceCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

    })
    floatManager.setFilter(true, Activity::class.java)
    floatManager.setDesktopShow(true)
    floatManager.build()
}

/**
 * Reports 1 when the user is muted in the group and 0 otherwise. A null or empty gid or uid gives
 * 0 at once, on the caller's thread and with no request. Network results are delivered on the main
 * thread.
 */
internal fun AppCompatActivity.queryForbiddenState(gid: String?, uid: String?, action: (Int) -> Unit) {
    if (gid.isNullOrEmpty() || uid.isNullOrEmpty()) {
        action.invoke(0)
        return
    }

    OkClientHelper.get(
        this,
        "forbidden_status?gid=${gid}&uid=$uid",
        ForbiddenStateData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                lifecycleScope.launch(Dispatchers.Main) {
                    action.invoke(0)
                }
            }

            // Only a response whose data.isForbidden is true gives 1. A null data or a false value
            // gives 0.
            override fun onFailure(data: Any?) {
                (data as ForbiddenStateData).let {
                    lifecycleScope.launch(Dispatchers.Main) {
                        action.invoke(if (it.data?.isForbidden == true) 1 else 0)
                    }
                }
            }

        })
}

/**
 * Shows a floating live-video player tagged "float_window_video". Every later FloatWindow lookup
 * must use the same tag to reach this window and not the untagged voice-call one. It is built on
 * applicationContext, so it is not tied to the calling activity.
 */
fun Context.showFloatVideo(user: TVUser?, videoId: String?, type: String?) {
    val floatManager = FloatWindow.with(applicationContext)
    floatManager.setTag("float_window_video")

    val floatPlayer = FloatPlayerView(applicationContext)
    floatPlayer.setLiveInfo(user, videoId, type)

    // Throws NullPointerException when user or user.url is null, before any window is configured.
    floatPlayer.setUrl(user?.url!!)

    floatManager.setView(floatPlayer)
    floatManager.setWidth(0, 0.8F)
    floatManager.setHeight(0, 0.45032F)
    floatManager.setX(0, 0.1F)
    floatManager.setY(1, 0.1F)
    floatManager.setMoveType(3, 0, 0)
    floatManager.setMoveStyle(320, LinearInterpolator())
    floatManager.setViewStateListener(object : ViewStateListener {
        // Clamps Y between 0 and screenHeight minus 0.47 times screenWidth. For example, on a
        // 1080x2340 screen the limit is 2340 minus 507.6, and the window is moved to 1832 when
        // dragged below that.
        override fun onMoveAnimEnd() {
            try {
                if (FloatWindow.get("float_window_video").getY() < 0) {
                    FloatWindow.get("float_window_video").updateY(0)
                } else if (FloatWindow.get("float_window_video").getY() > (Utils.getScreenHeight(this@showFloatVideo) - 0.47f * Utils.getScreenWidth(this@showFloatVideo))) {
                    FloatWindow.get("float_window_video").updateY((Utils.getScreenHeight(this@showFloatVideo) - 0.47f * Utils.getScreenWidth(this@showFloatVideo)).toInt())
                }
            } catch (e: Exception) {
            }
        }

        override fun onBackToDesktop() {
        }

        override fun onShow() {
        }

        override fun onHide() {
        }

        override fun onMoveAnimStart() {
        }

        override fun onPositionUpdate(x: Int, y: Int) {
        }

        override fun onDismiss() {
        }
    })
    floatManager.setFilter(true, Activity::class.java)
    floatManager.setDesktopShow(true)
    floatManager.build()
}

/**
 * Removes a user from a group voice session without waiting for a result. When gid is not empty,
 * it is sent under the form key "uid".
 */
fun Context.removeVoiceIn(id: String, gid: String? = null) {
    val params = FormBody.Builder()
        .add("type", "del")
        .add("", id)
    if (!TextUtils.isEmpty(gid)) {
        params.add("uid", gid!!)
    }
    OkClientHelper.post(
        this,
        "group_voice_in",
        params.build(),
        BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }
        }
    )
}

/**
 * Shows a centered toast with the custom collection layout. Exceptions, for example from inflation
 * or showing it off the main thread, are swallowed.
 */
@SuppressLint("InflateParams")
fun Context.showCollectionToast() {
    try {
        Toast(applicationContext).run {
            view = LayoutInflater.from(applicationContext).inflate(R.layout.layout_toast_collection, null)
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    } catch (e: Exception) {
    }
}

/**
 * Renders a quoted message from its JSON into a text view and an optional thumbnail. The JSON's
 * type selects the layout. img, video and file show imgQuote: files get an icon from getFileType,
 * images load content and videos load video_cover through Glide. Every other type hides imgQuote.
 */
fun Context.bindQuote(quote: String, txt: TextView, imgQuote: ImageView) {
    try {
        val json = JSONObject(quote)

        if (json["type"] == "img" || json["type"] == "video" || json["type"] == "file") {
            imgQuote.visibility = View.VISIBLE

            if (json["type"] == "file") {
                when (getFileType(json["content"].toString())) {
                    "word" -> imgQuote.setImageResource(R.mipmap.icon_word)
                    "excel" -> imgQuote.setImageResource(R.mipmap.icon_excel)
                    "ppt" -> imgQuote.setImageResource(R.mipmap.icon_ppt)
                    "pdf" -> imgQuote.setImageResource(R.mipmap.icon_pdf)
                    "txt" -> imgQuote.setImageResource(R.mipmap.icon_txt)
                    "zip" -> imgQuote.setImageResource(R.mipmap.icon_zip)
                    else -> imgQuote.setImageResource(R.mipmap.icon_undefine)
                }
            } else {
                Glide.with(this).load(if (json["type"] == "img") json["content"] else json["video_cover"]).into(imgQuote)
            }
        } else {
            imgQuote.visibility = View.GONE
        }
        // For voice and file quotes, a CenteredImageSpan icon covers the one character at offset
        // from.length + 1. For example, from "Ann" with fileName "a.pdf" gives "Ann:-a.pdf", and
        // the span covers the "-" at index 4.
        if (json["type"] == "voice") {
            val text = SpannableString(json["from"].toString() + "" + json["length"] + "''")
            text.setSpan(CenteredImageSpan(this, R.mipmap.icon_quote_voice), json.getString("from").length + 1, json.getString("from").length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt.text = text
        } else if (json["type"] == "file") {
            val text = SpannableString(json["from"].toString() + ":-" + json["fileName"])
            text.setSpan(CenteredImageSpan(this, R.mipmap.icon_quote_file), json.getString("from").length + 1, json.getString("from").length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            txt.text = text
        } else {
            (txt as EmojiTextView).setEmojiText(
                json["from"].toString() + ":" + (if (json["type"] == "txt")
                    json["content"] else
                    if (json["type"] == "file") {
                        " " + (
                                if (json.has("fileName")) json["fileName"] else
                                    ("[" + getString(R.string.string_file) + "]")
                                )
                    } else ""), null
            )
        }
    } catch (e: Throwable) {
        // An empty quote returns without touching either view. Any other parse or cast failure,
        // including txt not being an EmojiTextView, hides the thumbnail and falls back to raw
        // text.
        if (TextUtils.isEmpty(quote)) {
            return
        }
        imgQuote.visibility = View.GONE
        // 解析失败时直接截取 content 字段显示
        try {
            // Takes the raw text between ,"content": and ,"from". For example,
            // ...,"content":"hi","from"... shows "hi" with its quotes. If either marker is
            // missing, indexOf gives -1, substring throws, and the whole quote string is shown.
            txt.text = quote.substring(quote.indexOf(",\"content\":"), quote.indexOf(",\"from\"")).replace(",\"content\":", "")
        } catch (e_: Exception) {
            e_.printStackTrace()
            txt.text = quote
        }
    }
}

/**
 * Mutes a user in a group for time, and time 0 lifts the mute. On code 200, action gets a fixed
 * message: "mute lifted" when time is 0, otherwise "user muted". Other codes pass the server's
 * code and msg, and onSuccess reports -1.
 */
fun Activity.setUserForbidden(gid: String, userId: String, time: Int, action: (String, Int) -> Unit) {
    OkClientHelper.postBound(
        this, "forbidden_user",
        FormBody.Builder()
            .add("", gid)
            .add("uid", userId)
            .add("time", time.toString())
            .build(),
        BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                action(getMessage(data), -1)
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    if (it.code == 200) {
                        if (time == 0) {
                            action("禁言取消成功", 200)
                        } else {
                            action("该用户已被禁言成功", 200)
                        }
                    } else
                        action(it.msg, it.code)
                }
            }
        })
}

/**
 * Reads the EXIF orientation of the image file at this path and returns the clockwise rotation in
 * degrees. Flipped, transposed and unknown orientations give 0, and so does an IOException. Other
 * exceptions are not caught.
 */
fun String.getImageRotation() = try {
    when (ExifInterface(this).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_NORMAL -> 0
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
} catch (e: IOException) {
    e.printStackTrace()
    0
}

/**
 * 已读上报
 */
fun markMsgRead(context: Context, uid: String?, mid: String?) {
    // A null uid or mid sends nothing. The report is fire-and-forget, with both callbacks empty.
    if (uid == null || mid == null) {
        return
    }

    OkClientHelper.post(context, "read_msg",
        FormBody.Builder()
            .add("uid", uid)
            .add("mid", mid)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {

            }

            override fun onFailure(data: Any?) {
            }

        }
    )
}

/**
 * Uploads one local image and registers it as a custom emoji. The steps are token request,
 * single-file UploadQueue, then createEmoji with the caller's width and height. A non-200 token
 * response or any exception ends the chain with no feedback.
 */
fun Context.uploadFileToOss(path: String, width: Int, height: Int) {
    OkClientHelper.get(this, "ali/token", AliTokenData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {

            }

            override fun onFailure(data: Any?) {
                (data as AliTokenData).let {
                    try {
                        if (it.code == 200) {
                            val endPoint = it.data?.endpoint
                            val bucket = it.data?.bucketName

                            UploadQueue(this@uploadFileToOss, endPoint, bucket, "", it.data, object : UploadListener {
                                override fun onError() {
                                }

                                override fun onComplete() {
                                }

                                override fun onFileUploaded(url: String?, index: Int) {
                                    createEmoji(url, width, height)
                                }

                            }, listOf(path))
                        }
                    } catch (e: Exception) {
                    }
                }
            }

        })
}

/**
 * Saves an uploaded image as a custom emoji. A null imageUrl is sent as the text null, and a null
 * App.uid throws before the request is made.
 */
fun Context.createEmoji(imageUrl: String?, width: Int, height: Int) {
    OkClientHelper.post(
        this,
        "user/emo/create",
        FormBody.Builder()
            .add("image_url", "$imageUrl")
            .add("width", "$width")
            .add("height", "$height")
            .add("device_id", App.uid!!)
            .build(),
        SingletonEmojiData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            // On 200, inserts the emoji into the local database and posts an IdListEvent("add")
            // with its id before showing a toast on the UI thread. Otherwise the server's msg is
            // toasted.
            override fun onFailure(data: Any?) {
                (data as SingletonEmojiData).let {
                    if (it.code == 200) {
                        DbDao.getInstance(applicationContext).insertEmoji(it.data)
                        EventBus.getDefault().post(IdListEvent("add", null, it.data.id))
                        runOnUiThread {
                            Toast.makeText(this@createEmoji, "", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@createEmoji, it.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
}

/**
 * Posts any group action form to url. onSuccess reports code 500 with getMessage's text. onFailure
 * passes the response's code and msg, so callers test for 200.
 */
fun Activity.postGroupAction(url: String, formBody: FormBody, action: (Int, String) -> Unit) {
    OkClientHelper.postBound(this, url, formBody, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                action(500, getMessage(data))
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    action(it.code, it.msg)
                }
            }

        })
}

/**
 * Sends the same request as sendVoiceEvent and reports results the same way. It is public, while
 * sendVoiceEvent is internal to the module.
 */
fun Context.sendVoiceEventWithResult(id: String, event: String, type: Int, function: (Int, String) -> Unit) {
    OkClientHelper.post(this, "push_voice_event",
        FormBody.Builder()
            .add("", id)
            .add("type", type.toString())
            .add("event", event)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                data?.let {
                    function(-1, it.toString())
                }
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    function(it.code, it.msg)
                }
            }
        })
}

/**
 * Removes the members given as a single preformatted string. Code 200 reports (200, "") and other
 * codes pass the server's code and msg. onSuccess reports -1 with getMessage's text.
 */
fun Activity.removeGroupMembers(gid: String, members: String, action: (Int, String) -> Unit) {
    OkClientHelper.postBound(this, "del_member_group",
        FormBody.Builder()
            .add("members", members)
            .add("", gid)
            .build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val msg: String = getMessage(data)
                action(-1, msg)
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    if (it.code == 200) {
                        action(200, "")
                    } else {
                        action(it.code, it.msg)
                    }
                }
            }
        })
}

/**
 * 删除群聊消息
 *
 * @param groupId：群聊id
 * @param mid：群聊消息id
 */
fun Context.deleteGroupMsg(groupId: String, mid: String) {
    // groupId goes into the URL path, not the form. The result is ignored.
    OkClientHelper.post(this, "del_msg_group/$groupId",
        FormBody.Builder()
            .add("mid", mid)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }

        }
    )
}

/**
 * 删除消息
 *
 * @param mid：消息id
 */
fun Context.deleteMsg(mid: String?) {
    // A null mid sends nothing, and the server's answer is ignored.
    if (mid == null) return
    OkClientHelper.post(this, "del_msg",
        FormBody.Builder()
            .add("mid", mid)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }

        })
}

/**
 * Fetches an upload token and copies the message's uid, mid, contentType, type, remark and verify
 * onto it in place, so the token carries them to whoever receives it. Non-200, a thrown exception
 * and onSuccess all give null, and a 200 response with no data gives null too.
 */
fun Context.fetchOssTokenForMsg(uid: String, mid: String, contentType: String, type: String, remark: String?, verify: String?, action: (token: OssToken?) -> Unit) {
    OkClientHelper.get(this, "ali/token", AliTokenData::class.java, object : ResultCallback {
        override fun onSuccess(data: Any?) {
            action(null)
        }

        override fun onFailure(data: Any?) {
            (data as AliTokenData).let {
                try {
                    if (it.code == 200) {
                        it.data?.uid = uid
                        it.data?.contentType = contentType
                        it.data?.type = type
                        it.data?.mid = mid
                        it.data?.remark = remark
                        it.data?.verify = verify
                        action(it.data)
                    } else {
                        action(null)
                    }
                } catch (e: Exception) {
                    action(null)
                }
            }
        }

    })
}

/**
 * Fetches an upload token through getBound and passes it to action. Non-200, a thrown exception
 * and onSuccess give null. parseForwardMsg depends on this null to stop.
 */
fun Activity.fetchOssToken(action: (token: OssToken?) -> Unit) {
    OkClientHelper.getBound(this, "ali/token", AliTokenData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                action(null)
            }

            override fun onFailure(data: Any?) {
                (data as AliTokenData).let {
                    try {
                        if (it.code == 200) {
                            action(it.data)
                        } else {
                            action(null)
                        }
                    } catch (e: Exception) {
                        action(null)
                    }
                }
            }

    })
}

/**
 * Starts a background download of a remote voice file unless it is already cached. Local paths
 * return at once. The cache check uses the file name of the original content, while the download
 * gets the URL after replaceCdnHosts. Any exception is swallowed.
 */
fun CollectionMsgBean.cacheCollectionVoice() {
    try {
        if (!UrlChecker.isWebUrl(this.content)) {
            return
        }
        val name = Utils.getFileName(this.content)
        val dir = Utils.getFileDir(AppConfig.appContext, "audio")
        // Creates the audio directory on first use so later file checks and writes have a place to
        // go.
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, name)
        if (!file.exists()) {
            DownVoiceProxy.getInstance().download(this.content.replaceCdnHosts())
        }
    } catch (e: Exception) {
    }
}

/**
 * Same caching as cacheCollectionVoice, applied to a chat message's content.
 */
fun MsgBean.cacheMsgVoice() {
    try {
        if (!UrlChecker.isWebUrl(this.content)) {
            return
        }
        val name = Utils.getFileName(this.content)
        val dir = Utils.getFileDir(AppConfig.appContext, "audio")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, name)
        if (!file.exists()) {
            DownVoiceProxy.getInstance().download(this.content.replaceCdnHosts())
        }
    } catch (e: Exception) {
    }
}

internal fun Context.deleteMultiChats(chats: String?) {
    // A null chats sends nothing. Otherwise the string is posted unchanged and the result is
    // ignored.
    if (chats == null) return
    OkClientHelper.post(this, "del_multi_chats",
        FormBody.Builder()
            .add("chats", chats)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }

        })
}

fun Context.clearChatMessages() {
    // Posts an empty form. No parameters are sent, and the result is ignored.
    OkClientHelper.post(this, "clear_msg",
        FormBody.Builder().build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(data: Any?) {
            }

        })
}

/**
 * Tests whether userId appears in a bracketed, comma-separated list such as "[12,34]", matching it
 * as a middle, last, first or only element. The delimiters stop "3" from matching "34". The
 * literal "[0]" matches any userId. A null userId looks for the text null, and spaces after commas
 * are not allowed for.
 */
fun String.containsUserId(userId: String?): Boolean {
    return contains(",$userId,") || contains(",$userId]") || contains("[$userId,") || contains("[$userId]") || contains("[0]")
}

/**
 * Revokes super-admin rights. onSuccess gives (-1, getMessage text) and onFailure gives the
 * server's code and msg.
 */
fun Activity.cancelSuperAdmin(uid: String, gid: String, function: (Int, String?) -> Unit) {
    OkClientHelper.postBound(this, "cancel_super",
        FormBody.Builder()
            .add("uid", uid)
            .add("", gid)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                function(-1, getMessage(data))
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    function(it.code, it.msg)
                }
            }
        }
    )
}

/**
 * Grants super-admin rights, with the same request shape and callback codes as cancelSuperAdmin.
 */
fun Activity.setSuperAdmin(uid: String, gid: String, function: (Int, String?) -> Unit) {
    OkClientHelper.postBound(this, "set_super",
        FormBody.Builder()
            .add("uid", uid)
            .add("", gid)
            .build(), BaseResData::class.java,
        object : ResultCallback {
            override fun onSuccess(data: Any?) {
                function(-1, getMessage(data))
            }

            override fun onFailure(data: Any?) {
                (data as BaseResData).let {
                    function(it.code, it.msg)
                }
            }
        }
    )
}

/**
 * Checks suffixes in the order written and returns the first matching label. Matching is
 * case-sensitive. bindQuote maps the labels to icons, and any label it doesn't list, including
 * "undefined", gets icon_undefine.
 */
fun getFileType(path: String) = when {
    path.endsWith("") || path.endsWith(".doc") -> "word"
    path.endsWith("") || path.endsWith("") -> "excel"
    path.endsWith("") || path.endsWith("") -> ""
    path.endsWith(".pdf") -> "pdf"
    path.endsWith(".zip") || path.endsWith("") || path.endsWith(".gzip") -> "zip"
    path.endsWith(".txt") || path.endsWith(".config") || path.endsWith(".log") -> "txt"
    else -> "undefined"
}
