package app.util

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.util.Linkify
import app.chat.pop.PopItem
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.currentArea
import com.ixnelin.moment.core.isDomainReplace
import com.ixnelin.moment.core.newHostUrl
import com.ixnelin.moment.core.oldHostUrl
import com.ixnelin.moment.core.qnAsiaHost
import com.ixnelin.moment.core.qnZhHost
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.chatPop.PopType
import java.io.File
import java.util.Collections

/**
 * Chat helpers shared by the chat screens: CDN host rewriting of avatar, image and file URLs
 * (host state in com.ixnelin.moment.core.Plugin.kt), the keys of requests in flight, message
 * preparation for the lists, and the long-press menu of a message.
 */
object ChatHelper {

    /** Keys of requests in flight or tags already subscribed ("p_1_<id>", "mpush_dev_tag_<gid>"). */
    @JvmField
    val cachedUrls: MutableSet<String> = Collections.synchronizedSet(HashSet())

    private fun areaHost(): String = if (currentArea == 1) qnZhHost else qnAsiaHost

    private fun otherAreaHost(): String = if (currentArea == 1) qnAsiaHost else qnZhHost

    /**
     * The URL to load for the current area: a path without scheme gets the area's CDN host, a
     * URL on the other area's host moves to this one, and with domain replacement on, the old
     * host becomes the new one. Null gives "".
     */
    @JvmStatic
    fun replaceCdnHosts(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        var result: String = url
        if (!result.startsWith("http") && !result.startsWith("/") && !result.startsWith("content:")) {
            result = areaHost() + result.trimStart('/')
        } else if (result.startsWith(otherAreaHost())) {
            result = areaHost() + result.substring(otherAreaHost().length)
        }
        if (isDomainReplace && oldHostUrl.isNotEmpty() && result.startsWith(oldHostUrl)) {
            result = newHostUrl + result.substring(oldHostUrl.length)
        }
        return result
    }

    /** The same file on the other area's CDN host, for a retry after the current one failed. */
    @JvmStatic
    fun restoreCdnHosts(url: String?): String {
        val current = replaceCdnHosts(url)
        return if (current.startsWith(areaHost())) otherAreaHost() + current.substring(areaHost().length) else current
    }

    /** Marks a message as sent by the logged-in user. */
    @JvmStatic
    fun markSelfMessage(bean: MsgBean) {
        bean.isSelf = bean.from != null && bean.from == App.uid
    }

    /** Whether the local copy of a voice, video or file message is still on the device. */
    @JvmStatic
    fun processMessage(bean: MsgBean) {
        val path = bean.localAudioPath
        bean.isFileExist = !path.isNullOrEmpty() && File(path).exists()
    }

    /** Group notice text as HTML with its web links clickable; null for empty text. */
    @JvmStatic
    fun linkifyHtml(context: Context, text: String?): CharSequence? {
        if (TextUtils.isEmpty(text)) return null
        val spannable = SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
        Linkify.addLinks(spannable, Linkify.WEB_URLS)
        return spannable
    }

    /**
     * The long-press menu of a message: copy for text, add-to-emoji for images; recall for one's
     * own messages within two minutes, or for a group admin; delete-all of a member's messages for
     * a group admin; forward, collect, quote and multi-select for content messages.
     */
    @JvmStatic
    @JvmOverloads
    fun buildPopMenu(context: Context, bean: MsgBean, isAdmin: Boolean = false): List<PopItem> {
        val items = ArrayList<PopItem>()
        val type = bean.content_type
        val content = type == "txt" || type == "img" || type == "video" || type == "voice" || type == "file"
        if (type == "txt") items.add(PopItem("复制", 0, PopType.Copy))
        if (type == "img") items.add(PopItem("添加表情", 0, PopType.AddEmoji))
        if (content) {
            items.add(PopItem("转发", 0, PopType.Forward))
            items.add(PopItem("收藏", 0, PopType.Collection))
        }
        val self = bean.from != null && bean.from == App.uid
        val recent = System.currentTimeMillis() / 1000 - bean.timestamp < 120
        if ((self && recent) || (isAdmin && !bean.gid.isNullOrEmpty())) {
            items.add(PopItem("撤回", 0, PopType.WithDraw))
        }
        if (content) {
            items.add(PopItem("引用", 0, PopType.Quote))
            items.add(PopItem("多选", 0, PopType.MultipleSelect))
        }
        items.add(PopItem("删除", 0, PopType.Delete))
        if (isAdmin && !self && !bean.gid.isNullOrEmpty()) {
            items.add(PopItem("删除该成员全部消息", 0, PopType.DeleteAll))
        }
        return items
    }
}

/** `url.replaceCdnHosts()`, the extension form of [ChatHelper.replaceCdnHosts]. */
fun String?.replaceCdnHosts(): String = ChatHelper.replaceCdnHosts(this)
