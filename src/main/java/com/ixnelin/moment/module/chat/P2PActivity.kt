/*
 * Runs a one-to-one chat screen for the peer whose id arrives as the "uid" intent extra, keyed
 * everywhere in storage as "friend" + uid. initData reads the signed-in profile, builds the
 * message adapter over mData, pages stored messages out of DbDao through getLocal and then
 * refreshes the peer's profile from the server. mData is kept newest-first and the RecyclerView
 * lays out in reverse, so index 0 sits at the bottom and every sent or received message is
 * inserted at position 0. Outgoing messages are written to the database, shown, and handed off
 * over EventBus (MessageSentEvent, MediaEvent or MsgBatchEvent); status replies, incoming
 * messages, offline batches, receipts, revokes and presence changes come back as main-thread
 * EventBus subscriptions. The recent-chat row for the same key is updated alongside for drafts,
 * unread counts, the read marker and the last message preview.
 */
package com.ixnelin.moment.module.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AppConfig
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.MessageActions
import i.f.a.decor.PlaybackListener
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StatusCallback
import app.ui.dialog.EmptySearchUserDialog
import app.ui.dialog.ExitLoginDialog
import app.event.BeanEvent
import app.event.ChatClearEvent
import app.event.CountedEvent
import app.event.FriendInfo
import app.event.KeepMarker
import app.event.MediaEvent
import app.event.MessageSentEvent
import app.event.MsgBatchEvent
import app.event.MsgInsertEvent
import app.event.MsgPositionEvent
import app.event.NewMsgEvent
import app.event.Placeholder
import app.event.ReplyEvent
import app.event.SocketEvent
import app.event.UserLevel
import app.net.ResultCallback
import app.net.UrlChecker
import i.f.a.update.message.MessageFactory
import app.util.ChatHelper
import app.util2.AudioPlayer
import app.util2.writeLogAsync
import app.util2.JsonPrefs
import app.util2.TimeUtils
import app.util2.PrefsUtils
import app.util2.UriFileUtils
import app.util2.span.CenteredImageSpan
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseSensorActivity
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.RecentChatListTable
import com.ixnelin.moment.db.UserTable
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.extension.runIfAboveM
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.other.QuoteVoiceActivity
import com.ixnelin.moment.module.other.ShowQuoteTxtAct
import com.ixnelin.moment.msgType.MsgAudio
import com.ixnelin.moment.msgType.MsgCall
import com.ixnelin.moment.msgType.MsgFile
import com.ixnelin.moment.msgType.MsgNotify
import com.ixnelin.moment.msgType.MsgPhoto
import com.ixnelin.moment.msgType.MsgText
import com.ixnelin.moment.msgType.MsgVideo
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.DrawCenterTextView
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ObjectAnimator
import kotlinx.android.synthetic.main.activity_p2p.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Acts as the StatusCallback and MessageActions target for the InputPanel and the message bubbles,
 * so taps inside a bubble or the input bar end up in the override methods below.
 */
class P2PActivity : BaseSensorActivity(), StatusCallback, MessageActions {
    /**
     * Peer id from the intent; initData finishes at once when it is missing, and most methods
     * force it with !! afterwards.
     */
    var uid: String? = null
    /**
     * Signed-in user's profile read from the "userCache" JSON preference in initData; generateBean
     * copies its uid, avatar and nickname into every outgoing message, so no message can be built
     * before initData succeeds.
     */
    private lateinit var userInfo: ExtUserBean
    private var inputPanel: InputPanel? = null
    /**
     * Draft text passed in by the caller; while non-empty, the recent-chat row still holds a draft
     * that must be cleared once the user sends or empties the input field, after which it is set
     * to null so the clearing runs only once.
     */
    private var draft: String? = null
    private var userTable: UserTable? = null
    /**
     * 0 while the first page is being shown; onRefresh increments it, and getLocal then appends
     * older rows instead of rebuilding the list and the read state.
     */
    private var pageIndex: Int = 0
    private var multiSelectMode: Boolean = false // 是否进入多选模式
    /**
     * Paging cursor: the id of the last row in the previous query result, passed as lastId to
     * fetch the next older page.
     */
    private var lastMsgId: Long? = null
    /**
     * Recent-chat row read at open time; its unread_count decides the first page size in getLocal
     * before getLocal resets that count to 0.
     */
    private var recentChat: RecentChatListTable? = null
    /**
     * Unread count captured at open, kept even after the database row is zeroed, so the delayed
     * banner in getLocal can still compare it with the rows on screen.
     */
    private var unreadCount = 0
    /**
     * Number of checked messages in multi-select mode; onClear seeds it with 1 and onCheckClick
     * moves it up or down by one per tap.
     */
    private var selectedCount = 0
    /**
     * Updated from the server in loadFriendInfo; when it turns false the chat and its messages are
     * deleted locally and the screen closes.
     */
    private var isFriend: Boolean = true
    /**
     * Message id from the "geId" extra, -1 when absent; while set, getLocal passes it as afterId
     * and skips the scroll to the bottom, and it is reset to -1 after the first page.
     */
    private var groupId: Long = -1L

    /**
     * Backing list shared with the adapter; newest message at index 0, and every insertion here is
     * paired with a notify call on the adapter.
     */
    private val mData by lazy {
        arrayListOf<MsgBean>()
    }
    /**
     * One player for the whole screen, created on first use; voice bubbles, proximity handling,
     * pause and destroy all act on this same instance.
     */
    private val audioPlay by lazy { AudioPlayer(this) }

    /**
     * Enters multi-select mode: the rebind shows checkboxes and the tap overlay, the header
     * buttons give way to the cancel text, and the input bar slides out before the forward and
     * delete bar slides in.
     */
    override fun onClear() {
        selectedCount = 1
        multiSelectMode = true
        adapter.notifyDataSetChanged()
        tvCancelMulti.visibility = View.VISIBLE
        ivDetails.visibility = View.GONE
        ivCall.visibility = View.GONE
        // The input bar moves down by 120 dp over 120 ms; its visibility is swapped only at the
        // end so both bars are never shown together.
        ObjectAnimator.ofFloat(
            llBottomBar,
            "translationY",
            0f,
            utils.dpToPx(this, 120f)
        ).apply {
            duration = 120
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    llBottomBar.visibility = View.GONE
                    llForwardBar.visibility = View.VISIBLE
                    tvDelete.alpha = 1f
                    tvForward.alpha = 1f
                    // The forward bar starts 50 dp below its place and rises to 0 over 220 ms.
                    ObjectAnimator.ofFloat(
                        llForwardBar,
                        "translationY",
                        utils.dpToPx(this@P2PActivity, 50f),
                        0f
                    ).apply {
                        duration = 220
                        start()
                    }
                }
            })
            start()
        }

        // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
        // one-argument form; the resource string is formatted with the count, e.g. 1 right after
        // entering the mode.
        tvSelectedCount.text = if (isAtLeastN()) {
            Html.fromHtml(
                java.lang.String.format(
                    this.resources
                        .getString(R.string.string_selected_msg_count),
                    selectedCount
                ), Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(
                java.lang.String.format(
                    this.resources
                        .getString(R.string.string_selected_msg_count),
                    selectedCount
                )
            )
        }
    }

    private fun setAudioSource(path: String) {
        // The source is set before the stream type. Playback uses STREAM_MUSIC only when the
        // "modelEar" preference for this user is off and proximityState is 0 or 1; otherwise
        // it uses STREAM_VOICE_CALL.
        audioPlay.setSource(path)
        // 根据选择的输出, 确定streamType
        val streamType =
            if (!PrefsUtils.getBoolean2(
                    this@P2PActivity,
                    "modelEar" + App.uid,
                    false
                ) && (proximityState == 1 || proximityState == 0)
            ) {
                AudioManager.STREAM_MUSIC
            } else {
                AudioManager.STREAM_VOICE_CALL
            }

        audioPlay.setStreamType(streamType)

    }

    /**
     * Sends a revoke request for the given message: only a message with msgStatus 0 whose mid
     * contains no colon is posted to the "revoke" endpoint with to, type 1 and mid; any other
     * message only gets a toast. On a 200 reply the bean is rewritten in memory into a notice
     * bubble and the list rebinds; network failures are ignored.
     */
    override fun onResend(bean: MsgBean?) {
        if (bean == null || TextUtils.isEmpty(bean.mid)) {
            return
        }
        if (bean.msgStatus == 0 && !bean.mid.contains(":")) {
            val body =
                FormBody.Builder().add("to", uid!!).add("type", "1").add("mid", bean.mid)
                    .build()
            OkClientHelper.post(
                this, "revoke", body, BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        // The reply is cast with as?, so an unexpected type or a non-200 code
                        // leaves the message unchanged.
                        if ((data as? BaseResData)?.code == 200) {
                            bean.content = "此消息已撤回"
                            bean.content_type = "notice"
                            bean.sub_type = "notice"
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(t: Any?) {
                    }
                }
            )
            return
        }
        showToast("消息未发送成功")
    }

    /**
     * Same path as onResend, so both actions share the status and mid checks.
     */
    override fun onRecall(bean: MsgBean?) = onResend(bean)

    @SuppressLint("NotifyDataSetChanged")
    override fun onDelete(msgBean: MsgBean?) {
        showDeleteDialog(msgBean)
    }

    /**
     * A video bubble (code 2) plays its content; otherwise opens the media viewer on the chat's
     * image and video messages, at this one (by its mid).
     */
    override fun onSendResult(bean: MsgBean?, code: Int) {
        // Code 2 skips the viewer list and hands the message content straight to the video screen.
        if (code == 2) {
            startActivity<ShowVideoActivity>("video" to bean?.content)
            return
        }
        // The viewer gets the position among image and video messages only, in the same
        // newest-first order as mData; a bean not in mData gives index -1.
        val mediaList = mData.filter { item ->
            item.content_type == "img" || item.content_type == "video"
        }
        val index = mediaList.indexOf(bean)
        startActivity<ShowPicActivity>(
            "key" to ("friend" + uid),
            "index" to index,
            "mid" to bean?.mid
        )
        overridePendingTransition(R.anim.act_enter_alpha, 0)
    }

    /**
     * Null beans are ignored; the collection call itself is made by addCollection.
     */
    override fun onCopy(msgBean: MsgBean?) {
        if (msgBean != null) {
            addCollection(msgBean)
        }
    }

    override fun onSendAction() {
        clickSendMsg()
    }

    override fun onVoiceTouch() {
        audioPlay.stop()
    }

    /**
     * Builds a text message from the input field and sends it. The text is trimmed first; empty
     * text returns silently and anything over 500 characters (501 after trimming, for example) is
     * refused with a toast. The message is saved, shown at the bottom, and posted as a
     * MessageSentEvent for delivery.
     */
    fun clickSendMsg() {
        // The lock is the activity itself, so the send button and the keyboard action cannot
        // interleave two sends of the same text.
        synchronized(this) {
            val text = etContent.text.toString().trim()
            if (TextUtils.isEmpty(text)) return
            // 先进行长度校验
            if (text.length > 500) {
                showToast("最多可发500字")
                return
            }
            val bean: MsgBean = generateBean(0, etContent.text.toString().trim())
            bean.to = uid
            // The quote JSON is read before clearReference resets the panel; swapping these two
            // lines would send every message without its quote.
            bean.quote = inputPanel?.buildQuoteJson()
            inputPanel?.clearReference()
            DbDao.getOrCreate(applicationContext).insertMessage("friend" + uid, bean)
            mData.add(0, bean)
            bean.msgStatus = 0
            adapter.notifyItemInserted(0)
            // The short delay lets the insertion settle before the smooth scroll to the newest
            // item.
            delayTask(201) { recyclerView.smoothScrollToPosition(0) }
            etContent.setText("")
            EventBus.getDefault().post(
                MessageSentEvent(bean)
            )
            // If the chat was opened with a draft, the first send blanks the stored draft, bumps
            // the row's timestamp in seconds and posts FriendInfo level 10 with a null draft.
            if (!TextUtils.isEmpty(draft)) {
                val table: RecentChatListTable? =
                    DbDao.getOrCreate(applicationContext)
                        .getRecentChatByListId("friend" + uid)
                if (table != null) {
                    table.bean.draft = ""
                    table.bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                    DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                }
                EventBus.getDefault().post(
                    FriendInfo(
                        10,
                        "friend" + uid,
                        null
                    )
                )
                draft = null
            }
        }
    }

    /**
     * Runs the callback on the main thread after the given milliseconds; lifecycleScope cancels it
     * if the activity is destroyed first, so the callback never touches dead views.
     */
    fun delayTask(time: Long, callback: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(time) // 挂起，不阻塞线程
            callback()
        }
    }

    /**
     * Sends a picked sticker as a type-1 message whose remark carries the remark text; unlike
     * sendMsg it posts a MessageSentEvent, so no upload event is sent for it.
     */
    override fun onStickerPicked(imageUrl: String?, remark: String?) {
        if (imageUrl == null) return
        // 处理消息
        val bean = generateBean(1, imageUrl)
        bean.remark = remark ?: ""
        DbDao.getOrCreate(applicationContext).insertMessage("friend" + uid, bean)
        bean.to = uid
        mData.add(0, bean)
        adapter.notifyItemInserted(0)
        delayTask(200) {
            recyclerView.smoothScrollToPosition(0)
        }

        EventBus.getDefault().post(
            MessageSentEvent(bean)
        )
    }

    /**
     * Creates an outgoing MsgBean for the peer through MessageFactory. The lambda fills the sender
     * fields from userInfo, and the recipient avatar and title-bar name only when the peer's
     * UserTable was found. Throws if uid is null.
     */
    private fun generateBean(contentType: Int, text: String): MsgBean {
        val uid: String = uid!!
        return MessageFactory.createMessage(contentType, text, uid) { msg ->
            msg.from = userInfo.uid
            msg.avatar = userInfo.avatar
            msg.nickname = userInfo.nickname
            if (userTable != null) {
                msg.to_avatar = userTable!!.avatar
                msg.to_name = tvTitle.text.toString().trim()
            }
        }
    }

    /**
     * Sets up the screen from the intent: reads ids, the draft and the recent-chat row, registers
     * for EventBus, loads the signed-in profile, builds the adapter and starts the first page load
     * and the profile refresh. Missing uid or an unreadable profile cache finishes the activity
     * early.
     */
    override fun initData() {
        this.uid = intent.getStringExtra("uid")
        this.groupId = intent.getLongExtra("geId", -1)
        if (uid == null) {
            finish()
            return
        }
        // Null-safe because inputPanel is created in initListeners.
        inputPanel?.setTargetUid(uid!!)
        val name = intent.getStringExtra("name")
        draft = intent.getStringExtra("draft")
        // Read before getLocal runs, so unreadCount keeps the value that getLocal later resets to
        // 0 in the database.
        recentChat = DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend" + uid)
        if (recentChat != null && recentChat?.bean != null) {
            unreadCount = recentChat!!.bean.unread_count
        }
        if (!TextUtils.isEmpty(draft)) {
            etContent.setText(draft)
        }
        if (!TextUtils.isEmpty(name)) {
            tvTitle.text = name
        }
        // 关闭团队聊天
        TeamChatActivity.instance?.finish()
        // Published through the companion object and cleared again in onDestroy.
        instance = this
        // Both microphone and camera are requested, but only when the microphone permission is
        // missing; request code 0 is not handled here.
        runIfAboveM {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                    0
                )
            }
        }

        val dao = DbDao.getOrCreate(applicationContext)
        userTable = dao.findUserTable(uid!!)
        val dao1 = DbDao.getOrCreate(applicationContext)
        dao1.getBaseUser(uid!!)
        // Registration comes before the profile load; onDestroy is where it is undone.
        EventBus.getDefault().register(this)
        try {
            userInfo = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
        } catch (e: Exception) {
            finish()
            return
        }
        // Lets other code see which peer's chat is open; finish sets it back to null.
        currentUid = uid
        // 初始化适配器代码
        adapter = object :
            BaseHeaderQuickAdapter<MsgBean>(this, R.layout.item_msg, mData) {
            private val holders = mutableListOf<SparseViewHolder>()

            @SuppressLint("RtlHardcoded", "SetTextI18n")
            override fun convert(helper: SparseViewHolder, item: MsgBean) {
                // The holder's tag carries its adapter position. Because mData is newest-first,
                // mData[position + 1] is the message just older than this one. The time header is
                // hidden when both fall in the same period per TimeUtils.isSamePeriod. The oldest
                // loaded message (last index) always shows its time, and any lookup failure also
                // falls back to showing it. Timestamps are in seconds, hence the multiplication by
                // 1000.
                val position = helper.itemView.tag as Int
                try {
                    if (position != mData.size - 1) {
                        if (TimeUtils.isSamePeriod(
                                item.timestamp * 1000L,
                                mData[position + 1].timestamp * 1000L
                            )
                        ) {
                            helper.getTextView(R.id.messageItemTime).visibility = View.GONE
                        } else {
                            helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                            helper.getTextView(R.id.messageItemTime).text =
                                TimeUtils.formatTime(item.timestamp)
                        }
                    } else {
                        helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                        helper.getTextView(R.id.messageItemTime).text = TimeUtils.formatTime(item.timestamp)
                    }
                } catch (e: Exception) {
                    helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                    helper.getTextView(R.id.messageItemTime).text = TimeUtils.formatTime(item.timestamp)
                }
                // Notices are centered with no avatar; incoming messages (orientation 0) go left
                // with the left avatar, outgoing ones go right with the right avatar, and the
                // quote block follows the same side.
                val layoutParams: FrameLayout.LayoutParams =
                    helper.getView(R.id.message_item_body).layoutParams as FrameLayout.LayoutParams
                if (item.sub_type == "notice"
                    || item.content_type == "notice"
                ) {
                    helper.getView(R.id.tvReadStatus).visibility = View.GONE
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    helper.getImageView(R.id.ivLeft).visibility =
                        View.GONE
                    helper.getImageView(R.id.ivRight).visibility =
                        View.GONE
                } else {

                    // The avatar goes into the left or right image view by orientation, with the
                    // default avatar used as both placeholder and error image.
                    Glide.with(this@P2PActivity.applicationContext).asBitmap()
                        .load(ChatHelper.replaceCdnHosts(item.avatar))
                        .apply(
                            RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_avatar)
                                .error(R.mipmap.icon_default_avatar)
                        )
                        .into(if (item.orientation == 0) helper.getImageView(R.id.ivLeft) else helper.getImageView(R.id.ivRight))

                    var quoteLayoutParams: FrameLayout.LayoutParams =
                        helper.getView(R.id.linearItemQuote).layoutParams as FrameLayout.LayoutParams
                    if (item.orientation == 0) {
                        helper.getView(R.id.tvReadStatus).visibility = View.GONE
                        layoutParams.gravity = Gravity.LEFT
                        helper.getImageView(R.id.ivLeft).visibility =
                            View.VISIBLE
                        helper.getImageView(R.id.ivRight).visibility =
                            View.GONE
                        quoteLayoutParams.gravity = Gravity.LEFT
                    } else {
                        helper.getImageView(R.id.ivLeft).visibility =
                            View.GONE
                        helper.getImageView(R.id.ivRight).visibility =
                            View.VISIBLE
                        layoutParams.gravity = Gravity.RIGHT
                        quoteLayoutParams.gravity = Gravity.RIGHT
                    }
                }
                updateItemState(helper, item)
                val linContent = helper.getView(R.id.message_item_content) as FrameLayout
                // Holders are reused, so the old content view must be removed before a new one is
                // added; without it a recycled row would stack bubbles.
                linContent.removeAllViews()
                // sub_type "notice" wins over content_type; "call" and "VOICE_CALL" share one
                // view, and an unknown type gets an empty View. Only the image at index 0 is
                // flagged as the newest.
                val contentView = when (item.sub_type) {
                    "notice" -> MsgNotify(this@P2PActivity, item)
                    else -> when (item.content_type) {
                        "file" -> MsgFile(this@P2PActivity, item)
                        "img" -> MsgPhoto(
                            this@P2PActivity,
                            item,
                            false,
                            mData.indexOf(item) == 0,
                            null,
                            null
                        )

                        "voice" -> MsgAudio(
                            this@P2PActivity,
                            item,
                            audioPlay
                        )

                        "txt" -> MsgText(this@P2PActivity, item)
                        "video" -> MsgVideo(this@P2PActivity, item, false, null, null)
                        "call", "VOICE_CALL" -> {
                            MsgCall(this@P2PActivity, item, uid, null)
                        }

                        "notice" -> {
                            MsgNotify(this@P2PActivity, item)
                        }

                        else -> View(this@P2PActivity)
                    }
                }
                linContent.addView(contentView)

                // 设置引用信息的显示/隐藏
                if (item.quote.isNullOrEmpty() == false && item.content_type == "txt") {
                    helper.getView(R.id.linearItemQuote).visibility = View.VISIBLE
                    bindQuote(
                        item.quote, helper.getTextView(R.id.tvQuote),
                        helper.getImageView(R.id.ivQuote)
                    )
                } else {
                    helper.getView(R.id.linearItemQuote).visibility = View.GONE
                }

                // The checkbox appears only for the same five content types that onCheckClick
                // accepts, so calls and notices can never be selected.
                helper.getView(R.id.checkbox).visibility =
                    if ((item.content_type == "file"
                                || item.content_type == "txt"
                                || item.content_type == "img"
                                || item.content_type == "voice"
                                || item.content_type == "video")
                        && multiSelectMode
                    ) View.VISIBLE else View.GONE
                // The overlay covers the row in multi-select mode so a tap anywhere on it toggles
                // the check instead of reaching the bubble.
                helper.getView(R.id.viewLayer).visibility =
                    if (multiSelectMode) View.VISIBLE else View.GONE
                helper.getView(R.id.checkbox).isSelected = item.isChecked
                helper.getView(R.id.linearItemQuote).setOnClickListener {
                    onQuoteClick(
                        item,
                        this@P2PActivity,
                        it
                    )
                }
                helper.getView(R.id.ivRight)
                    .setOnClickListener { onAvatarRightClick(this@P2PActivity, item, it) }
                helper.getView(R.id.ivLeft)
                    .setOnClickListener { onAvatarLeftClick(this@P2PActivity, it) }
                helper.getView(R.id.message_item_alert)
                    .setOnClickListener { onAlertClick(item, this@P2PActivity, it) }
                helper.getView(R.id.viewLayer)
                    .setOnClickListener { onCheckClick(item, this@P2PActivity, helper, it) }
                // Each holder is stored once; the list only grows while the activity lives.
                if (!holders.contains(helper)) {
                    holders.add(helper)
                }
            }

            // Finds the bound holder whose content view shows this exact bean (compared with ==)
            // and refreshes its status views. Only photo, text, audio, video and file bubbles are
            // matched; call and notice rows are left as they are.
            override fun onDataChanged(
                bean: MsgBean
            ) {
                for (helper in holders) {
                    val viewGroup = helper.getView(R.id.message_item_content) as ViewGroup
                    val itemView = viewGroup.getChildAt(0)
                    if (itemView is MsgPhoto) {
                        if ((itemView).msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (itemView is MsgText) {
                        if ((itemView).msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (itemView is MsgAudio) {
                        if ((itemView).msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (itemView is MsgVideo) {
                        if ((itemView).msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    } else if (itemView is MsgFile) {
                        if ((itemView).msgBean == bean) {
                            updateItemState(helper, bean)
                        }
                    }
                }
            }

            // Writes the read label into a holder whether or not the label is visible.
            private fun markRead(helper: SparseViewHolder) {
                helper.getTextView(R.id.tvReadStatus).text = "已读"
                helper.getTextView(R.id.tvReadStatus)
                    .setTextColor(ContextCompat.getColor(this@P2PActivity, R.color.colorGrayText))
            }

            // Resets the alert and read label, then sets progress, alert and read state from
            // msgStatus: 1 shows the spinner for non-text messages, 2 shows the retry alert except
            // for notices. An image already held at an http URL is preloaded into Glide's cache
            // instead.
            private fun updateItemState(helper: SparseViewHolder, bean: MsgBean) {
                helper.getView(R.id.message_item_alert).visibility = View.GONE
                helper.getTextView(R.id.tvReadStatus).visibility = View.GONE
                if (bean.msgStatus == 1 && bean.content_type != "txt") {
                    helper.getView(R.id.message_item_progress).visibility = View.VISIBLE
                } else {
                    if (bean.msgStatus == 2 && bean.sub_type != "notice") {
                        helper.getView(R.id.message_item_alert).visibility = View.VISIBLE
                    } else if (bean.content_type == "img" && UrlChecker.isHttpUrl(
                            bean.content
                        )
                    ) {
                        Glide.with(this@P2PActivity.applicationContext).asBitmap()
                            .load(bean.content)
                            .preload()
                    }
                    helper.getView(R.id.message_item_progress).visibility = View.GONE
                }
                // The read label is shown only for outgoing, sent (status 0) messages that are not
                // calls or notices, and never while multi-select is on.
                if (bean.orientation == 1
                    && bean.content_type != "call"
                    && bean.content_type != "VOICE_CALL"
                    && !multiSelectMode
                    && bean.sub_type != "notice"
                    && bean.msgStatus == 0
                ) {
                    helper.getTextView(R.id.tvReadStatus).visibility = View.VISIBLE
                    helper.getTextView(R.id.tvReadStatus).text =
                        if (!bean.isRead) "已读" else "未读"
                    helper.getTextView(R.id.tvReadStatus).setTextColor(
                        ContextCompat.getColor(
                            this@P2PActivity,
                            if (bean.isRead) R.color.color_unread else R.color.colorGrayText
                        )
                    )
                }
                if (bean.content_type == "video") {
                    val viewGroup = helper.getView(R.id.message_item_content) as ViewGroup
                    val itemView = viewGroup.getChildAt(0)
                    if (itemView is MsgVideo) itemView.loadThumbnail()
                }
            }

            // The flag is not read; every tracked audio bubble refreshes its play state, and a
            // failing holder is skipped without stopping the loop.
            override fun setLoadEnabled(load: Boolean) {
                for (helper in holders) {
                    try {
                        val viewGroup = helper.getView(R.id.message_item_content) as ViewGroup
                        val itemView = viewGroup.getChildAt(0)
                        if (itemView is MsgAudio) {
                            itemView.refreshPlayState()
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // Marks every tracked row as read; onReceiptEvent calls this after the peer's read
            // receipt arrives.
            override fun onLoadFinished() {
                for (helper in holders) {
                    markRead(helper)
                }
            }

        }
        // 绑定适配器
        recyclerView.apply {
            setHasFixedSize(true) // 如果确定item大小不变，可设置此优化
            requestDisallowInterceptTouchEvent(true)
            overScrollMode = View.OVER_SCROLL_NEVER  // 消除蓝色阴影
            adapter = this@P2PActivity.adapter
        }

        // Local rows are shown first; the server profile refresh only changes the header, the
        // recent-chat row and possibly closes the chat.
        getLocal()
        friendInfoRefresh(2)

    }

    /**
     * Only the value 2 makes loadFriendInfo do anything.
     */
    fun friendInfoRefresh(refresh: Int) {
        loadFriendInfo(refresh)
    }

    /**
     * Position to jump to after returning from the details screen; -1 means none, and
     * onWindowFocus consumes it.
     */
    private var scrollPosition = -1; // 记录需要滚动的位置

    @SuppressLint("SetTextI18n")
    fun getLocal() {
        // The page size follows the stored unread count, so the first screen can hold every unread
        // message. 150 unread loads 99, 45 loads 45, and 5 unread or no recent-chat row loads 20.
        // lastMsgId is the paging cursor. afterId is passed only while groupId is set, and groupId is
        // reset to -1 after the first page.
        DbDao.getOrCreate(applicationContext).queryMessagesRx(
            "friend$uid",
            lastId = lastMsgId,
            count = if (recentChat != null && recentChat?.bean != null) {
                if (recentChat!!.bean.unread_count > 20) {
                    if (recentChat!!.bean.unread_count > 99) {
                        99
                    } else
                        recentChat!!.bean.unread_count
                } else 20
            } else 20,
            afterId = if (groupId == -1L) null else groupId
        )?.list()?.observeOn(AndroidSchedulers.mainThread())?.subscribe { list ->
            try {
                if (list.isNotEmpty()) {
                    lastMsgId = list[list.size - 1].id
                }
            } catch (e: Exception) {
            }
            // compareMsg puts the newest message first, matching the reversed layout.
            list.sortWith(Comparator { o1, o2 -> compareMsg(o1, o2) })

            swipeLayout.isRefreshing = false

            // The first page fills the list in order and rebinds everything; later pages append
            // only rows not already in mData (list - mData uses equals), each at the end, which is
            // the top of the screen.
            if (pageIndex == 0) {
                for (bean in list) {
                    bean.isChecked = false
                    ChatHelper.markSelfMessage(bean)
                    ChatHelper.processMessage(bean)
                    mData.add(bean)
                }
                adapter.notifyDataSetChanged()
            } else {
                for (bean in list - mData) {
                    bean.isChecked = false
                    ChatHelper.markSelfMessage(bean)
                    ChatHelper.processMessage(bean)
                    mData.add(bean)
                    adapter.notifyItemInserted(adapter.itemCount - 1)
                }
            }

            // Only on the first page: sends a read marker, scrolls to the bottom, resets the
            // recent-chat row and refreshes the unread badge.
            if (pageIndex == 0) {
                // 更新最后读取消息标记
                if (mData.isNotEmpty()) {
                    try {
                        // 用mid来更新已读位置
                        val maxMid = mData
                            .filter { it.from != App.uid &&
                                    (it.content_type != "call"
                                            && it.content_type != "VOICE_CALL") }
                            .filter {
                                !it.mid.contains(":")
                            }
                            .map{ it.mid?:"0" }
                            .maxOf { it }
                        markMsgRead(
                            applicationContext,
                            uid,
                            maxMid
                        )
                    } catch (e: Exception) {
                    }
                }
                // Scrolls twice, now and after 200 ms, so the newest message stays in view once
                // layout has settled; skipped when a specific message id was requested.
                if (groupId == -1L) {
                    recyclerView.scrollToPosition(0)
                    delayTask(200) {
                        recyclerView.scrollToPosition(0)
                    }
                }
                // Only the first page uses afterId.
                groupId = -1L
                val table =
                    DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend" + uid)
                if (table != null) {
                    var isNeedUpdate = false
                    if (table.bean != null) {
                        if (table.bean.unread_count > 0) {
                            if (recentChat != null && recentChat?.bean != null) {
                                // After 200 ms, if more messages were unread than rows are laid
                                // out and more than 5 were unread, a banner shows how many lie
                                // above. Example: 30 unread and 12 child views show "18" and
                                // setCounts(18, 30); 150 unread and 10 views show "99+" and
                                // setCounts(99, 150).
                                delayTask(200) {
                                    try {
                                        val layoutManager =
                                            recyclerView.layoutManager as LinearLayoutManager

                                        // 计算未读信息是否占满一屏
                                        val isFullScreen =
                                            unreadCount > layoutManager.childCount//判断触发显示顶部未读消息的条件
                                        if (isFullScreen) {
                                            if (unreadCount > 5) {
                                                findViewById<DrawCenterTextView>(R.id.tvUnreadCount)!!.apply {
                                                    visibility = View.VISIBLE
                                                    text = "${if (unreadCount - layoutManager.childCount > 99) "99+" else (unreadCount - layoutManager.childCount)} 条新消息"
                                                    setCounts(
                                                        if (unreadCount > 99) 99 else unreadCount - layoutManager.childCount,
                                                        unreadCount
                                                    )
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }

                                }
                            }
                            // The stored unread count is cleared right away, while unreadCount in
                            // memory keeps the old value for the banner.
                            table.bean.unread_count = 0
                            isNeedUpdate = true
                        }
                    }
                    if (table.bean != null) {
                        // A row without an id gets the peer's uid, which also forces a database
                        // update.
                        if (table.bean.id == null) {
                            table.bean.id = uid
                            // 更新数据库
                            isNeedUpdate = true
                        }
                    }
                    // When the row's preview already matches the newest message, only FriendInfo
                    // level 12 is posted; otherwise the preview content, type and mid are copied
                    // from mData[0] and level 16 carries them.
                    if (!mData.isNullOrEmpty()) {
                        if (table.bean?.content == mData[0].content
                            && mData[0].content_type == table.bean?.content_type
                        ) {
                            EventBus.getDefault().post(
                                FriendInfo(
                                    12,
                                    "friend" + uid,
                                    null
                                )
                            )
                        } else {
                            table.bean?.content = mData[0].content
                            table.bean?.content_type = mData[0].content_type
                            table.bean?.mid = mData[0].mid
                            // 更新数据库
                            isNeedUpdate = true
                            EventBus.getDefault().post(
                                FriendInfo(
                                    16,
                                    "friend" + uid,
                                    mData[0].content,
                                    mData[0].content_type,
                                    mData[0].mid,
                                    null,
                                    null
                                )
                            )
                        }
                    }
                    // The read marker stored on the row is the newest message's mid; with an empty
                    // list the index fails and the row is saved without it.
                    if (isNeedUpdate) {
                        try {
                            //  更新最近聊天列表的已读mid
                            table.bean.readMid = mData[0].mid
                        } catch (e: Exception) {
                        }
                        DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                    }
                }
                // Counts unread messages for this chat only; the badge is hidden when the
                // "isSilent" preference is on and shows "99+" above 99.
                val unreadTotal = DbDao.getOrCreate(applicationContext).countUnread("friend${uid}")
                tvUnreadBadge.run {
                    visibility =
                        if (unreadTotal > 0 && !PrefsUtils.getBoolean2(this@P2PActivity, "isSilent", false)) View.VISIBLE else View.GONE
                    text = if (unreadTotal > 99) "99+" else "$unreadTotal"
                }

            }
        }
    }

    /**
     * Sorts newest first: a higher timestamp comes first (100 against 90 returns -10, so the 100
     * message leads). On equal timestamps, two colon-free mids are compared as strings in
     * descending order; otherwise the row ids decide, larger id first.
     */
    fun compareMsg(o1: MsgBean, o2: MsgBean): Int {
        if (o1.timestamp == o2.timestamp) {
            if (!o1.mid.contains(":") && !o2.mid.contains(":")) return o2.mid.compareTo(o1.mid)
            return (o2.id.toLong() - o1.id.toLong()).toInt()
        }
        return o2.timestamp - o1.timestamp
    }

    /**
     * Adds an inserted message for this chat at the bottom without checking for a duplicate mid,
     * then rebinds and scrolls down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun callMsgBeanInsert(event: MsgInsertEvent) {
        if (event.msg.key == "friend$uid") {
            mData.add(0, event.msg)
            adapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Saves unsent input as a draft before closing. An existing row is updated only when the draft
     * changed (FriendInfo level 10); with no row, a new one with empty content and the draft is
     * created if the peer is in the user table (level 11). Then the recorder is released and
     * currentUid is cleared.
     */
    override fun finish() {
        if (!TextUtils.isEmpty(etContent.text.toString().trim())) {
            val table: RecentChatListTable? =
                DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend" + uid)
            if (table != null && table.bean.draft != etContent.text.toString().trim()) {
                table.bean.draft = etContent.text.toString().trim()
                table.bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                EventBus.getDefault().post(
                    FriendInfo(
                        10,
                        "friend" + uid,
                        etContent.text.toString().trim()
                    )
                )
            }
            if (table == null) {
                val friend = DbDao.getOrCreate(applicationContext).findUserTable(uid!!)
                if (friend != null) {
                    // 没有会话记录时新建一条带草稿的会话
                    val bean = RecentChatBean()
                    bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                    bean.type = "friend"
                    bean.name = tvTitle.text.toString()
                    bean.avatar = friend.avatar
                    bean.content_type = "txt"
                    bean.content = ""
                    bean.id = uid
                    bean.draft = etContent.text.toString().trim()
                    bean.nickname = userTable?.originalName
                    DbDao.getOrCreate(applicationContext).saveRecentChat("friend" + uid, bean)
                    EventBus.getDefault().post(FriendInfo(11, "friend" + uid))
                }
            }
        }
        super.finish()
        inputPanel?.releaseRecorder()
        currentUid = null
    }

    /**
     * Clears only the on-screen list and hides both new-message banners; the database is not
     * touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupChangeEvent(event: ChatClearEvent) {
        if (event.type == "friend" && event.id == uid) {
            mData.clear()
            adapter.notifyDataSetChanged()
            tvUnreadCount.visibility = View.GONE
            tvNewMsg.visibility = View.GONE
        }
    }

    /**
     * Prepends whatever message the event carries, after processMessage, and rebinds the whole
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun insert(event: NewMsgEvent) {
        val bean = event.msg
        ChatHelper.processMessage(bean)
        mData.add(0, bean)
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows one real-time message. Events with scene 2, messages not of type "friend", own
     * messages to another peer and messages from a third person are dropped. A message whose mid
     * is already listed is ignored. For example, a message from the signed-in user to a different
     * uid returns at the first check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: MsgPositionEvent) {
        if (event.scene == 2) {
            return
        }
        if (isFinishing) return
        val msgBean = event.msg
        if (msgBean.type != "friend" || msgBean.from == App.uid && msgBean.to != uid ||
            msgBean.from != App.uid && msgBean.from != uid
        ) {
            return
        }
        // 处理消息
        msgBean.avatar = msgBean.from_avatar
        if (mData.isNotEmpty() && mData.any {
                if (it.mid == event.msg.mid) {
                    return@any true
                }
                return@any false
            }) {
            return
        }
        // Orientation 1 puts own messages on the right, 0 puts the peer's on the left.
        msgBean.orientation = if (msgBean.from == App.uid) 1 else 0
        ChatHelper.processMessage(msgBean)

        mData.add(0, msgBean)
        // Messages from the peer are marked read in the database and a read marker with this mid
        // is sent, since the chat is open.
        if (event.msg.from != App.uid) {
            DbDao.getOrCreate(applicationContext).markMessagesReadAsync("friend$uid")
            // 处理请求已读通知
            markMsgRead(
                applicationContext,
                uid,
                msgBean.mid
            )
        }

        // If the user has scrolled up (first visible item is not 0) and there are at least 3
        // messages, the item is inserted quietly and the new-message pill is shown; otherwise the
        // list rebinds and jumps to the newest item.
        val layoutManager =
            recyclerView.layoutManager as LinearLayoutManager

        // 检查是否在底部（第一个条目可见）
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val isAtBottom = firstVisiblePosition == 0
        if (!isAtBottom && mData.size >= 3) {
            adapter.notifyItemInserted(0)
            tvNewMsg.visibility = View.VISIBLE
            tvNewMsg.addUnReadCount(0)
        } else {
            adapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(0)
            if (msgBean.content_type == "img") {
                // For an image the panel's auto-scroll flag is set, so scrollBottom keeps the
                // bottom in view when a KeepMarker event arrives.
                inputPanel!!.setAutoScroll(true)
            }
        }
        val recentChat =
            DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend" + uid)
        // The row is reset when it still shows unread messages or when the incoming message is a
        // voice message, and FriendInfo level 12 tells other screens to refresh it.
        if (recentChat != null && (recentChat.bean.unread_count > 0 || event.msg.content_type == "voice")) {
            recentChat.bean.unread_count = 0
            recentChat.bean.isReadAudio = true
            recentChat.bean.readMid = msgBean.mid
            DbDao.getOrCreate(applicationContext).updateRecentChat(recentChat)
            EventBus.getDefault().post(FriendInfo(12, "friend" + uid, null))
        }

    }

    /**
     * Wires the audio listener, pull-to-refresh, the header buttons, the draft watcher, window
     * focus and the multi-select bar buttons.
     */
    override fun initViews() {
        audioPlay.setPlaybackListener(object : PlaybackListener {
            // Chains voice playback: from the finished message's index it walks toward index 0
            // (newer messages), e.g. 3, 2, 1, 0, and takes the first incoming voice message not
            // yet played. That message is marked played in memory and in the database, announced
            // with FriendInfo level 15, and set as the next source; every bubble then refreshes
            // its play state.
            override fun onCompletion() {
                val msgBean = audioPlay.getPlayingMsg()
                msgBean?.isPlay = false
                var index = mData.indexOf(audioPlay.getPlayingMsg())
                if (index >= 0) {
                    do {
                        if (mData[index].content_type == "voice"
                            && !mData[index].isVoicePlay
                            && mData[index].orientation == 0
                        ) {
                            try {
                                // Only for the newest message from the peer: if it is also the
                                // recent-chat row's last message, the row's isReadAudio flag is
                                // set to false and saved.
                                if (index == 0 && mData[index].from != App.uid && !mData[index].isVoicePlay) {
                                    val recentChat =
                                        DbDao.getOrCreate(applicationContext)
                                            .getRecentChatByListId("friend" + uid)
                                    if (recentChat != null) {
                                        if (mData[index].mid == recentChat.bean?.mid) {
                                            recentChat.bean?.isReadAudio = false
                                            DbDao.getOrCreate(applicationContext)
                                                .updateRecentChat(recentChat)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            try {
                                EventBus.getDefault().post(
                                    FriendInfo(
                                        15,
                                        "friend" + uid,
                                        mData[index].content,
                                        mData[index].mid
                                    )
                                )
                            } catch (e: Exception) {
                            }
                            mData[index].isVoicePlay = true
                            val dao = DbDao.getOrCreate(applicationContext)
                            dao.updateMessage(mData[index])
                            audioPlay.setPlayingMsg(mData[index])
                            // The source is the local audio file when it exists, otherwise the
                            // cache path for an http URL, otherwise the raw content.
                            setAudioSource(
                                if (!TextUtils.isEmpty(mData[index].localAudioPath)
                                    && File(mData[index].localAudioPath).exists()
                                )
                                    mData[index].localAudioPath
                                else {
                                    if (UrlChecker.isHttpUrl(mData[index].content)) {
                                        getAudioCachePath(mData[index].content)
                                    } else
                                        mData[index].content
                                }
                            )
                            break
                        }
                    } while (--index >= 0)
                }
                adapter.setLoadEnabled(false)
            }

            // Each callback updates isPlay on the current message and then refreshes all audio
            // bubbles through setLoadEnabled.
            override fun onError(e: String?) {
                try {
                    val msgBean = audioPlay.getPlayingMsg()
                    msgBean?.isPlay = false
                    adapter.setLoadEnabled(false)
                } catch (e: Exception) {
                }

            }

            override fun onPrepared() {
                val msgBean = audioPlay.getPlayingMsg()
                msgBean?.isPlay = true
                adapter.setLoadEnabled(false)
            }

            override fun onStart() {
                val msgBean = audioPlay.getPlayingMsg()
                msgBean?.isPlay = false
                adapter.setLoadEnabled(false)
            }
        }
        )
        swipeLayout.setOnRefreshListener { onRefresh() }
        rlBack.setOnClickListener { onBack() }
        ivDetails.setOnClickListener { onDetails() }
        tvSend.setOnClickListener { onSendBtn() }
        // Emptying the field while a draft is pending clears the stored draft the same way
        // clickSendMsg does, and only once because draft becomes null.
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0 && !TextUtils.isEmpty(draft)) {
                    val table =
                        DbDao.getOrCreate(applicationContext)
                            .getRecentChatByListId("friend" + uid)
                    if (table != null) {
                        table.bean.draft = ""
                        table.bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                        DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                    }
                    EventBus.getDefault().post(
                        FriendInfo(
                            10,
                            "friend" + uid,
                            null
                        )
                    )
                    draft = null
                }
            }
        })
        // A pending jump from the details screen is applied when the window regains focus.
        recyclerView.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            onWindowFocus(hasFocus)
        }
        guideHomeChat.setOnClickListener { onGuideClick() }
        ivCall.setOnClickListener { onCallClick() }
        tvCancelMulti.setOnClickListener { onCancelMulti() }
        tvForward.setOnClickListener { onForwardClick() }
        tvDelete.setOnClickListener { onDeleteClick() }
    }

    /**
     * Pull-to-refresh loads the next older page with the cursor kept in lastMsgId.
     */
    private fun onRefresh() {
        pageIndex++
        getLocal()
    }

    private fun onBack() {
        finish()
    }

    /**
     * Request code 6 brings back a chosen message, which onActivityResult turns into a scroll
     * position.
     */
    private fun onDetails() {
        startActivityForResult<P2PDetailsActivity>(6, "uid" to uid)
    }

    private fun onSendBtn() {
        clickSendMsg()
    }

    /**
     * Jumps once, then clears the position so later focus changes do not scroll again.
     */
    private fun onWindowFocus(hasFocus: Boolean) {
        if (hasFocus && scrollPosition != -1) {
            recyclerView.scrollToPosition(scrollPosition)
            scrollPosition = -1
        }
    }

    /**
     * The guide is dismissed for good for the signed-in user through the "guideChat1" preference.
     */
    private fun onGuideClick() {
        guideHomeChat.visibility = View.GONE
        PrefsUtils.putBoolean(this, "guideChat1" + App.uid, true)
    }

    private fun onCallClick() {
        startActivity(
            Intent(this, VoiceCallActivity::class.java)
                .putExtra("id", uid).putExtra("type", "friend")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        overridePendingTransition(R.anim.act_enter_alpha, 0)
    }

    private fun onCancelMulti() {
        exitMultiSelect()
    }

    /**
     * The bar's alpha doubles as its enabled state: onCheckClick sets it to 1 when something is
     * checked and to 0.2 when nothing is. Checked messages go to ForwardActivity as a comma-joined
     * mid list.
     */
    private fun onForwardClick() {
        if (tvForward.alpha == 1f) {
            val list = mutableListOf<MsgBean>()
            for (bean in mData) {
                if (bean.isChecked) list.add(bean)
            }
            startActivity<ForwardActivity>(
                "forwards" to list.joinToString(",") { it.mid.toString() }
            )
            exitMultiSelect()
        }
    }

    /**
     * Same alpha check; the confirm dialog calls deleteMsgs.
     */
    private fun onDeleteClick() {
        if (tvDelete.alpha == 1f) {
            ExitLoginDialog(this).apply {
                setTexts("是否确认删除？", getString(R.string.string_delete))
                setClickListener { deleteMsgs(this@P2PActivity, it) }
            }.show()
        }
    }

    /**
     * Removes every checked message from the list and the database, leaves multi-select mode
     * (which rebinds the list), posts FriendInfo level 7 and passes the deleted mids, comma-joined
     * with "0" for a null mid, to deleteMsg on the application context.
     */
    private fun deleteMsgs(activity: P2PActivity, v: View) {
        val list = mutableListOf<MsgBean>()
        for (bean in mData) {
            if (bean.isChecked) list.add(bean)
        }
        mData.removeAll(list)
        DbDao.getOrCreate(applicationContext).deleteMessages(list)
        exitMultiSelect()
        EventBus.getDefault().post(
            FriendInfo(
                7,
                uid!!,
                null,
                "friend"
            )
        )
        applicationContext.deleteMsg(
            list.joinToString(",") { it.mid ?: "0" })
    }

    /**
     * The isReSending flag blocks a second tap on the same message from starting another resend;
     * it is not cleared here.
     */
    private fun onAlertClick(bean: MsgBean, activity: P2PActivity, v: View) {
        if (bean.isReSending) return
        bean.isReSending = true
        activity.reSendMsg(bean)

    }

    /**
     * Toggles one message's check in multi-select mode. Only file, text, image, voice and video
     * messages count. The cap comes from the "forward_msg_count" preference, default 20: with 20
     * checked, tapping an unchecked message shows a dialog, while tapping a checked one drops the
     * count to 19.
     */
    private fun onCheckClick(
        bean: MsgBean, activity: P2PActivity, helper: SparseViewHolder, it: View
    ) {
        if (bean.content_type == "file"
            || bean.content_type == "txt"
            || bean.content_type == "img"
            || bean.content_type == "voice"
            || bean.content_type == "video"
        ) {
            if (activity.selectedCount >= PrefsUtils.getInt2(
                    activity.applicationContext, "forward_msg_count", 20
                ) && !bean.isChecked
            ) {
                EmptySearchUserDialog(activity).apply {
                    setTexts(
                        "最多可选择" + PrefsUtils.getInt2(
                            activity.applicationContext,
                            "forward_msg_count",
                            20
                        ) + "条信息", getString(R.string.string_confirm)
                    )
                }.show()
                return
            }
            bean.isChecked = !bean.isChecked
            // 更新选中数量

            activity.selectedCount += if (bean.isChecked) 1 else -1
            helper.getView(R.id.checkbox).isSelected = bean.isChecked
            // 更新UI状态
            activity.findViewById<TextView>(R.id.tvSelectedCount)!!.apply {
                // A count of 0 empties the label instead of showing "0".
                text = when (activity.selectedCount) {
                    0 -> ""
                    else -> {
                        if (isAtLeastN()) Html.fromHtml(
                            java.lang.String.format(
                                activity.resources.getString(R.string.string_selected_msg_count),
                                activity.selectedCount
                            ), Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(
                            java.lang.String.format(
                                activity.resources.getString(R.string.string_selected_msg_count),
                                activity.selectedCount
                            )
                        )
                    }
                }
            }

            // 更新底部按钮状态
            if (activity.selectedCount == 0) {
                activity.findViewById<TextView>(R.id.tvDelete)!!.alpha = 0.2f
                activity.findViewById<TextView>(R.id.tvForward)!!.alpha = 0.2f
            } else {
                activity.findViewById<TextView>(R.id.tvDelete)!!.alpha = 1f
                activity.findViewById<TextView>(R.id.tvForward)!!.alpha = 1f
            }
        }
    }


    /**
     * Shows the path as a toast.
     */
    override fun onNavigate(path: String?) {
        showToast(path)
    }

    override fun onForward(msgBean: MsgBean?) {
        startActivity<ForwardActivity>("data" to msgBean)
    }

    /**
     * Text messages and messages whose content is already an http URL are resent as a
     * MessageSentEvent. Local media is marked as in progress (status 1), its row refreshed, and
     * sent again as a MediaEvent, preferring the compressed image file when it still exists.
     */
    private fun reSendMsg(item: MsgBean) {
        if (item.content_type == "txt") {
            EventBus.getDefault().post(MessageSentEvent(item))
        } else if (UrlChecker.isHttpUrl(item.content)) {
            EventBus.getDefault().post(MessageSentEvent(item))
        } else {
            item.msgStatus = 1
            adapter.onDataChanged(item)
            EventBus.getDefault().post(
                MediaEvent(
                    "1",
                    item.content_type,
                    if (item.content_type == "img" && !TextUtils.isEmpty(item.compressPath)
                        && File(item.compressPath).exists()
                    ) item.compressPath else item.content,
                    item.mid,
                    uid!!,
                    item.remark,
                    item.sendId
                )
            )
        }
    }

    /**
     * Deletes one message from the database and the list. When it is the newest message (index 0),
     * FriendInfo level 7 is posted; the check runs before removal, since the index changes
     * afterwards.
     */
    private fun deleteMsg(msgBean: MsgBean?, activity: P2PActivity, v: View) {
        if (msgBean != null && msgBean.mid != null) {
            DbDao.getOrCreate(applicationContext).deleteMessageByMid(msgBean.mid!!)
            if (mData.indexOf(msgBean) == 0)
                EventBus.getDefault().post(
                    FriendInfo(
                        7,
                        uid!!,
                        null,
                        "friend"
                    )
                )
        }
        mData.remove(msgBean)
        adapter.notifyDataSetChanged()
        applicationContext.deleteMsg(
            msgBean?.mid
        )
    }

    private fun showDeleteDialog(msgBean: MsgBean?) {
        ExitLoginDialog(this@P2PActivity).apply {
            setTexts("确认删除这条消息？", null)
            setClickListener { deleteMsg(msgBean, this@P2PActivity, it) }
        }.show()
    }

    /**
     * Shows the message as a quote in the input panel; clickSendMsg later reads it with
     * buildQuoteJson.
     */
    override fun onPlay(msgBean: MsgBean?) {
        inputPanel?.showReference(msgBean)
    }

    /**
     * Stops playback when it is running and sets the stream type: STREAM_MUSIC when isNear is 1,
     * STREAM_VOICE_CALL otherwise. When nothing is playing nothing changes, and setAudioSource
     * picks its own stream type for the next source.
     */
    override fun onProximityStateChanged(isNear: Int) {
        if (isNear == 1) {
            if (audioPlay.isPlaying()) {
                audioPlay.stop()
                audioPlay.setStreamType(AudioManager.STREAM_MUSIC)
            }
        } else {
            if (audioPlay.isPlaying()) {
                audioPlay.stop()
                audioPlay.setStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    /**
     * Undoes the EventBus registration from initData, stops audio and clears the static instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (audioPlay.isPlaying()) {
            audioPlay.stop()
        }
        instance = null
    }

    /**
     * Back first leaves multi-select mode; only a second press reaches the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && multiSelectMode) {
            exitMultiSelect()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Voice playback never continues while the screen is in the background.
     */
    override fun onPause() {
        super.onPause()
        if (audioPlay.isPlaying()) {
            audioPlay.stop()
        }
    }

    /**
     * A receipt from the peer marks this chat's messages read up to that mid in the database and
     * relabels the rows on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiptEvent(event: BeanEvent) {
        val bean = event.bean
        if (bean.from == uid) {
            DbDao.getOrCreate(applicationContext).markMessagesReadAsync("friend$uid", bean.mid)
            adapter.onLoadFinished()
        }
    }

    //处理操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: FriendInfo) {
        // Level 2 carries a new remark for the peer, which becomes the title.
        if (event.level == 2) {
            tvTitle.text = event.remark
        }
    }

    override val layoutId: Int get() = R.layout.activity_p2p

    /**
     * Installs the reversed vertical layout so index 0 is drawn at the bottom, creates the
     * InputPanel on rootView and shows the one-time guide if it was never dismissed.
     */
    override fun initListeners() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true).apply {
            stackFromEnd = false
            // 关键：反转布局，让新消息从底部向上叠加
            reverseLayout = true
        }
        recyclerView.layoutManager = layoutManager
        inputPanel = InputPanel(rootView, this, this)

        if (!PrefsUtils.getBoolean2(this, "guideChat1" + App.uid, false)) {
            guideHomeChat.visibility = View.VISIBLE
        }
    }


    fun onOperationSent(bean: MsgBean?) {
    }


    /**
     * Tells the sensor base class to ignore proximity while audio goes to a wired headset or
     * Bluetooth. From API 23 the output device list is checked, falling back to the base answer;
     * older versions use AudioManager's headset and Bluetooth flags.
     */
    override fun shouldIgnoreSensor(): Boolean {
        if (isAtLeastM()) {
            audioPlay.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.let {
                if (it.isNotEmpty()) {
                    for (deviceInfo in it) {
                        val deviceType = deviceInfo.type
                        if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            return true
                        }
                    }
                }
            }
            return super.shouldIgnoreSensor()
        }
        val isWiredHeadsetOn: Boolean = audioPlay.getAudioManager().isWiredHeadsetOn
        val isBluetoothA2dpOn: Boolean = audioPlay.getAudioManager().isBluetoothA2dpOn
        val isBluetoothScoOn = (audioPlay.getAudioManager().isBluetoothScoOn
                || isBluetoothA2dpOn
                || isWiredHeadsetOn)
        return isWiredHeadsetOn || isBluetoothA2dpOn || isBluetoothScoOn
    }

    /**
     * Fetches the peer's profile when refresh is 2. On a 200 reply it syncs the recent-chat row's
     * avatar and name, the title, the stored base user and the online status line. A reply with
     * isIs_friend false deletes the chat row and messages, posts FriendInfo level 11 and closes
     * the screen; failures are ignored.
     */
    private fun loadFriendInfo(refresh: Int) {
        if (refresh == 2) {
            OkClientHelper.get(
                this, "get_friend_info/$uid", UserInfoData::class.java,
                object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        data as UserInfoData
                        if (data.code == 200) {
                            data.data?.let {
                                if (!isDestroyed) {
                                    val recentChat =
                                        DbDao.getOrCreate(applicationContext)
                                            .getRecentChatByListId(
                                                "friend$uid"
                                            )
                                    if (recentChat != null && recentChat.bean != null) {
                                        // 判断当前的数据和数据库里的数据是否一致
                                        val isAvatarUrl =
                                            recentChat.bean.avatar == it.avatar
                                        // The display name is the remark when one is set,
                                        // otherwise the nickname; the row is rewritten only if the
                                        // avatar or this name changed.
                                        val isNameUrl =
                                            recentChat.bean.name == if (it.remark.isNullOrEmpty()) it.nickname else it.remark
                                        if (!isAvatarUrl || !isNameUrl) {
                                            DbDao.getOrCreate(this@P2PActivity).updateUser(
                                                uid!!,
                                                it.remark
                                            )
                                            recentChat.bean.avatar = it.avatar
                                            recentChat.bean.name =
                                                if (it.remark.isNullOrEmpty()) it.nickname else it.remark
                                            DbDao.getOrCreate(applicationContext)
                                                .updateRecentChat(recentChat)
                                            EventBus.getDefault().post(
                                                FriendInfo(
                                                    11,
                                                    "friend$uid",
                                                    null
                                                )
                                            )
                                        }
                                    }
                                }
                                // 实时更新好友情况，如果成功更新按照最新的isFriend
                                isFriend = it.isIs_friend
                                tvTitle.text =
                                    if (it.remark.isNullOrEmpty() == false) it.remark else it.nickname
                                DbDao.getOrCreate(this@P2PActivity).saveBaseUser(it)
                                this@P2PActivity.userInfo.state = it.state
                                this@P2PActivity.userInfo.logout_timestamp =
                                    it.logout_timestamp
                                if (it.state == "online") {
                                    findViewById<View>(R.id.onlineDot)!!.visibility =
                                        View.VISIBLE
                                    val time = if (it.client_type_text.isNullOrEmpty()) {
                                        SpannableString("在线")
                                    } else {
                                        val spanString =
                                            SpannableString(it.client_type_text + "在线 -")
                                        // client_type "2", "3" and "4" pick their own icons; any
                                        // other value, including null, gets the fourth icon.
                                        val drawable = when (it.client_type) {
                                            "2" -> {
                                                R.mipmap.icon_online_android
                                            }

                                            "3" -> {
                                                R.mipmap.icon_online_h5
                                            }

                                            "4" -> {
                                                R.mipmap.icon_online_web
                                            }

                                            else -> {
                                                R.mipmap.icon_online_ios
                                            }
                                        }
                                        val iconSpan = CenteredImageSpan(
                                            this@P2PActivity, drawable
                                        )
                                        // The icon span covers the last character of the text, the
                                        // trailing "-", so the icon replaces it.
                                        spanString.setSpan(
                                            iconSpan,
                                            spanString.length - 1,
                                            spanString.length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        spanString
                                    }

                                    findViewById<TextView>(R.id.tvOnlineStatus)!!.text =
                                        time
                                } else {

                                    // The number of seconds since logout_timestamp is passed to
                                    // TimeUtils.
                                    findViewById<TextView>(R.id.tvOnlineStatus)!!.text =
                                        TimeUtils.formatOnlineStatus((System.currentTimeMillis() / 1000L) - it.logout_timestamp)
                                    findViewById<View>(R.id.onlineDot)!!.visibility =
                                        View.GONE
                                }
                                if (!isFriend) {
                                    DbDao.getOrCreate(applicationContext)
                                        .deleteRecentChat("friend$uid")
                                    DbDao.getOrCreate(applicationContext)
                                        .deleteMessagesByKey("friend$uid")
                                    EventBus.getDefault().post(
                                        FriendInfo(
                                            11,
                                            ""
                                        )
                                    )
                                    finish()
                                }
                            }
                        }
                    }

                    override fun onFailure(t: Any?) {
                    }
                })
        }
    }


    /**
     * Leaves multi-select mode: unchecks every message, rebinds, restores the header buttons and
     * input bar, and snaps the bar back to translationY 0 with a zero-length animation after
     * onClear moved it down. selectedCount is left as is until onClear sets it again.
     */
    fun exitMultiSelect() {
        val selectedItems = mData.filter { it.isChecked }.toList()
        selectedItems.forEach { it.isChecked = false }
        multiSelectMode = false
        adapter.notifyDataSetChanged()
        tvCancelMulti.visibility = android.view.View.GONE
        ivCall.visibility = View.VISIBLE
        ivDetails.visibility = View.VISIBLE
        llForwardBar.visibility = View.GONE
        llBottomBar.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            llBottomBar,
            "translationY",
            0f,
        ).apply {
            duration = 0
            start()
        }
    }

    /**
     * Reloads this chat after an offline sync and merges the result into the list. The amount is
     * the stored unread count capped at 99, 20 when it is 0, and the event's count whenever that
     * is non-zero: 150 unread gives 99, 0 unread gives 20, and a count of 35 gives 35. Any
     * exception ends the handler silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: CountedEvent) {
        try {
            writeLogAsync("p2p OffLineLoadEvent ${event.type}  ${event.id}", System.currentTimeMillis())
            if (event.type != "friend" || event.id != uid) return
            if (isDestroyed) return
            if (recentChat == null) recentChat =
                DbDao.getOrCreate(applicationContext).getRecentChatByListId("friend" + uid)
            var unReadCount = recentChat?.bean?.unread_count ?: 0
            writeLogAsync("OffLineLoadEvent 查询未读数量 ${unReadCount}", System.currentTimeMillis())
            if (unReadCount > 99) unReadCount = 99
            if (unReadCount == 0) unReadCount = 20
            if (event.count != 0) {
                unReadCount = event.count
            }
            val oueList =
                DbDao.getOrCreate(applicationContext).queryMessages("friend$uid", count = unReadCount)
                    ?: return
            var allocationCount = 0
            //离线数据传递过来后进行去重处理
            if (mData.isNotEmpty()) {
                // Iterating in reverse and inserting each new row at 0 leaves the new rows at the
                // front in the query's order; rows whose mid is already listed are skipped and not
                // counted.
                oueList.reversed().forEach {
                    val ms = mData.find { msa ->
                        it.mid == msa.mid
                    }
                    if (ms == null) {
                        allocationCount++
                        mData.add(0, it)
                    }
                }
            } else {
                mData.addAll(0, oueList)
            }
            val layoutManager =
                recyclerView.layoutManager as LinearLayoutManager
            val firstVisiblePosition =
                layoutManager.findFirstVisibleItemPosition()
            // When the user has scrolled up and the list has at least 3 rows, only the new rows
            // are announced and the pill counts them; when nothing is laid out (NO_POSITION) or
            // the bottom is visible, the list rebinds and scrolls down twice.
            if (firstVisiblePosition != 0 && mData.size >= 3
                && firstVisiblePosition != RecyclerView.NO_POSITION
            ) {
                if (allocationCount > 0) {
                    try {
                        adapter.notifyItemRangeInserted(0, allocationCount)
                    } catch (e: Exception) {
                        adapter.notifyDataSetChanged()
                    }
                    findViewById<DrawCenterTextView>(R.id.tvNewMsg)!!.apply {
                        visibility = View.VISIBLE
                        addUnReadCount(allocationCount)
                    }
                }
            } else {
                adapter.notifyDataSetChanged()
                recyclerView.scrollToPosition(0)
                delayTask(200) {
                    recyclerView.scrollToPosition(0)
                }
            }
            // The row's read marker becomes the query's first mid and its unread count becomes 0;
            // an empty result skips only the marker.
            recentChat?.let {
                try {
                    it.bean.readMid = oueList[0].mid
                } catch (e: Exception) {
                }
                it.bean?.unread_count = 0
                DbDao.getOrCreate(applicationContext).updateRecentChat(it)

            }
            if (oueList.isNotEmpty()) {
                // The read marker is the largest mid, as a string, among the peer's non-call
                // messages; with none, maxOf throws and the outer catch ends the handler.
                val filterId = oueList.filter {
                    (it.from != App.uid && (it.content_type != "call"
                            && it.content_type != "VOICE_CALL"))
                }
                //处理同步已读
                val maxMid = filterId.map { it.mid ?: "0" }.maxOf { it }
                markMsgRead(
                    applicationContext,
                    uid,
                    maxMid
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sends a recording as a type-2 message, with its duration stored as the remark string.
     */
    override fun onVoiceRecorded(path: String?, duration: Int) {
        if (path == null) return
        sendMsg(2, path, "$duration", null)
    }

    /**
     * Results are ignored unless RESULT_OK. Request 0 is the gallery, 1 a captured path with its
     * type, 3 a collected message, 5 a picked file and 6 a message chosen on the details screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            0 -> {
                if (data == null) {
                    return
                }
                val uri: Uri? = data.data
                val photoDataList =
                    data.getSerializableExtra("data") as ArrayList<PhotoData>?
                if (uri != null && photoDataList == null) {
                    // 系统相册
                    lifecycleScope.launch(Dispatchers.Main) {
                        try {
                            val mimeType = contentResolver.getType(uri)
                            val contentResult = UriFileUtils.saveUriToCache(this@P2PActivity, uri)
                            if (mimeType?.contains("video", ignoreCase = true) == true) {
                                if (File(contentResult).length() > AppConfig.maxCacheBytes) {
                                    showToast("文件过大")
                                    return@launch
                                }
                                sendMsg(
                                    3, contentResult, "?vframe/jpg/offset/0", null
                                )
                            } else {
                                sendMsg(
                                    1,
                                    contentResult,
                                    utils.getImageSizeJson(contentResult),
                                    contentResult
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (photoDataList != null) {
                    // Each picked item is sent as its own message; images measure the compressed
                    // file when one exists and pass it on as compressPath.
                    for (bean in photoDataList) {
                        if (bean.type.contains("video", ignoreCase = true)) {
                            sendMsg(
                                3,
                                bean.path,
                                "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto",
                                null
                            )
                        } else {
                            sendMsg(
                                1,
                                bean.path,
                                utils.getImageSizeJson(bean.compressPath ?: bean.path),
                                bean.compressPath
                            )
                        }
                    }
                }
            }

            1 -> {
                if (data == null) return
                val path = data.getStringExtra("path")
                val type = data.getIntExtra("type", 1)
                if (path != null && path.isEmpty() == false) {
                    // Type 1 means image; any other value is sent as video.
                    if (type == 1) {
                        sendMsg(
                            1,
                            path,
                            utils.getImageSizeJson(path),
                            null
                        )
                    } else {
                        sendMsg(
                            3,
                            path,
                            "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto",
                            null
                        )
                    }
                }
            }

            3 -> {
                if (data == null) return
                // Fields of the nested bean win over the collection entry's own. Unknown content
                // types fall back to text (0), and the content is forced with !!, so an entry with
                // neither content throws.
                val bean: CollectionMsgBean =
                    data.getParcelableExtra("data") ?: return
                val contentType = bean.bean?.content_type ?: bean.content_type
                val type = when (contentType) {
                    "img" -> 1
                    "txt" -> 0
                    "file" -> 4
                    "video" -> 3
                    "voice" -> 2
                    else -> 0
                }
                val content = bean.bean?.content ?: bean.content
                val msgBean = generateBean(type, content!!)
                msgBean.to = uid
                msgBean.type = "friend"
                msgBean.remark = bean.bean?.remark ?: bean.remark
                mData.add(0, msgBean)
                adapter.notifyItemInserted(0)
                DbDao.getOrCreate(applicationContext)
                    .insertMessage("friend$uid", msgBean)
                delayTask(200) {
                    inputPanel!!.setAutoScroll(true)
                    recyclerView.smoothScrollToPosition(0)
                }
                // A forwarded collection item reuses its existing content, so it goes out as a
                // MsgBatchEvent rather than an upload.
                EventBus.getDefault().post(
                    MsgBatchEvent(
                        arrayListOf(msgBean),
                        uid!!,
                        "friend"
                    )
                )
            }

            5 -> {
                if (data == null) return
                val bean = UriFileUtils.createFileBean(this, data.data)
                // Files at or above AppConfig.maxCacheBytes are dropped silently; the MIME
                // substring picks image 1, video 3, audio 2, anything else file 4.
                if (bean != null && bean.size < AppConfig.maxCacheBytes) {
                    val contentType = when {
                        bean.type.contains("image") -> 1
                        bean.type.contains("video") -> 3
                        bean.type.contains("audio") -> 2
                        else -> 4
                    }
                    sendMsg(
                        contentType, bean.path, bean.json, null
                    )
                }
            }

            6 -> {
                if (data == null) return
                // Only a message from this chat that is still in mData sets the jump position;
                // onWindowFocus applies it after returning.
                val msgContent = data.getParcelableExtra<MsgBean>("data") ?: return
                if (msgContent.key != "friend$uid") return
                val bean =
                    mData.firstOrNull { it.mid == msgContent.mid } ?: return
                scrollPosition = mData.indexOf(bean)
            }
        }
    }

    /**
     * Creates, saves and shows a media message, then posts a MediaEvent for the upload. fileType 1
     * maps to "img", 2 to "voice", 4 to "file" and any other value, 3 included, to "video". The
     * upload path is the compressed file when one is set, and json is stored as the remark.
     */
    private fun sendMsg(
        fileType: Int, path: String, json: String? = null, compressPath: String? = null
    ) {
        val sendBean = generateBean(fileType, path)
        sendBean.type = "friend"
        compressPath?.let { sendBean.compressPath = it }
        sendBean.to = uid
        sendBean.remark = json
        DbDao.getOrCreate(applicationContext)
            .insertMessage("friend$uid", sendBean)
        mData.add(0, sendBean)
        adapter.notifyItemInserted(0)
        delayTask(200) {
            inputPanel!!.setAutoScroll(true)
            recyclerView.smoothScrollToPosition(0)
        }
        EventBus.getDefault().post(
            MediaEvent(
                "1", when (fileType) {
                    1 -> "img"
                    2 -> "voice"
                    4 -> "file"
                    else -> "video"
                }, if (TextUtils.isEmpty(sendBean.compressPath)) sendBean.content else sendBean.compressPath,
                sendBean.mid, uid!!, json, sendBean.sendId
            )
        )
    }

    /**
     * Static pointers to the open chat: currentUid lives until finish, and instance is written
     * only inside this class, in initData and onDestroy.
     */
    companion object {
        var currentUid: String? = null
        var instance: P2PActivity? = null
            private set
    }

    /**
     * Applies a send result for this peer. The message is found by its old or new mid, takes the
     * new mid when one is given, takes the status from event.count, and for videos the remark from
     * the event; the row is then refreshed in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateMsgStatus(event: ReplyEvent) {
        if (event.uid == uid) {
            val msgBean = mData.firstOrNull {
                it.mid == event.originMid || it.mid == event.mid
            }
            if (msgBean != null) {
                if (!TextUtils.isEmpty(event.mid)) msgBean.mid = event.mid
                msgBean.msgStatus = event.count

                if (msgBean.content_type == "video" && !TextUtils.isEmpty(
                        event.remark
                    )
                )
                    msgBean.remark = event.remark
                adapter.onDataChanged(msgBean)
            }
        }

    }

    /**
     * Assigned in initData; every access assumes that has already run.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>

    /**
     * Counts unread messages across all chats, not only this one, with the same "isSilent" and
     * "99+" rules as getLocal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUnReadCount(event: Placeholder) {
        val unreadTotal = DbDao.getOrCreate(applicationContext).countUnread()
        findViewById<TextView>(R.id.tvUnreadBadge)!!.run {
            visibility =
                if (unreadTotal > 0 && !PrefsUtils.getBoolean2(this@P2PActivity, "isSilent", false)) View.VISIBLE else View.GONE
            text = if (unreadTotal > 99) "99+" else "$unreadTotal"
        }
    }

    /**
     * Scrolls to the newest message only while the input panel's auto-scroll flag is on, which
     * sendMsg and the image path in msgEvent turn on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun scrollBottom(event: KeepMarker) {
        if (inputPanel!!.isAutoScroll()) {
            delayTask(200)
            {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Level 1 means the peer came online; any other level is treated as offline, with the logout
     * time taken as now in seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(event: UserLevel) {
        if (event.uid == uid) {
            if (event.level == 1) {
                findViewById<View>(R.id.onlineDot)!!.visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tvOnlineStatus)!!.text = "在线"
                userInfo.state = "online"

            } else {
                userInfo.state = "offline"
                userInfo.logout_timestamp = (System.currentTimeMillis() / 1000L).toInt()
                findViewById<View>(R.id.onlineDot)!!.visibility =
                    View.GONE
                findViewById<TextView>(R.id.tvOnlineStatus)!!.text = "刚刚在线"
            }
        }
    }

    /**
     * A "revoke" for a friend message turns the matching bubble into a notice in memory only; with
     * no match the handler returns. An "init" event fetches the peer's profile again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun revokeEvent(event: SocketEvent) {
        if (event.type == "revoke") {
            if (event.bean?.type == "friend") {
                var msgBean: MsgBean? =
                    mData.firstOrNull {
                        it.mid == event.bean?.mid
                    } ?: return
                msgBean?.content = "此消息已撤回"
                msgBean?.content_type = "notice"
                msgBean?.sub_type = "notice"
                adapter.notifyDataSetChanged()
            }
        } else if (event.type == "init") {
            friendInfoRefresh(2)
        }
    }

    /**
     * Opens the viewer for a quoted message by the JSON "type" field: text, video, image, voice
     * (with its length) or file; other types do nothing.
     */
    private fun onQuoteClick(bean: MsgBean, activity: P2PActivity, v: View) {
        runCatching {
            if (!TextUtils.isEmpty(bean.quote)) {
                val json = JSONObject(bean.quote)
                if ("txt" == json.get("type")) {
                    activity.startActivity<ShowQuoteTxtAct>("content" to json.get("content"))
                } else if ("video" == json.get("type")) {
                    activity.startActivity<ShowVideoActivity>("video" to json.get("content"))
                    activity.overridePendingTransition(R.anim.act_enter_alpha, 0)
                } else if ("img" == json.get("type")) {
                    activity.startActivity<ShowPicActivity>("path" to json.get("content"))
                    activity.overridePendingTransition(R.anim.act_enter_alpha, 0)
                } else if ("voice" == json.get("type")) {
                    activity.startActivity<QuoteVoiceActivity>(
                        "length" to json.get("length").toString(),
                        "path" to json.get("content").toString()
                    )
                } else if ("file" == json.get("type")) {
                    activity.startActivity<FileBrowserActivity>("path" to json.get("content"))
                    activity.overridePendingTransition(R.anim.act_enter_alpha, 0)
                }
            }
        }.onFailure {
            // 引用内容解析失败时，截取其中的 content 文本显示
            val content = try {
                val quote = bean.quote
                quote.substring(quote.indexOf(",\"content\":"), quote.indexOf(",\"from\""))
                    .replace(",\"content\":", "")
            } catch (e: Exception) {
                bean.quote
            }
            activity.startActivity<ShowQuoteTxtAct>("content" to content)
        }
    }

    /**
     * The right-hand avatar opens the profile of the message's sender.
     */
    private fun onAvatarRightClick(activity: P2PActivity, bean: MsgBean, v: View) {
        activity.startActivity<UserDetailsActivity>("uid" to bean.from)
    }

    /**
     * The left-hand avatar always opens the peer's profile.
     */
    private fun onAvatarLeftClick(activity: P2PActivity, v: View) {
        activity.startActivity<UserDetailsActivity>("uid" to uid)
    }
}
