/*
 * Helpers for the recent-chat list: turning a message type and body into a one-line summary,
 * filling a chat row's views from a RecentChatBean, and the more-menu dialog. bindChatItem calls
 * getMessageSummary for the row text. showMoreDialog sends menu clicks to onMoreItemClick, whose
 * scan entry goes through openScanner's camera permission check. None of these functions keep
 * state of their own.
 */
package app.chat.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.TimeUtils
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.dialog.DialogMoreMenu
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.group.CreateGroupChatActivity
import com.ixnelin.moment.module.chat.newFriends.NewFriendsActivity
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.zxing.activity.ScanActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Null content gives an empty string, and a null or empty type or an unknown type returns the
 * content unchanged; known media types are replaced by a bracketed label instead of the raw body.
 */
fun getMessageSummary(context: Context, type: String?, content: String?, isRead: Boolean): CharSequence? {

    if (content == null) return ""

    if (TextUtils.isEmpty(type)) return content

    when (type) {
        "img" -> {
            return "[图片]"
        }
        "video" -> {
            return "[视频]"
        }
        "file" -> {
            return "[" + context.getString(R.string.string_file) + "]"
        }
        "group_notice" -> {
            return "[" + context.getString(R.string.string_group_notice) + "]"
        }
        "voice" -> {
            // When isRead is true the string_audio_red resource is parsed as HTML, so markup in it
            // can style the text; otherwise a plain bracketed label is returned.
            return if (isRead) {
                if (isAtLeastN()) {
                    Html.fromHtml(context.resources.getString(R.string.string_audio_red), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(context.resources.getString(R.string.string_audio_red))
                }
            } else {
                "[" + context.getString(R.string.string_audio) + "]"
            }
        }
        "VOICE_CALL", "call" -> {
            return "[语音通话]"
        }
        else -> return content

    }
}

fun Context.showMoreDialog() {
    val dialog = DialogMoreMenu(this)
    dialog.setLocation(utils.dpToPx(this,45f).toInt())
    dialog.setOnClickListener(View.OnClickListener {
        onMoreItemClick(this, it)
    })
    dialog.show()
}

/**
 * A null view or any other id does nothing; the scan entry goes through openScanner rather than
 * starting ScanActivity directly.
 */
fun onMoreItemClick(context: Context, v: View?) {
    when(v?.id) {
        R.id.linearAddFriends -> AnkoInternals.internalStartActivity(context, NewFriendsActivity::class.java, arrayOf())
        R.id.linearAddTeam -> AnkoInternals.internalStartActivity(context, CreateGroupChatActivity::class.java, arrayOf())
        R.id.linearScan -> openScanner(context)
    }
}
fun Context.bindChatItem(helper: SparseViewHolder, item: RecentChatBean, isStrike: Boolean) {

    // The error and placeholder images both follow item.type: "friend" gets the single-avatar
    // default, and every other type gets the group default.
    Glide.with(this)
        .applyDefaultRequestOptions(RequestOptions().centerCrop())
        .asBitmap()
        .load(ChatHelper.replaceCdnHosts(item.avatar))
        .apply(RequestOptions().error(if (item.type == "friend") R.mipmap.icon_default_avatar else R.mipmap.icon_default_group_avatar)
            .placeholder(if (item.type == "friend") R.mipmap.icon_default_avatar else R.mipmap.icon_default_group_avatar))
        .into(helper.getImageView(R.id.ivAvatar))

    helper.getTextView(R.id.tvName).text = item.name

    val tvSummary = helper.getTextView(R.id.tvSummary) as EmojiTextView

    // A non-empty draft replaces the whole summary. Otherwise a count prefix is added only for
    // muted rows (is_disturb == 1 or isStrike) with unread messages, because the numeric badge is
    // hidden for them; e.g. 150 unread gives "[99+条]" and 5 gives "[5条]".
    val content = if (android.text.TextUtils.isEmpty(item.draft)) {

        if (item.type == "friend") {

            SpannableStringBuilder(
                if ((item.is_disturb == 1 || isStrike) && item.unread_count > 0)  {
                    "[" + (if (item.unread_count > 99) "99+" else item.unread_count) + "条]"
                } else ""
            )
                .append(getMessageSummary(this, item.content_type, item.content, item.isReadAudio))
        } else {

            // Non-friend rows also put the sender name and a full-width colon before the summary,
            // unless the name is empty or content_type is "call".
            SpannableStringBuilder(
                (if ((item.is_disturb == 1 || isStrike) && item.unread_count > 0) {
                    "[" + (if (item.unread_count > 99) "99+" else item.unread_count) + "条]"
                } else "") +
                        (if (!android.text.TextUtils.isEmpty(item.fromUserName) && item.content_type != "call") item.fromUserName + "：" else ""))
                .append(getMessageSummary(this, item.content_type, item.content, item.isReadAudio))
        }
    } else item.draft


    tvSummary.setEmojiText(content, 15)

    helper.getTextView(R.id.tvTime).text = TimeUtils.formatTime(item.timestamp)

    // The badge is shown only for rows that are not muted, not struck and have unread messages;
    // INVISIBLE keeps its space in the layout. Its text uses the same 99+ cap as the summary
    // prefix.
    helper.getView(R.id.tvUnread).visibility =
        if (item.is_disturb != 1 && item.unread_count != 0 && !isStrike) View.VISIBLE else View.INVISIBLE

    helper.getTextView(R.id.tvUnread).text = if (item.unread_count <= 99) "${item.unread_count}" else "99+"

    helper.getView(R.id.linearMsgStatusBg).isSelected = item.is_top == 1//是否置顶

    helper.getView(R.id.ivDisturb).visibility = if (item.is_disturb == 1 || isStrike) View.VISIBLE else View.GONE//是否开启免打扰

    // Each view state is set on every bind, whether true or false, so a reused holder does not
    // keep the previous row's state.
    helper.getView(R.id.linearMsgStatusBg).isActivated = false


    // Shown for a draft or the remind flag; with a draft the text is the draft label, otherwise
    // the string_me resource.
    helper.getView(R.id.tvAt).visibility =
        if (android.text.TextUtils.isEmpty(item.draft) && !item.isRemind) View.GONE else View.VISIBLE

    helper.getTextView(R.id.tvAt).text =
        if (android.text.TextUtils.isEmpty(item.draft)) getString(R.string.string_me) else "[草稿]"

    helper.getView(R.id.viewOnline).visibility = if (item.isOnline == 1) View.VISIBLE else View.GONE//是否是在线好友

    helper.getView(R.id.viewLayer).visibility =
        if (item.isOnline == 1 || item.type == "group") View.GONE else View.VISIBLE//是否是在线好友
    helper.getView(R.id.viewDisturb).visibility =
        if ((item.is_disturb == 1 || isStrike) && item.unread_count > 0) View.VISIBLE else View.GONE//是否开启免打扰
}

/**
 * From isAtLeastM() on, the scanner opens only if camera permission is already granted; otherwise
 * only the request is made, with code 0, and the scanner is not started in this call. That branch
 * casts context to Activity, so any other context throws.
 */
fun openScanner(context: Context) {

    if (isAtLeastM()) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 0)
        } else {
            AnkoInternals.internalStartActivity(context, ScanActivity::class.java, arrayOf())
        }
    } else {
        AnkoInternals.internalStartActivity(context, ScanActivity::class.java, arrayOf())
    }
}
