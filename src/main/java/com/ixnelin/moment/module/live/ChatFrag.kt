/*
 * Shows a one-to-one chat with the friend whose id is in uid, embedded in a host activity that
 * implements LiveOperatorListener. setChatTarget picks the friend and resets state. loadHistory
 * then fills messageData from the local DbDao store, keeping the newest message at index 0; the
 * reversed layout draws index 0 at the bottom. Outgoing text, stickers, photos and files are built
 * by createMsg, written to the DB, prepended to the list and announced on EventBus as
 * MessageSentEvent or MediaEvent. Main-thread EventBus subscribers merge incoming messages,
 * delivery acks, read receipts and friend changes into the same list. The friend flag status gates
 * every sending control.
 */
package com.ixnelin.moment.module.live

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import app.common.ui.BaseFragment
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import app.photo.PhotoPickCallback
import app.photo.PhotoPicker
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.UserTable
import app.ui.dialog.InputNameDialog
import com.ixnelin.moment.emoji.EmojiListener
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.ExtUserBean
import app.event.BeanEvent
import app.event.CountedEvent
import app.event.FriendInfo
import app.event.MediaEvent
import app.event.MessageSentEvent
import app.event.MsgPositionEvent
import app.event.ReplyEvent
import app.event.SocketEvent
import com.ixnelin.moment.extension.isAtLeastM
import app.util.ChatHelper
import com.ixnelin.moment.listener.OnKeyboardStateListener
import com.ixnelin.moment.module.chat.FileBrowserActivity
import i.f.a.update.message.MessageFactory
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.ShowVideoActivity
import com.ixnelin.moment.module.chat.bindQuote
import com.ixnelin.moment.module.chat.getImageRotation
import com.ixnelin.moment.module.chat.markMsgRead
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
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import app.util2.UriFileUtils
import app.util2.Utils
import app.util2.span.CenteredImageSpan
import app.util2.TimeUtils
import com.ixnelin.moment.widget.CustomEditText
import com.ixnelin.moment.widget.EmojiLayout
import com.ixnelin.moment.widget.ItemChatMoreView
import com.ixnelin.moment.widget.SRCINImageView
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.io.File

/**
 * Also receives keyboard callbacks through OnKeyboardStateListener; onStateChanged only scrolls to
 * position 0, which is the visual bottom because the layout manager is reversed.
 */
class ChatFrag : BaseFragment(), OnKeyboardStateListener {

    /** Fragment's own mView is package-private: this is the same root view, kept by BaseFragment. */
    private val mView: View? get() = rootView

    /** onIndexSelect 传入 -1 时为 true */
    private var isKeyboardShowing = false

    /**相机拍照文件*/
    private var cameraFile: String? = null

    /**表情键盘是否展示*/
    @Volatile
    private var isEmotionLayoutShown = false

    /**定时删除*/
    private var taskThread: Thread? = null

    /** 当前聊天对象的用户 ID */
    private var uid: String? = null

    /** 当前用户 */
    private var user: ExtUserBean? = null

    /** 当前聊天对方的用户信息 */
    private var userTable: UserTable? = null

    /** 消息列表的适配器 */
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>

    /** 消息列表 */
    private val messageData by lazy { ArrayList<MsgBean>() }

    /** 当前好友状态，好友为 1 */
    private var status = 0

    /**
     * Fallback avatar handed in by setChatTarget; only the placeholder greeting in loadHistory
     * uses it, and only when no UserTable was loaded for uid.
     */
    private var avatar: String? = null

    /** 最后的消息 ID, 分页获取数据时使用 */
    private var lastId: Long? = null

    /** 消息页数 */
    private var msgPage = 0

    /**
     * 初始化数据
     */
    override fun initData() {
        // The cached self profile supplies the sender uid, avatar and nickname that createMsg
        // stamps on outgoing messages; sendTextMsg and onEmojiResult read it again if this read
        // returned null.
        user = JsonPrefs.getObject(requireContext(), "userCache", ExtUserBean::class.java)
        // Pairs with the unregister in onDestroy. Every subscriber below runs on the main thread
        // and edits messageData, so they can fire before setChatTarget has run; in that case they
        // compare against a null uid.
        EventBus.getDefault().register(this)
        // 初始化消息列表适配器
        adapter = object :
            BaseHeaderQuickAdapter<MsgBean>(activity, R.layout.item_msg, messageData) {
            // 已绑定过的条目，用于按消息刷新状态
            val unreadViews = ArrayList<SparseViewHolder>()

            // Rebinds one row: the time divider, alignment and avatar, status badges, the
            // type-specific content view and the quote strip. The content frame is emptied and
            // refilled on every bind, so a recycled row never keeps the previous message's view.
            override fun convert(helper: SparseViewHolder, item: MsgBean) {

                // 消息位置
                val position = helper.itemView.tag as Int
                // The row index comes from itemView.tag, which the base adapter has to set before
                // convert. A missing tag fails the Int cast and an out-of-range index fails the
                // lookup; the catch then shows the time, so the row still renders.
                try {
                    // messageData is newest-first, so position + 1 is the older neighbour, and
                    // timestamps are seconds, hence the ×1000. Example: row 0 at 12:05:40 and row
                    // 1 at 12:05:10 fall in the same minute, so row 0 hides its time and only the
                    // older row 1 shows it. The last index, the oldest loaded message, always
                    // shows its time.
                    if (position != messageData.size - 1) {
                        // 上一条消息
                        val nextItem = messageData[position + 1]
                        // 与上一条消息时间相近则隐藏时间线
                        if (TimeUtils.isSameMinute(item.timestamp * 1000L, nextItem.timestamp * 1000L)) {
                            helper.getTextView(R.id.messageItemTime).visibility = View.GONE
                        } else {
                            helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                            helper.getTextView(R.id.messageItemTime).text =
                                TimeUtils.formatTime(item.timestamp)
                        }
                    } else {
                        helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                        helper.getTextView(R.id.messageItemTime).text =
                            TimeUtils.formatTime(item.timestamp)
                    }
                } catch (e: Exception) {
                    helper.getTextView(R.id.messageItemTime).visibility = View.VISIBLE
                    helper.getTextView(R.id.messageItemTime).text =
                        TimeUtils.formatTime(item.timestamp)
                }

                // Gravity is written straight into the existing layout params, so each branch
                // below has to set it; otherwise a recycled row would keep the previous message's
                // alignment.
                val itemBodyParam =
                    helper.getView(R.id.message_item_body).layoutParams as FrameLayout.LayoutParams

                // 通知消息居中且不显示头像
                if (item.sub_type == "notice") {
                    itemBodyParam.gravity = Gravity.CENTER_HORIZONTAL
                    helper.getImageView(R.id.ivLeft).visibility = View.GONE
                    helper.getImageView(R.id.ivRight).visibility = View.GONE
                } else {
                    // The avatar goes to the side that owns the message. Orientation 0 is the
                    // friend on the left and any other value is self on the right, matching how
                    // msgEvent sets it from the sender uid.
                    Glide.with(requireContext()).asBitmap().load(item.avatar).apply(RequestOptions().circleCrop())
                        .into(
                            if (item.orientation == 0) helper.getImageView(R.id.ivLeft) else helper.getImageView(
                                R.id.ivRight
                            )
                        )

                    val itemContentParam =
                        helper.getView(R.id.linearItemQuote).layoutParams as FrameLayout.LayoutParams
                    // 根据消息方向设置布局
                    if (item.orientation == 0) { // 0 = 左侧，1 = 右侧
                        itemBodyParam.gravity = Gravity.START
                        helper.getImageView(R.id.ivLeft).visibility = View.VISIBLE
                        helper.getImageView(R.id.ivRight).visibility = View.GONE

                        // 引用消息的方向
                        itemContentParam.gravity = Gravity.LEFT
                    } else {
                        helper.getImageView(R.id.ivLeft).visibility = View.GONE
                        helper.getImageView(R.id.ivRight).visibility = View.VISIBLE
                        itemBodyParam.gravity = Gravity.END

                        // 引用消息的方向
                        itemContentParam.gravity = Gravity.RIGHT
                    }
                }

                // bindStatus is also called later from onDataChanged for rows already on screen,
                // so all badge visibility rules live in that one method.
                bindStatus(helper, item)
                val itemContent = helper.getView(R.id.message_item_content) as FrameLayout

                // Clearing first keeps exactly one child in the content frame; onDataChanged
                // depends on getChildAt(0) being this message's view.
                itemContent.removeAllViews()


                // Each content_type gets its own view class, and an unknown type gets an empty
                // View so the row still lays out. For images the fourth argument is true only when
                // this item is the newest entry; indexOf compares with MsgBean equality and scans
                // the list on each bind.
                itemContent.addView(
                    when (item.content_type) {
                        "img" -> MsgPhoto(
                            requireContext(),
                            item,
                            false,
                            messageData.indexOf(item) == 0,
                            true,
                            null
                        ) // 图片

                        "txt" -> MsgText(
                            requireContext(),
                            item,
                            false,
                            true,
                            null
                        ) // 文本

                        "voice" -> MsgAudio(
                            requireContext(),
                            item,
                            null,
                            false,
                            null,
                            true
                        ) // 音频

                        "video" -> MsgVideo(
                            requireContext(),
                            item,
                            false,
                            null,
                            true
                        ) // 视频

                        "call", "VOICE_CALL" -> MsgCall(
                            requireContext(),
                            item,
                            uid,
                            true
                        ) // 通话

                        "file" -> MsgFile(
                            requireContext(),
                            item,
                            false,
                            true,
                            null
                        ) // 文件

                        "notice" -> MsgNotify(requireContext(), item) // 通知

                        else -> View(requireContext())
                    }
                )

                // 处理引用消息的展示
                if (!item.quote.isNullOrEmpty() && item.content_type == "txt") {

                    // The quote strip appears only for text messages with a non-empty quote
                    // string. Every other row hides it, so a recycled row never shows a stale
                    // quote.
                    helper.getView(R.id.linearItemQuote).visibility = View.VISIBLE

                    requireContext().bindQuote(
                        item.quote,
                        helper.getTextView(R.id.tvQuote),
                        helper.getImageView(R.id.ivQuote)
                    )

                } else {
                    helper.getView(R.id.linearItemQuote).visibility = View.GONE
                }

                // 跳转到引用消息内容展示界面
                helper.getView(R.id.linearItemQuote)
                    .setOnClickListener {
                        // The quote is read as JSON: its type chooses the viewer, and its content
                        // is passed as text or path. A type not listed does nothing. The get
                        // operator on JSONObject throws for a missing key or malformed text, and
                        // that sends control to the fallback below.
                        try {
                            if (!TextUtils.isEmpty(item.quote)) {
                                val jsonObject = JSONObject(item.quote)
                                if ("txt" == jsonObject["type"]) {
                                    requireActivity().startActivity<ShowQuoteTxtAct>(
                                        "content" to jsonObject["content"]
                                    )
                                    requireActivity().overridePendingTransition(
                                        R.anim.act_enter_alpha,
                                        0
                                    )
                                } else if ("video" == jsonObject["type"]) {
                                    requireActivity().startActivity<ShowVideoActivity>(
                                        "video" to jsonObject["content"]
                                    )
                                    requireActivity().overridePendingTransition(
                                        R.anim.act_enter_alpha,
                                        0
                                    )
                                } else if ("img" == jsonObject["type"]) {
                                    requireActivity().startActivity<ShowPicActivity>(
                                        "path" to jsonObject["content"]
                                    )
                                    requireActivity().overridePendingTransition(
                                        R.anim.act_enter_alpha,
                                        0
                                    )
                                } else if ("voice" == jsonObject["type"]) {
                                    // The voice viewer receives both length and path as strings,
                                    // so non-string JSON values are converted with toString.
                                    requireActivity().startActivity<QuoteVoiceActivity>(
                                        "length" to jsonObject["length"].toString(),
                                        "path" to jsonObject["content"].toString()
                                    )
                                    requireActivity().overridePendingTransition(
                                        R.anim.act_enter_alpha,
                                        0
                                    )
                                } else if ("file" == jsonObject["type"]) {
                                    requireActivity().startActivity<FileBrowserActivity>(
                                        "path" to jsonObject["content"]
                                    )
                                    requireActivity().overridePendingTransition(
                                        R.anim.act_enter_alpha,
                                        0
                                    )
                                }
                            }
                        } catch (ignored: Throwable) {
                            // When parsing fails, the raw quote is scraped for the text between
                            // the content and from markers. Example:
                            // {"type":"txt","content":"a"b","from":"7"} yields "a"b", with its
                            // quotes kept. If a marker is missing, indexOf returns -1 and
                            // substring throws, so the whole raw quote is shown instead.
                            var result = ""
                            try {
                                val temp = item.quote.substring(
                                    item.quote.indexOf(",\"content\":"),
                                    item.quote.indexOf(",\"from\"")
                                )
                                result = temp.replace(",\"content\":", "")
                            } catch (e1: Exception) {
                                result = item.quote
                            }


                            requireActivity().startActivity<ShowQuoteTxtAct>(
                                "content" to result
                            )
                            requireActivity().overridePendingTransition(
                                R.anim.act_enter_alpha,
                                0
                            )
                        }
                    }

                // 记录已绑定的条目，之后在 onDataChanged 方法中按消息更新状态
                if (!unreadViews.contains(helper)) {
                    // Holders stay in this list for the adapter's lifetime. contains() keeps each
                    // holder to one entry, and whichever message a holder currently shows is what
                    // onDataChanged checks.
                    unreadViews.add(helper)
                }
            }

            // 获取图片加载时的尺寸
            fun imageWidth(): Int {
                // The preload size is 0.515625 of the screen width and 0.2375 of the screen
                // height, truncated. Example: on a 1080×2340 px screen, imageWidth is 556 and
                // imageHeight is 555.
                return (Utils.getScreenWidth(context) * 0.515625).toInt()
            }

            fun imageHeight(): Int {
                return (Utils.getScreenHeight(context) * 0.2375).toInt()
            }

            // 更新对应消息条目的状态
            override fun onDataChanged(bean: MsgBean) {
                // Refreshes badges without a full notify. Each remembered holder is checked, and
                // only one whose content view holds a msgBean equal to the changed bean is
                // rebound. Call and notice rows never match, and holders that now show other
                // messages are skipped.
                for (it in unreadViews) {
                    val childAt =
                        (it.getView(R.id.message_item_content) as ViewGroup).getChildAt(0)

                    // 根据不同的子视图类型更新状态
                    if (childAt is MsgPhoto) { // 图片消息
                        if (childAt.msgBean == bean) {
                            bindStatus(it, bean)
                        }
                    } else if (childAt is MsgText) {
                        // 文本消息
                        if (childAt.msgBean == bean) {
                            bindStatus(it, bean)
                        }
                    } else if (childAt is MsgAudio) {
                        // 音频消息
                        if (childAt.msgBean == bean) {
                            bindStatus(it, bean)
                        }
                    } else if (childAt is MsgVideo) {
                        // 视频消息
                        if (childAt.msgBean == bean) {
                            bindStatus(it, bean)
                        }
                    } else if (childAt is MsgFile) {
                        // 文件消息
                        if (childAt.msgBean == bean) {
                            bindStatus(it, bean)
                        }
                    }
                }
            }

            /** 根据发送状态和已读状态设置条目展示 */
            fun bindStatus(d1: SparseViewHolder, bean: MsgBean) {

                // In the first block, msgStatus 1 shows the progress spinner and 2 shows the
                // alert. Any other value hides both and preloads bean.content through Glide at the
                // size given by imageHeight and imageWidth.
                d1.getView(R.id.message_item_alert).visibility = View.GONE

                if (bean.msgStatus == 1) {
                    d1.getView(R.id.message_item_progress).visibility = View.VISIBLE
                } else {
                    if (bean.msgStatus == 2) {
                        d1.getView(R.id.message_item_alert).visibility = View.VISIBLE
                    } else {
                        // 预加载图片
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(bean.content)
                            .apply(
                                RequestOptions().override(imageHeight(), imageWidth())
                            )
                            .submit()
                    }
                    d1.getView(R.id.message_item_progress).visibility = View.GONE
                }

                // The second block works out the same badges again with narrower rules and wins
                // over the first. Example: a txt message with msgStatus 1 gets the spinner above,
                // then falls into the else branch here and has it hidden. A failed notice gets no
                // alert, and only img content is preloaded.
                d1.getView(R.id.message_item_alert).visibility = View.GONE
                // The read-status label starts hidden and is shown only for self-sent messages
                // (orientation 1) that have settled at status 0 and are neither calls nor notices.
                d1.getTextView(R.id.tvReadStatus).visibility = View.GONE
                if (bean.msgStatus == 1 && bean.content_type != "txt") {
                    d1.getView(R.id.message_item_progress).visibility = View.VISIBLE
                } else {
                    if (bean.msgStatus == 2 && bean.sub_type != "notice") {
                        d1.getView(R.id.message_item_alert).visibility = View.VISIBLE
                    } else {
                        // 预加载图片
                        if (bean.content_type == "img") {
                            Glide.with(requireContext())
                                .asBitmap()
                                .load(bean.content)
                                .apply(RequestOptions().override(imageHeight(), imageWidth()))
                                .submit()
                        }
                    }
                    d1.getView(R.id.message_item_progress).visibility = View.GONE
                }
                // 消息已读状态
                if (bean.orientation == 1 && bean.content_type != "call" && bean.sub_type != "notice" && bean.msgStatus == 0) {
                    d1.getTextView(R.id.tvReadStatus).visibility = View.VISIBLE
                    d1.getTextView(R.id.tvReadStatus).text =
                        if (!bean.isRead) "已读" else "未读"

                    d1.getTextView(R.id.tvReadStatus).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            if (bean.isRead) R.color.color_unread else R.color.colorGrayText
                        )
                    )
                }
            }
        }

        // 聊天列表视图设置适配器
        mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
            // Skipped silently when rootView is null; the layout manager for this list is attached
            // in initView.
            adapter = this@ChatFrag.adapter
        }
        // 加载聊天对象信息
        if (uid != null && userTable == null) {
            // setChatTarget stores uid but skips the DB lookup and history load when the view
            // doesn't exist yet. This block and the next one do that deferred work.
            userTable = DbDao.getOrCreate(activity).findUserTable(uid!!)
        }

        if (status == 1) {
            loadHistory()
        }
    }

    /**
     * 发送好友请求
     */
    private fun sendFriendApply(name: String) {
        // Posts the verification text as form field msg to apply_friend/<uid>. A failure shows
        // nothing. Any response, successful or not, shows a toast and asks the host to refresh;
        // this needs the fragment still attached and the host implementing LiveOperatorListener.
        val body = FormBody.Builder()
            .add("msg", name)
            .build()
        OkClientHelper.post(
            activity,
            "apply_friend/" + uid,
            body,
            BaseResData::class.java,
            object : ResultCallback {
                override fun onFailure(data: Any?) {

                }

                override fun onSuccess(data: Any?) {
                    val result = data as BaseResData
                    if (result.code == 200) {
                        showToast("好友请求发送成功")
                    } else {
                        showToast(result.msg)
                    }
                    (requireActivity() as LiveOperatorListener).onRefresh()
                }
            })
    }

    /**
     * 初始化监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        // Any touch-down on the list collapses the keyboard and the panels. Returning false leaves
        // scrolling and row clicks working normally.
        mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
            this.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // 收起键盘
                            hideKeyboard()
                            // 收起面板
                            hideMorePanels()
                        }
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }
            })
        }

        mView?.findViewById<ImageView?>(R.id.ivEmojiToggle)?.apply {
            setOnClickListener {
                onEmojiToggleClick(it)
            }
        }
        mView?.findViewById<ImageView?>(R.id.ivMoreToggle)?.apply {
            setOnClickListener {
                onMoreToggleClick(it)
            }
        }
        // 输入框点击
        mView?.findViewById<EditText?>(R.id.etContent)?.apply {
            // onEditTouch always returns false, so the EditText still places the cursor after the
            // panels close and the keyboard is requested.
            setOnTouchListener { v, event ->
                onEditTouch(v, event)
            }
        }

        // 更多面板：相机
        mView?.findViewById<ItemChatMoreView?>(R.id.itemCamera)?.apply {
            setOnClickListener { v ->
                onMoreItemClick(v)
            }
        }
        // 更多面板：相册
        mView?.findViewById<ItemChatMoreView?>(R.id.itemGallery)?.apply {
            setOnClickListener {
                onGalleryClick(it)
            }
        }
        // 表情面板
        mView?.findViewById<EmojiLayout?>(R.id.emojiLayout)?.apply {
            setOnEmojiListener(object : EmojiListener {
                override fun onTouchStateChanged(bool: Boolean) {
                    // The flag is stored first because the background loop reads it. A deleting
                    // thread starts only when bool is true and Utils.isInputValid returns false
                    // for the field; otherwise any running thread is interrupted and dropped.
                    // SystemClock.sleep ignores interrupts, so the loop actually stops through the
                    // cleared flag.
                    isEmotionLayoutShown = bool
                    // 按条件启动或停止定时删除线程
                    taskThread =
                        if (!Utils.isInputValid(mView!!.findViewById<CustomEditText>(R.id.etContent)!!, 0) && bool) {
                            val thread = Thread(taskRunnable)
                            thread.start()
                            thread
                        } else {
                            taskThread?.interrupt()
                            null
                        }
                }

                // Sends a sticker as an image message: the URL becomes the content and the remark
                // is stored on the message. Like sendTextMsg, it announces a MessageSentEvent
                // instead of the MediaEvent that sendMsg posts.
                override fun onEmojiResult(imageUrl: String?, remark: String?) {
                    if (imageUrl == null) {
                        return
                    }
                    if (user == null) {
                        user = JsonPrefs.getObject(
                            requireContext(),
                            "userCache",
                            ExtUserBean::class.java
                        )
                    }
                    // Type 1 is the same code sendMsg uses for images. The sticker's image URL
                    // becomes the message content.
                    val msg = createMsg(1, imageUrl)
                    msg.to = uid
                    msg.remark = remark ?: ""

                    // 更新消息列表
                    messageData.add(0, msg)
                    // 保存消息
                    DbDao.getOrCreate(activity)
                        .insertMessage(
                            "friend$uid",
                            msg
                        )
                    // 通知适配器数据已更改
                    adapter.notifyItemInserted(0)
                    // 滚动到底部
                    mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                        // Position 0 is the bottom edge because the layout is reversed, so this
                        // scrolls to the message just added.
                        smoothScrollToPosition(0)
                    }
                    // 发送消息发送事件
                    EventBus.getDefault().post(MessageSentEvent(msg))
                }

                override fun onEmojiSelected(
                    imgMd5: String,
                    assets: String
                ) {
                    try {
                        // The emoji code text is inserted with an image span over its full length.
                        // The Editable's plain text keeps the code, while the user sees a 20 dp
                        // square picture decoded from assets. Any failure, such as a missing
                        // asset, no activity or no field, is swallowed and nothing is inserted.
                        val string = SpannableString(imgMd5)
                        // 从 assets 加载表情图片
                        val d = activity!!.assets.open(assets).use {
                            // use closes the asset stream once the BitmapDrawable has decoded it.
                            BitmapDrawable(activity!!.resources, it)
                        }
                        // 设置表情图片的边界，以便在输入框中正确显示
                        d.setBounds(
                            0,
                            0,
                            0 + Utils.dpToPx(activity!!, 20f).toInt(),
                            Utils.dpToPx(activity!!, 20f).toInt()
                        )
                        // 使用 CenteredImageSpan 设置图片和文本居中对齐
                        string.setSpan(
                            CenteredImageSpan(
                                d
                            ), 0, imgMd5.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // 获取输入框的编辑内容
                        val editable = mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                            .getEditableText()
                        // 获取光标在输入框中的起始位置和结束位置
                        val start = mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                            .getSelectionStart()
                        val end = mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                            .getSelectionEnd()

                        // 根据光标位置将表情插入输入框中
                        if (start >= 0 && start <= editable.length) {
                            // A collapsed selection inserts at the cursor and a selected range is
                            // replaced. getSelectionStart returns -1 when the field has no
                            // selection, and then the emoji is appended at the end.
                            if (start == end) {
                                editable.insert(start, string)
                            } else {
                                editable.replace(start, end, string)
                            }
                        } else {
                            editable.append(string)
                        }
                    } catch (e: Exception) {

                    }
                }
            })
        }
        // 更多面板：文件
        mView?.findViewById<ItemChatMoreView?>(R.id.itemFile)?.apply {
            setOnClickListener {
                onFileClick(it)
            }
        }

        // 输入框内容变更
        mView?.findViewById<EditText?>(R.id.etContent)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The Send button shows whenever the text is non-empty. Whitespace alone still
                // shows it, but onSendClick trims and then ignores blank input.
                override fun afterTextChanged(s: Editable?) {
                    mView?.findViewById<TextView?>(R.id.tvSend)?.apply {
                        visibility = if (s!!.length > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
            })
        }

        // 发送按钮
        mView?.findViewById<TextView?>(R.id.tvSend)?.apply {
            setOnClickListener { v ->
                onSendClick(v)
            }
        }
        // 输入框回车
        mView?.findViewById<EditText?>(R.id.etContent)?.apply {
            // Only IME_ACTION_SEND is handled, and initView enables that action only when the
            // send-on-enter preference is on.
            setOnEditorActionListener { v, actionId, event ->
                onEditorAction(
                    v,
                    actionId,
                    event
                )
            }
        }

        // 刷新加载更多
        mView?.findViewById<SwipeRefreshLayout?>(R.id.refreshLayout)?.apply {
            // Pull-to-refresh loads the next older page; onRefresh moves the cursor before calling
            // loadHistory.
            setOnRefreshListener {
                onRefresh()
            }
        }
    }

    /**
     * One shared Runnable instance; every thread started from onTouchStateChanged runs this same
     * loop.
     */
    private var taskRunnable = Runnable { repeatDeleteLoop() }

    private fun repeatDeleteLoop() {
        // Runs on a background thread. Each pass checks that the text is non-empty and the panel
        // flag is still set, sleeps 200 ms, then posts one backspace to the UI thread. Example:
        // three characters are removed in about 600 ms, after which the length check ends the
        // loop.
        while (mView?.findViewById<CustomEditText?>(R.id.etContent)
                ?.text.toString().length > 0
        ) {
            if (!isEmotionLayoutShown) {
                break
            }
            SystemClock.sleep(200)
            // Posting to the EditText makes the key event run on the main thread, which owns the
            // view.
            mView?.findViewById<CustomEditText?>(R.id.etContent)?.post { this.sendBackspace() }
        }
    }

    /**
     * Calling onKeyDown with KEYCODE_DEL uses the EditText's own key handling to delete before the
     * cursor or the selected range, without going through the input method.
     */
    private fun sendBackspace() {
        // 发送退格键事件
        mView?.findViewById<EditText?>(R.id.etContent)
            ?.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN))
    }

    private fun onCloseClick(view: View) {
        // Asks the host to refresh; a host without LiveOperatorListener, or a detached fragment,
        // is ignored.
        try {
            (activity as LiveOperatorListener).onRefresh()
        } catch (ignored: Exception) {

        }
    }

    private fun onGalleryClick(view: View?) {
        // Every send path in this fragment has this friend gate: unless status is 1, only a toast
        // is shown.
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        } else {
            try {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                // resolveActivity avoids an ActivityNotFoundException when no gallery app can
                // handle ACTION_PICK. Request code 0 is read back in onActivityResult.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivityForResult(intent, 0)
                } else {
                    showToast("相册访问异常")
                }
            } catch (e: Exception) {

            }
        }
    }

    private fun onFileClick(view: View) {
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        }
        // Request code 5; the picker is expected to return a path extra and an optional json
        // extra, which onActivityResult turns into a type 4 message.
        startActivityForResult(
            requireActivity().intentFor<FileBrowserActivity>(), 5
        )
    }

    private fun onSendClick(view: View?) {
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        }
        // Checked in order: friend status, blank after trimming, then the 500-character limit on
        // the trimmed text. Example: an entry of 505 characters with 10 leading spaces trims to
        // 495 and is sent.
        if (TextUtils.isEmpty(
                mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                    .getText().toString().trim()
            )
        ) {
            return
        }
        if (mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                .getText().toString().trim().length > 500
        ) {
            showToast("最多可发500字")
            return
        }
        sendTextMsg()
    }

    /**
     * 发送文本消息
     */
    private fun sendTextMsg() {
        if (user == null) {
            // Reloaded because createMsg reads sender fields from user; if the cache is still
            // empty, those fields become null.
            user = JsonPrefs.getObject(requireContext(), "userCache", ExtUserBean::class.java)
        }

        // 在这里插入本地消息
        val txtMsg = createMsg(
            0,
            mView?.findViewById<AppCompatEditText?>(R.id.etContent)?.text.toString().trim()
        ).apply {
            // Type 0 is the text code here; sendMsg uses 1, 2 and 4 for media. The text is read
            // before the field is cleared further down. msgStatus starts at 0, so no spinner
            // shows; updateMsgStatus changes it later when a ReplyEvent arrives.
            to = this@ChatFrag.uid
            msgStatus = 0
        }
        // 更新消息列表
        messageData.add(0, txtMsg)
        // 保存消息
        DbDao.getOrCreate(activity)
            .insertMessage("friend" + uid, txtMsg)
        // 通知适配器数据已更改
        adapter.notifyItemInserted(0)
        // 滚动到底部
        mView?.findViewById<RecyclerView?>(R.id.rvMessages)
            ?.smoothScrollToPosition(0)
        // 清空文本输入框
        mView?.findViewById<EditText?>(R.id.etContent)?.setText("")
        // 发送消息发送事件
        EventBus.getDefault().post(MessageSentEvent(txtMsg))
    }

    private fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // The send action is consumed (true) even when the friend gate blocks it, so the input
        // method does not apply its default. Blank text returns false.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (!TextUtils.isEmpty(
                    mView!!.findViewById<CustomEditText>(R.id.etContent)!!
                        .getText().toString().trim()
                )
            ) {
                if (status != 1) {
                    showToast("非好友不能聊天")
                    return true
                }
                sendTextMsg()
                return true
            }
        }
        return false
    }

    private fun onRefresh() {
        try {
            // messageData is newest-first, so its last element is the oldest loaded message, and
            // its id becomes the paging cursor for queryMessages. On an empty list the lookup
            // throws, the error is ignored, and the previous lastId stays.
            lastId = messageData[messageData.size - 1].id
        } catch (ignored: Exception) {

        }

        // Any page above 0 tells loadHistory to skip the greeting placeholder, the jump to the
        // bottom and the read receipt.
        msgPage += 1
        // 加载更多
        loadHistory()
    }

    private fun onEmojiToggleClick(view: View) {
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        }
        // Only one toggle may look selected, so the other two are reset before this one decides
        // what to do.
        rootViewDeselect(R.id.ivVoiceToggle)
        rootViewDeselect(R.id.ivMoreToggle)

        // The button's selected state records whether the emoji panel is open. Selected means
        // close panelMore. Not selected with the panel hidden means close the keyboard, then open
        // after the delay. Not selected with the panel already open means swap its content at
        // once.
        if (view.isSelected) {
            // 面板可见时隐藏
            if (mView?.findViewById<FrameLayout?>(R.id.panelMore)?.visibility != View.GONE) {
                mView?.findViewById<FrameLayout?>(R.id.panelMore)?.apply {
                    visibility = View.GONE
                }
            }
        } else {
            // 面板不可见时展开
            if (mView?.findViewById<FrameLayout?>(R.id.panelMore)?.visibility != View.VISIBLE) {
                // 隐藏键盘
                hideKeyboard()
                // 延迟展开面板
                showEmojiPanel()
            } else {
                // panelMore is already open with the more items, so the emoji layout is swapped in
                // immediately, without the delay, and inputBar is hidden.
                mView?.findViewById<EmojiLayout?>(R.id.emojiLayout)?.apply {
                    visibility = View.VISIBLE
                }
                mView?.findViewById<LinearLayout?>(R.id.inputBar)?.apply {
                    visibility = View.GONE
                }
            }
        }
        // The flip happens whichever branch ran, keeping the selected state paired with the panel
        // the button just opened or closed.
        view.isSelected = !view.isSelected

    }

    private fun rootViewDeselect(id: Int) {
        mView?.findViewById<ImageView?>(id)?.apply {
            isSelected = false
        }
    }

    /**
     * 延迟展开面板（显示表情布局，隐藏输入栏）
     */
    private fun showEmojiPanel() {
        // The panel appears 200 ms after hideKeyboard instead of in the same frame. lifecycleScope
        // belongs to the fragment, so the task is cancelled when the fragment is destroyed, and
        // the null check covers a view that is gone by then.
        delayTask {
            if (this.mView == null) {
                return@delayTask
            }

            mView?.findViewById<FrameLayout?>(R.id.panelMore)?.apply {
                visibility = View.VISIBLE
            }
            mView?.findViewById<EmojiLayout?>(R.id.emojiLayout)?.apply {
                visibility = View.VISIBLE
            }

            mView?.findViewById<LinearLayout?>(R.id.inputBar)?.apply {
                visibility = View.GONE
            }

            mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                scrollToPosition(0)
            }
        }
    }

    /**
     * Mirrors onEmojiToggleClick but opens the more items: the emoji layout is hidden and inputBar
     * is shown.
     */
    private fun onMoreToggleClick(view: View) {
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        } else {
            mView?.findViewById<ImageView?>(R.id.ivEmojiToggle)?.apply {
                isSelected = false
            }
            mView?.findViewById<ImageView?>(R.id.ivVoiceToggle)?.apply {
                isSelected = false
            }
            if (view.isSelected) {
                // 面板可见时隐藏
                if (mView?.findViewById<FrameLayout?>(R.id.panelMore)?.visibility != View.GONE) {
                    mView?.findViewById<FrameLayout?>(R.id.panelMore)?.apply {
                        visibility = View.GONE
                    }
                }
            } else {
                // 面板不可见时展开
                if (mView?.findViewById<FrameLayout?>(R.id.panelMore)?.visibility != View.VISIBLE) {
                    // 隐藏键盘
                    hideKeyboard()
                    // Same 200 ms deferral as showEmojiPanel, after the keyboard has been asked to
                    // close.
                    delayTask {
                        if (this.mView == null) {
                            return@delayTask
                        }

                        mView?.findViewById<FrameLayout?>(R.id.panelMore)?.apply {
                            visibility = View.VISIBLE
                        }
                        mView?.findViewById<EmojiLayout?>(R.id.emojiLayout)?.apply {
                            visibility = View.GONE
                        }

                        mView?.findViewById<LinearLayout?>(R.id.inputBar)?.apply {
                            visibility = View.VISIBLE
                        }

                        mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                            scrollToPosition(0)
                        }
                    }
                } else {
                    // The panel is already open with the emoji layout, so it switches to the more
                    // items immediately.
                    mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                        scrollToPosition(0)
                    }
                    mView?.findViewById<EmojiLayout?>(R.id.emojiLayout)?.apply {
                        visibility = View.GONE
                    }

                    mView?.findViewById<LinearLayout?>(R.id.inputBar)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
            view.isSelected = !view.isSelected
        }

    }

    private fun onEditTouch(v: View, event: MotionEvent): Boolean {
        // Touch-down closes the panels and opens the keyboard, so the panels and the keyboard
        // never stay open together.
        if (event.action == MotionEvent.ACTION_DOWN) {
            focusInput()
        }
        return false
    }

    private fun onMoreItemClick(view: View) {
        if (status != 1) {
            showToast("非好友不能聊天")
            return
        } else {
            // The camera needs the runtime CAMERA permission, which is checked in
            // requestCameraPermission.
            requestCameraPermission()
        }

    }

    /**
     * 请求相机权限
     */
    private fun requestCameraPermission() {
        // The request is made through the host activity with request code 2, so its result goes to
        // the activity's callback. The camera opens directly when permission is already granted,
        // or below Android M.
        if (isAtLeastM()) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
                != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.CAMERA),
                    2
                )
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        // 创建一个 Intent 来启动相机应用
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 创建一个文件来保存拍摄的照片
        val file = Utils.createImageFile(requireActivity())
        // 记录照片文件的路径
        cameraFile = file.absolutePath

        // 检查 SD 卡是否可用
        if (Utils.isSdCardMounted()) {
            // Only runs when external storage is mounted; otherwise nothing is launched, although
            // cameraFile already points at the file created above.
            val sdCardDir = File(Environment.getExternalStorageDirectory(), "")
            if (!sdCardDir.exists()) {
                sdCardDir.mkdirs()
            }
            // 创建一个 Uri 来标识拍摄的照片
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 及以上版本使用 FileProvider 获取照片的 Uri
                val providerUri = FileProvider.getUriForFile(
                    requireActivity(),
                    requireContext().packageName + ".fileprovider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                providerUri
            } else {
                // Before Android N, the plain file URI is accepted. Either way the camera writes
                // to cameraFile, which onActivityResult reads back because the result carries no
                // path when EXTRA_OUTPUT is set.
                Uri.fromFile(file)
            }
            // 设置照片的保存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // 启动相机应用
            startActivityForResult(intent, 1)
        }
    }

    /** 创建消息 */
    private fun createMsg(type: Int, content: String): MsgBean {
        // Delegates to MessageFactory.createMessage with the type code, content and target uid.
        // The lambda fills sender fields from user and, when a UserTable is loaded, the receiver's
        // avatar and the name shown in tvName. With a null uid, let yields null and !! throws.
        val msg: MsgBean = uid?.let {
            MessageFactory.createMessage(type, content, it) { msg ->
                msg.from = user?.uid
                msg.avatar = user?.avatar
                msg.nickname = user?.nickname
                // 如果数据库存在对方的信息
                if (userTable != null) {
                    msg.to_avatar = userTable?.avatar
                    msg.to_name =
                        mView?.findViewById<TextView?>(R.id.tvName)?.text.toString()
                            .trim()
                }
            }
        }!!

        return msg
    }

    /**
     * 加载聊天消息
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadHistory() {
        // Queries the list key friend<uid> from the lastId cursor, which is null on the first
        // page, and drops call, video, voice and VOICE_CALL entries. A null result returns before
        // the refresh indicator is reset.
        val result = (DbDao.getOrCreate(activity).queryMessages(
            "friend$uid",
            lastId = lastId
        ) ?: return).filter { bean: MsgBean -> bean.content_type != "call" && bean.content_type != "video" && bean.content_type != "voice" && bean.content_type != "VOICE_CALL" }

        // 关闭加载更多的刷新
        mView?.findViewById<SwipeRefreshLayout?>(R.id.refreshLayout)?.apply {
            isRefreshing = false
        }

        // First page with nothing stored: a greeting bubble on the friend's side with id 0 is
        // added to the list only, never to the DB. An empty later page just leaves the list as it
        // is.
        if (result.isEmpty() && msgPage == 0) {
            val txtMsg = MsgBean().apply {
                avatar = userTable?.avatar ?: this@ChatFrag.avatar
                content = "我们已是好友了，现在可以开始聊天了"
                content_type = "txt"
                type = "friend"
                timestamp = (System.currentTimeMillis() / 1000).toInt()
                to = this@ChatFrag.uid
                orientation = 0
                id = 0L
            }
            messageData.add(txtMsg)

            // 通知适配器数据已更改
            adapter.notifyDataSetChanged()
            return
        }

        // Results are appended to the tail, so each page has to come back newest-first for
        // messageData to stay newest-first: the first page fills from index 0 and older pages
        // extend the end.
        for (item in result) {
            ChatHelper.markSelfMessage(item)
            ChatHelper.processMessage(item)
            messageData.add(item)
        }
        adapter.notifyDataSetChanged()
        // First page only: jump to the newest message and send a read receipt for the newest
        // message not sent by self. With no such message, [0] throws and the receipt is skipped.
        if (msgPage == 0) {
            mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                scrollToPosition(0)
            }
            // 发送已读回执
            try {
                markMsgRead(
                    requireContext(),
                    uid,
                    messageData.filter { it.from != App.uid }[0].mid
                )
            } catch (e: Exception) {

            }

        }
    }

    /**
     * 收起更多面板并取消按钮选中状态
     */
    private fun hideMorePanels() {
        // Closes the shared panel and deselects both toggles, so the next toggle press reopens its
        // panel from a clean state.
        mView?.findViewById<FrameLayout?>(R.id.panelMore)?.apply {
            visibility = View.GONE
        }
        mView?.findViewById<ImageView?>(R.id.ivEmojiToggle)?.apply {
            isSelected = false
        }
        mView?.findViewById<ImageView?>(R.id.ivMoreToggle)?.apply {
            isSelected = false
        }

    }

    /** 隐藏键盘 */
    private fun hideKeyboard() {
        // requireActivity throws if the fragment is detached. Clearing focus as well means a later
        // tap on the field reaches onEditTouch as a fresh touch.
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(
            mView?.findViewById<EditText?>(R.id.etContent)?.windowToken,
            0
        )
        mView?.findViewById<EditText?>(R.id.etContent)?.clearFocus()

    }

    fun onIndexSelect(offsetY: Int) {
        // Only -1 sets isKeyboardShowing. That flag then decides whether msgEvent and
        // offLineLoadEvent send read receipts at once or report unread counts to the host.
        isKeyboardShowing = offsetY == -1

        if (!isKeyboardShowing) {
            return
        } else {
            // Once the page is shown, a non-friend gets the verification dialog: confirm sends a
            // friend request and the close action asks the host to refresh. For a friend, the
            // unread state is cleared and a read receipt is sent.
            if (mView != null) {
                // 检测好友状态
                if (status != 1) {
                    // 输入好友验证对话框
                    val dialog: InputNameDialog = InputNameDialog(requireContext())
                    dialog.setListener(object : InputNameDialog.OnConfirmListener {
                        override fun onConfirm(name: String) {
                            // 发送好友请求
                            sendFriendApply(name)
                        }

                    })
                    dialog.setClickListener { view -> onCloseClick(view) }
                    dialog.show()
                } else {
                    if (!TextUtils.isEmpty(uid)) {

                        // 未读消息置空
                        val recent = DbDao.getOrCreate(activity)
                            .getRecentChatByListId("friend$uid")
                        if (recent != null) {
                            if (recent.bean != null) {
                                // The DB write and the FriendInfo broadcast with code 12 happen
                                // only when the count is above zero. The host progress reset and
                                // the receipt below still run whenever a recent-chat record
                                // exists, with a null mid if it has no bean.
                                if (recent.bean.unread_count > 0) {
                                    recent.bean.unread_count = 0
                                    DbDao.getOrCreate(activity)
                                        .updateRecentChat(recent)
                                    // 页面更新未读数量
                                    EventBus.getDefault()
                                        .post(FriendInfo(12, "friend$uid", null))
                                }
                            }

                            // 回执已经读取消息
                            (activity as LiveOperatorListener).onProgress(0)
                            markMsgRead(requireContext(), uid, recent.bean?.mid)
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketEvent) {
        // addFriend for this uid only lifts the send gate and doesn't load history. removeFriend
        // also empties the shown list.
        if (event.type == "addFriend") {
            if (event.bean?.uid == uid) {
                status = 1
            }
        } else if (event.type == "removeFriend") {
            if (event.bean?.uid == uid) {
                status = 0
                messageData.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Whenever the keyboard shows or hides, the list returns to the newest message at the bottom.
     */
    override fun onStateChanged(isShowing: Boolean, height: Int) {
        if (mView != null) {
            mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                scrollToPosition(0)
            }
        }
    }

    // 接收新消息事件
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: MsgPositionEvent) {
        val bean = event.msg

        // Accepts only friend-type messages between self and uid: a self-sent message must be
        // addressed to uid, and any other must come from uid. Example: with uid 42, a message from
        // 42 passes, while one from self to 7 or from 7 is dropped.
        if (bean.type != "friend" || (bean.from == App.uid && bean.to != uid) || (bean.from != App.uid && bean.from != uid)) {
            return
        }

        // 判断是否已存在消息记录
        for (msgBean in messageData) {
            // A message already in the list, by mid, is ignored, so a repeated event doesn't add a
            // duplicate bubble.
            if (msgBean.mid == event.msg.mid) {
                return
            }
        }

        // convert draws item.avatar, so the sender's avatar is copied in before the message can be
        // shown.
        bean.avatar = bean.from_avatar

        // 判断是否在聊天中
        if (event.msg.from != App.uid && isKeyboardShowing) {
            // 未读消息置空
            DbDao.getOrCreate(activity).markMessagesReadAsync("friend$uid")
            // The read receipt and the DB read mark go out for any accepted incoming message while
            // the page is shown, even for content types that are not added to the list below.
            markMsgRead(requireContext(), uid, bean.mid)
        }

        // Sender decides the side: self goes right (1) and the friend goes left (0), matching what
        // convert and bindStatus expect.
        if (bean.from == App.uid) {
            // 在右边展示
            bean.orientation = 1
        } else {
            //左边
            bean.orientation = 0
        }

        // 更新好友状态
        if (event.msg.content_type == "file" || event.msg.content_type == "txt" || event.msg.content_type == "notice" || event.msg.content_type == "img") {
            // Receiving a displayable message with this uid sets status to 1 and opens the send
            // controls without waiting for an addFriend event.
            status = 1
            // 处理消息
            ChatHelper.processMessage(bean)
            // 消息列表添加消息
            messageData.add(0, bean)
            // 通知适配器数据已更改
            adapter.notifyDataSetChanged()
            // 滚动至最底部
            mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                // The new message sits at index 0, so scrolling to 0 brings it into view at the
                // bottom.
                scrollToPosition(0)
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: CountedEvent) {
        try {
            // Handles a stored batch for friend<uid>: it merges the newest messages that aren't
            // shown yet, refreshes the list, resets the recent chat's unread count, then sends a
            // receipt or reports the count to the host. Any failure in the whole block is
            // swallowed.
            if (event.type != "friend" || event.id != uid) {
                return
            }
            // 获取未读条目数量
            val bean =
                DbDao.getOrCreate(requireContext().applicationContext)
                    .getRecentChatByListId("friend$uid")
            var unreadCount = bean?.bean?.unread_count ?: 0
            // The unread count is capped at 99, and 0 becomes 20 recent messages to reload.
            // Example: 150 unread loads 99, and none loads 20.
            if (unreadCount > 99) unreadCount = 99
            // 如果未读等于0
            if (unreadCount == 0) unreadCount = 20
            // 获取历史消息
            val result = (DbDao.getOrCreate(requireContext().applicationContext).queryMessages(
                "friend$uid",
                count = unreadCount
            ) ?: return).filter { bean: MsgBean -> bean.content_type != "call" && bean.content_type != "video" && bean.content_type != "voice" && bean.content_type != "VOICE_CALL" }

            // 新插入的消息数量
            var insertedCount = 0
            if (messageData.isNotEmpty()) {
                // result is newest-first, so it is walked oldest-first and each new item goes in
                // at index 0, leaving the newest on top. Example: result [m5, m4, m3] with m3
                // already shown inserts m4 then m5, the list starts m5, m4, and insertedCount is
                // 2.
                result.reversed().forEach { element ->
                    var hasSame = false
                    // The labelled run block lets return@loop leave the forEach at the first match
                    // by mid.
                    run loop@{
                        messageData.forEach { it2 ->
                            if (element.mid == it2.mid) {
                                hasSame = true
                                return@loop
                            }
                        }
                    }

                    // 消息不存在
                    if (!hasSame) {
                        insertedCount++
                        messageData.add(0, element)
                    }
                }
            } else {
                // insertedCount stays 0 on this path. Since no rows were laid out, the
                // first-visible position below is -1, which leads to the full refresh.
                messageData.addAll(0, result)
            }
            // If the user has scrolled away from the newest row and at least three messages exist,
            // only the inserted range is announced, so the scroll position is kept. Otherwise the
            // whole list redraws, jumps to the bottom and, after 200 ms, the chat is marked read
            // in the DB on the IO dispatcher.
            val layoutManager = mView?.findViewById<RecyclerView?>(R.id.rvMessages)
                ?.layoutManager as LinearLayoutManager?
            if (layoutManager?.findFirstVisibleItemPosition() != 0 && messageData.size >= 3 &&
                (mView?.findViewById<RecyclerView?>(R.id.rvMessages)
                    ?.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() != -1
            ) {
                // 列表不在底部时只通知插入的条目
                if (insertedCount > 0) {
                    try {
                        // If the range notify throws, the adapter falls back to a full redraw.
                        adapter.notifyItemRangeInserted(0, insertedCount)
                    } catch (e: Exception) {
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                // 通知适配器数据已更改
                adapter.notifyDataSetChanged()
                // 滚动至最底部
                mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                    scrollToPosition(0)
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(200)
                    launch(Dispatchers.IO) {
                        DbDao.getOrCreate(activity).markMessagesReadAsync("friend$uid")
                    }
                }
            }

            // The unread count is reset in the recent-chat record in every case. readMid is set to
            // the newest loaded mid only while the page is shown, and a null bean there throws and
            // is ignored.
            if (bean != null) {
                // 在聊天中则记录已读的消息
                if (isKeyboardShowing) {
                    try {
                        bean.bean.readMid = result[0].mid
                    } catch (ignored: Exception) {

                    }
                }
                bean.bean?.unread_count = 0
                DbDao.getOrCreate(requireContext().applicationContext).updateRecentChat(bean)
            }
            if (result.isNotEmpty()) {
                // While shown, the receipt carries the greatest mid string among messages not sent
                // by self, with null mids counted as "0". Otherwise the host receives unreadCount
                // after the cap and default above, e.g. 150 unread reports 99.
                if (isKeyboardShowing) {
                    // 在聊天中，回执已经读取消息
                    markMsgRead(
                        requireContext().applicationContext,
                        uid,
                        result.filter {
                            it.from != App.uid && !(it.content_type == "call" && it.content_type == "VOICE_CALL")
                        }.map {
                            it.mid ?: "0"
                        }.max()
                    )
                } else {
                    // 更新未读数量
                    (requireActivity() as LiveOperatorListener).onProgress(unreadCount)
                }
            }
        } catch (ignored: Exception) {

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. Request codes: 0 gallery, 1 camera, 5 file picker. Code 2
        // is the permission request and never arrives here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> // 系统相册返回
                    if (data != null) {
                        // 获取图片的路径
                        val path = UriFileUtils.saveUriToCache(
                            requireActivity(),
                            data.data
                        )
                        // The picked URI is first copied to a cache file. Width and height start
                        // at 0 and are filled through the readImageSize callback, and
                        // readImageSize's return value becomes the remark. A null path makes !!
                        // throw, and the error is swallowed, so nothing is sent.
                        try {
                            val photoData = PhotoData()
                            photoData.path = path
                            photoData.type = "image/jpeg"
                            photoData.width = 0
                            photoData.height = 0
                            photoData.orientation = path!!.getImageRotation()
                            compressAndSend(
                                photoData,
                                remark = Utils.readImageSize(path) { width, height ->
                                    photoData.width = width
                                    photoData.height = height
                                })
                        } catch (ignore: Exception) {

                        }
                    }

                1 -> // 相机返回
                    cameraFile?.let {
                        // Uses the path saved in openCamera. If cameraFile is null nothing is
                        // sent, and any error while reading the image is swallowed.
                        try {
                            val photoData = PhotoData()
                            photoData.path = it
                            photoData.type = "image/jpeg"
                            photoData.width = 0
                            photoData.height = 0
                            photoData.orientation = it.getImageRotation()
                            compressAndSend(
                                photoData,
                                remark = Utils.readImageSize(it) { width, height ->
                                    photoData.width = width
                                    photoData.height = height
                                })
                        } catch (ignore: Exception) {

                        }
                    }

                5 ->
                    // 文件选择返回
                    if (data != null) {
                        val path = data.getStringExtra("path")
                        if (path != null) {
                            // The picked path becomes a type 4 message, and the optional json
                            // extra is stored as its remark.
                            sendMsg(4, path, data.getStringExtra("json"))
                        }
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in initData. Subscribers keep firing while the fragment exists even
        // without a view, which is why they all go through mView?.
        EventBus.getDefault().unregister(this)
    }

    // 消息回执，按照消息状态修改成已读状态
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiptEvent(event: BeanEvent) {
        // A receipt from the friend asks the DB to mark read with the receipt's mid, then redraws
        // every row at once, without waiting for the asynchronous write; the in-memory MsgBeans
        // are not changed here.
        if (event.bean.from == uid) {
            DbDao.getOrCreate(activity).markMessagesReadAsync(
                "friend$uid",
                event.bean.mid
            )
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 聚焦输入框
     */
    private fun focusInput() {
        // 隐藏其他面板
        hideMorePanels()
        // 展示键盘
        showKeyboard()
    }

    /** 在界面上展示软键盘 */
    private fun showKeyboard() {
        // showSoftInput only acts on a view that has focus, so the field requests focus first.
        mView?.findViewById<EditText?>(R.id.etContent)?.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.showSoftInput(mView?.findViewById<CustomEditText?>(R.id.etContent), 0)
        // 滚动底部
        mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
            scrollToPosition(0)
        }
    }


    /**
     * 压缩并发送图片消息。
     *
     * @param data 包含图片路径和类型等元数据的 PhotoData 对象。
     * @param remark 消息的备注信息。
     */
    private fun compressAndSend(data: PhotoData, remark: String?) {
        // 构建 PhotoPicker 对象，用于压缩图片
        val builder = PhotoPicker.with(requireContext())
        // One photo is loaded, so the success callback reads photos[0].
        builder.load(mutableListOf(data))
        // Pictures of 100 KB or less are sent uncompressed.
        builder.ignoreBy(100)
        // Compressed output goes to the external cache directory; externalCacheDir is null when
        // external storage is unavailable.
        builder.setTargetDir(requireContext().externalCacheDir?.absolutePath)
        builder.setCallback(object : PhotoPickCallback {
            override fun onStart() {

            }

            override fun onSuccess(photos: MutableList<out PhotoData>?) {
                if (photos != null) {
                    // The original path becomes the content, and the compressed path, or the
                    // original when there is none, becomes compressPath, which sendMsg announces
                    // in preference to content.
                    sendMsg(
                        1,
                        photos[0].path,
                        remark,
                        photos[0].compressPath ?: photos[0].path
                    )
                }
            }

            // If compression fails, the original file is sent instead, with no compressed path.
            override fun onError(e: Throwable?) {
                // 压缩失败时发送原图
                sendMsg(1, data.path, remark)
            }
        })
        builder.start()
    }

    /** 在主线程延迟执行任务 */
    private fun delayTask(task: () -> Unit) {
        // Runs on the main thread after 200 ms. lifecycleScope cancels pending tasks when the
        // fragment is destroyed, and callers still check mView because the view can go away
        // earlier.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            task()
        }
    }

    /**
     * 发送指定类型的消息到服务器。
     *
     * @param type       消息类型：1 图片、2 语音、4 文件，其他为视频。
     * @param string     消息内容的本地路径或远程 URL。
     * @param remark     消息的备注信息。
     * @param compressed 如果是图片等资源，则表示压缩后本地文件的路径。
     */
    private fun sendMsg(type: Int, string: String, remark: String? = null, compressed: String? = null) {
        // 创建一个消息对象
        val msg = createMsg(type, string)
        // 如果压缩后的本地文件路径不为空，则设置消息的压缩路径
        if (!TextUtils.isEmpty(compressed)) {
            // compressPath is set only for a non-empty value, so the MediaEvent below falls back
            // to content when compression produced nothing.
            msg.compressPath = compressed
        }
        msg.remark = remark
        // The message is written to the DB and prepended before anything is announced. The smooth
        // scroll waits 200 ms after notifyItemInserted(0).
        DbDao.getOrCreate(activity).insertMessage(
            "friend$uid",
            msg
        )
        messageData.add(0, msg)
        adapter.notifyItemInserted(0)


        delayTask {
            if (this.mView != null) {
                // 滚动列表到底部
                mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
                    smoothScrollToPosition(0)
                }
            }
        }

        // Example: type 4 maps to file. Any code outside 1, 2 and 4, including 0, maps to video.
        val sendType = when (type) {
            2 -> "voice"
            4 -> "file"
            1 -> "img"
            else -> "video"
        }

        // 发送媒体消息事件
        EventBus.getDefault().post(
            MediaEvent(
                "1",
                sendType,
                if (TextUtils.isEmpty(msg.compressPath)) msg.content else msg.compressPath,
                msg.mid,
                uid!!,
                remark,
                msg.sendId
            )
        )
    }

    /**
     * 设置当前聊天对象的用户信息。
     *
     * @param id     聊天对象的用户 ID。
     * @param status 聊天对象的好友状态。
     * @param avatar 聊天对象的头像 URL。
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setChatTarget(id: String, status: Int, avatar: String?) {
        // Switching friends resets the paging cursor and page, then empties the list, so
        // loadHistory starts again from the newest message.
        msgPage = 0
        lastId = null
        // 设置当前聊天对象的用户 ID
        this.uid = id
        // 设置当前聊天对象的好友状态
        this.status = status

        this.avatar = avatar
        messageData.clear()

        // 适配器未初始化时跳过刷新
        try {
            // setChatTarget can run before initData creates the adapter; the isInitialized guard
            // covers that, and any other error is ignored.
            if (::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
            }
        } catch (ignored: Exception) {}


        // With no view yet, only the fields are stored; initData later loads the contact and, for
        // friends, the first page.
        if (mView != null) {
            // 获取联系人信息
            userTable = DbDao.getOrCreate(activity).findUserTable(uid!!)

            if (status == 1) {
                loadHistory()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateMsgStatus(event: ReplyEvent) {
        // An ack is matched by its origin mid or its new mid, and the first match wins. Example:
        // local mid a1 with event originMid a1 and mid 987 sets the bubble's mid to 987 and its
        // msgStatus to event.count, then only that row's badges are redrawn.
        if (event.uid == uid) {
            var targetMsg: MsgBean? = null
            run loop@{
                messageData.forEach {
                    if (it.mid == event.originMid || it.mid == event.mid) {
                        targetMsg = it
                        return@loop
                    }
                }
            }


            if (targetMsg != null) {
                // The mid is replaced only when the event carries one, so an ack without a mid
                // changes the status alone.
                if (!TextUtils.isEmpty(event.mid)) {
                    targetMsg!!.mid = event.mid
                }
                targetMsg!!.msgStatus = event.count

                // 按消息刷新对应条目的状态
                adapter.onDataChanged(targetMsg!!)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_p2p
    }

    /**
     * 初始化界面
     */
    override fun initView() {
        rootViewHide()

        // 初始化消息布局
        val layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, true)
        // Position 0 is anchored at the bottom edge. Every insert at index 0 and every
        // scrollToPosition(0) in this file relies on this, together with messageData being
        // newest-first.
        layoutManager.stackFromEnd = false
        layoutManager.reverseLayout = true

        mView?.findViewById<RecyclerView?>(R.id.rvMessages)?.apply {
            this.layoutManager = layoutManager
        }
        // 获取回车发送的偏好设置
        val isMsg = PrefsUtils.getBoolean2(activity, "enterSendMsg${App.uid}", false)
        // 开启时输入框使用单行输入，回车键为发送
        if (isMsg) {
            // With the per-user preference enterSendMsg<App.uid> on, the input method shows a send
            // action and the field becomes plain single-line text, so Enter reaches onEditorAction
            // instead of adding a newline.
            mView?.findViewById<EditText?>(R.id.etContent)?.apply {
                imeOptions = EditorInfo.IME_ACTION_SEND
            }

            mView?.findViewById<EditText?>(R.id.etContent)?.apply {
                inputType = InputType.TYPE_CLASS_TEXT
            }
        }
    }

    /**
     * Hides parts of the shared layout that nothing in this file makes visible again: the app bar,
     * voice toggle, location item, mask and bottom layout.
     */
    private fun rootViewHide() {
        // 隐藏 appBar
        mView?.findViewById<AppBarLayout?>(R.id.appBar)?.apply {
            visibility = View.GONE
        }
        mView?.findViewById<ImageView?>(R.id.ivVoiceToggle)?.apply {
            visibility = View.GONE
        }
        mView?.findViewById<ItemChatMoreView?>(R.id.itemLocation)?.apply {
            visibility = View.GONE
        }
        mView?.findViewById<SRCINImageView?>(R.id.ivMask)?.apply {
            visibility = View.GONE
        }

        mView?.findViewById<RelativeLayout?>(R.id.layoutBottom)?.apply {
            visibility = View.GONE
        }
    }

}
