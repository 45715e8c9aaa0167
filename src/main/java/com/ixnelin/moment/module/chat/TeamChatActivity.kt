/*
 * Shows and sends one group's messages. initData reads the gid, closes any open one-to-one chat,
 * registers for EventBus, and loads the newest stored page with getLocal and then the group
 * details; each swipe down loads an older page into the same list. mData holds messages newest
 * first and the layout is reversed, so index 0 is drawn at the bottom and new rows are inserted
 * there. Own messages are stored and shown before they go out as MessageSentEvent, MediaEvent or
 * MsgBatchEvent. The ReplyEvent, SocketEvent and ChatClearEvent subscribers then patch status,
 * recalls, deletions and clears in place.
 */
package com.ixnelin.moment.module.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AppConfig
import app.event.ChatClearEvent
import app.event.FriendInfo
import app.event.MediaEvent
import app.event.MessageSentEvent
import app.event.MsgBatchEvent
import app.event.MsgPositionEvent
import app.event.ReplyEvent
import app.event.SocketEvent
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ExitLoginDialog
import app.util.ChatHelper
import app.util2.AudioPlayer
import app.util2.JsonPrefs
import app.util2.TimeUtils
import app.util2.UriFileUtils
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseSensorActivity
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.entity.group.GroupInfoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.module.chat.group.GroupDetailsActivity
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.msgType.MsgAudio
import com.ixnelin.moment.msgType.MsgCall
import com.ixnelin.moment.msgType.MsgFile
import com.ixnelin.moment.msgType.MsgGroupNotice
import com.ixnelin.moment.msgType.MsgNotify
import com.ixnelin.moment.msgType.MsgPhoto
import com.ixnelin.moment.msgType.MsgText
import com.ixnelin.moment.msgType.MsgVideo
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import i.f.a.decor.MessageActions
import i.f.a.decor.StatusCallback
import i.f.a.update.message.MessageFactory
import kotlinx.android.synthetic.main.activity_team_chat.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import rx.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * The group chat: the group twin of P2PActivity. Messages are kept under the chat key
 * "group<gid>", newest first in a reversed list; sending goes to SocketThread through EventBus.
 * Started with the extras gid and name (and geId, a message row to open at).
 */
class TeamChatActivity : BaseSensorActivity(), StatusCallback, MessageActions {
    /**
     * Null only before initData, or when the extra is missing, in which case the activity
     * finishes. Later code relies on gid!!.
     */
    var gid: String? = null
    /**
     * Read from the "userCache" JSON. If that read throws, the activity finishes before any
     * message can be built from it.
     */
    private lateinit var userInfo: ExtUserBean
    private var inputPanel: InputPanel? = null
    private var menuHelper: TeamChatMenuHelper? = null
    /**
     * The id of the last row of the previous page, passed as lastId to the next query; null for
     * the first page.
     */
    private var lastMsgId: Long? = null
    /**
     * 0 only for the first load. Each swipe increments it, so later pages neither jump to the
     * bottom nor reset the unread count.
     */
    private var pageIndex = 0
    /**
     * The geId extra, or -1 when absent. It is passed as afterId only to the first query, because
     * getLocal resets it to -1 after each page.
     */
    private var groupId: Long = -1L
    private val mData by lazy(TeamChatMessages)
    private val audioPlay by lazy { AudioPlayer(this) }
    lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>

    /**
     * One key serves both the message table and the recent-chat row; for example, gid 88 gives
     * "group88".
     */
    private val key get() = "group$gid"

    override val layoutId: Int get() = R.layout.activity_team_chat

    override fun initListeners() {
        // reverseLayout puts position 0 at the bottom, which matches mData's newest-first order,
        // so scrollToPosition(0) shows the latest message.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true).apply {
            stackFromEnd = false
            reverseLayout = true
        }
    }

    override fun initData() {
        gid = intent.getStringExtra("gid")
        groupId = intent.getLongExtra("geId", -1)
        if (gid == null) {
            finish()
            return
        }
        // One chat screen at a time: the one-to-one chat closes.
        P2PActivity.instance?.finish()
        // Set before the userInfo read can fail. In that case finish() clears currentGid, but
        // instance stays until onDestroy.
        instance = this
        currentGid = gid
        inputPanel = InputPanel(rootView, this, this, gid)
        menuHelper = TeamChatMenuHelper(this, gid!!)
        intent.getStringExtra("name")?.let { tvTitle.text = it }
        try {
            userInfo = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
        } catch (e: Exception) {
            finish()
            return
        }
        // Registered only after the early returns, so events are delivered only once the adapter
        // and list exist.
        EventBus.getDefault().register(this)
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(this, R.layout.item_msg, mData) {
            override fun convert(helper: SparseViewHolder, item: MsgBean) = bindMessage(helper, item)
        }
        recyclerView.adapter = adapter
        // The local page shows first, with the name extra as the title, until loadGroupInfo's
        // reply replaces it.
        getLocal()
        loadGroupInfo()
    }

    private fun bindMessage(helper: SparseViewHolder, item: MsgBean) {
        // indexOf scans mData for every bound row and returns -1 if the item is gone. The check
        // below treats -1 like the oldest row.
        val position = mData.indexOf(item)
        val time = helper.getTextView(R.id.messageItemTime)
        // The time header shows when the next older message falls in another period.
        if (position == mData.size - 1 || position < 0 ||
            !TimeUtils.isSamePeriod(item.timestamp * 1000L, mData[position + 1].timestamp * 1000L)
        ) {
            // The oldest loaded row always gets a header. Otherwise, for example, the row at index
            // 3 is compared with index 4, the one drawn just above it.
            time.visibility = View.VISIBLE
            time.text = TimeUtils.formatTime(item.timestamp)
        } else time.visibility = View.GONE
        val body = helper.getView(R.id.message_item_body).layoutParams as FrameLayout.LayoutParams
        // A row is a notice when either field says "notice". A recalled message is one case,
        // because socketEvent rewrites both fields.
        val notice = item.sub_type == "notice" || item.content_type == "notice"
        // Rows are recycled, so each optional view is hidden here first and shown again only in
        // the cases that need it.
        helper.getView(R.id.tvReadStatus).visibility = View.GONE
        helper.getView(R.id.message_item_nickname).visibility = View.GONE
        if (notice) {
            body.gravity = Gravity.CENTER_HORIZONTAL
            helper.getImageView(R.id.ivLeft).visibility = View.GONE
            helper.getImageView(R.id.ivRight).visibility = View.GONE
        } else {
            // orientation 0 marks someone else's message; msgEvent sets 1 when the sender is
            // App.uid.
            val incoming = item.orientation == 0
            body.gravity = if (incoming) Gravity.LEFT else Gravity.RIGHT
            helper.getImageView(R.id.ivLeft).visibility = if (incoming) View.VISIBLE else View.GONE
            helper.getImageView(R.id.ivRight).visibility = if (incoming) View.GONE else View.VISIBLE
            // In a group the sender's name stands over the incoming bubble.
            if (incoming) {
                helper.getView(R.id.message_item_nickname).visibility = View.VISIBLE
                // The nickname is used when present; from_name is the fallback when it is null or
                // empty.
                helper.getTextView(R.id.message_item_nickname).text =
                    if (TextUtils.isEmpty(item.nickname)) item.from_name else item.nickname
            }
            Glide.with(applicationContext).asBitmap()
                .load(ChatHelper.replaceCdnHosts(item.avatar))
                .apply(RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar))
                .into(helper.getImageView(if (incoming) R.id.ivLeft else R.id.ivRight))
        }
        // msgStatus 1 means in flight: text shows no spinner, other types do. Status 2 means
        // failed and shows the resend alert, except on notices.
        helper.getView(R.id.message_item_progress).visibility =
            if (item.msgStatus == 1 && item.content_type != "txt") View.VISIBLE else View.GONE
        helper.getView(R.id.message_item_alert).visibility =
            if (item.msgStatus == 2 && !notice) View.VISIBLE else View.GONE
        val content = helper.getView(R.id.message_item_content) as FrameLayout
        // The content slot is emptied and rebuilt on every bind, so a recycled row never keeps the
        // previous message's view.
        content.removeAllViews()
        content.addView(
            when {
                // sub_type "notice" wins over any content_type. An unknown content_type gets an
                // empty View, so the row still lays out.
                item.sub_type == "notice" -> MsgNotify(this, item)
                else -> when (item.content_type) {
                    "file" -> MsgFile(this, item)
                    "img" -> MsgPhoto(this, item, false, position == 0, null, null)
                    "voice" -> MsgAudio(this, item, audioPlay)
                    "txt" -> MsgText(this, item)
                    "video" -> MsgVideo(this, item, false, null, null)
                    "call", "VOICE_CALL" -> MsgCall(this, item, gid, null)
                    "group_notice" -> MsgGroupNotice(this, item)
                    "notice" -> MsgNotify(this, item)
                    else -> View(this)
                }
            }
        )
        // Quotes are shown only on text messages. A quote on any other type is kept on the bean
        // but not drawn.
        if (!item.quote.isNullOrEmpty() && item.content_type == "txt") {
            helper.getView(R.id.linearItemQuote).visibility = View.VISIBLE
            bindQuote(item.quote, helper.getTextView(R.id.tvQuote), helper.getImageView(R.id.ivQuote))
        } else helper.getView(R.id.linearItemQuote).visibility = View.GONE
        helper.getView(R.id.checkbox).visibility = View.GONE
        helper.getView(R.id.viewLayer).visibility = View.GONE
        // My own avatar opens my details without a gid; a member's avatar also passes the gid.
        helper.getView(R.id.ivRight).setOnClickListener { startActivity<UserDetailsActivity>("uid" to item.from) }
        helper.getView(R.id.ivLeft).setOnClickListener {
            startActivity<UserDetailsActivity>("uid" to item.from, "gid" to gid)
        }
        // A manager's long press on a member's avatar opens the member menu, once the member's
        // mute state is known.
        helper.getView(R.id.ivLeft).setOnLongClickListener {
            // The press is consumed only when a menu helper exists and canOperate allows it. The
            // loading view is shown before the mute-state query starts.
            val helper2 = menuHelper ?: return@setOnLongClickListener false
            if (!helper2.canOperate(item)) return@setOnLongClickListener false
            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showLoading()
            queryForbiddenState(gid, item.from, TeamChatPermissionCallback(this, helper2, item))
            true
        }
        // Tapping the failure alert resends; reSendMsg ignores further taps while isReSending is
        // set.
        helper.getView(R.id.message_item_alert).setOnClickListener { reSendMsg(item) }
    }

    /** Title, member count and my role come from detail_group. */
    private fun loadGroupInfo() {
        OkClientHelper.get(this, "detail_group/$gid", GroupInfoData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
            }

            // The parsed bean arrives here, as in GroupManagerActivity.
            override fun onFailure(data: Any?) {
                // A reply that is not a GroupInfoData or has no data is ignored. The UI update is
                // skipped if the activity is destroyed by the time it runs.
                val info = (data as? GroupInfoData)?.data ?: return
                runOnUiThread { if (!isDestroyed) showGroupInfo(info) }
            }
        })
    }

    private fun showGroupInfo(info: GroupInfoData.GroupInfoBean) {
        menuHelper?.let { helper ->
            helper.role = when {
                info.isIs_owner || info.manager_uid == App.uid -> 1
                info.supervise_uid?.contains(App.uid) == true -> 2
                else -> 0
            }
            // Maps the manager to 1 and each supervisor to 2. A uid in both lists ends as 2,
            // because supervisors are written last.
            info.manager_uid?.let { helper.identities[it] = 1 }
            info.supervise_uid?.forEach { helper.identities[it] = 2 }
        }
        val name = info.group?.groupname
        // The title becomes the name plus the member count, such as "Team(12)". With no group
        // name, the title keeps the name extra.
        if (!TextUtils.isEmpty(name)) tvTitle.text = "$name(${info.total})"
    }

    fun getLocal() {
        // Reads up to 20 stored rows for this chat key and delivers them on the main thread.
        DbDao.getOrCreate(applicationContext).queryMessagesRx(
            key, lastId = lastMsgId, count = 20, afterId = if (groupId == -1L) null else groupId
        )?.list()?.observeOn(AndroidSchedulers.mainThread())?.subscribe { list ->
            if (list.isNotEmpty()) lastMsgId = list[list.size - 1].id
            // Newest first by timestamp; equal timestamps are ordered by mid, descending.
            list.sortWith { o1, o2 ->
                if (o1.timestamp == o2.timestamp) o2.mid.compareTo(o1.mid) else o2.timestamp - o1.timestamp
            }
            swipeLayout.isRefreshing = false
            // Subtracting mData drops rows already shown, so a repeated page adds nothing. New
            // rows are appended, which puts older pages above the newer ones.
            for (bean in list - mData) {
                ChatHelper.markSelfMessage(bean)
                ChatHelper.processMessage(bean)
                mData.add(bean)
            }
            adapter.notifyDataSetChanged()
            // Only the first page scrolls to the newest message and clears the unread count. The
            // FriendInfo(12, key) event then makes RecentContactFrag reload its rows.
            if (pageIndex == 0) {
                recyclerView.scrollToPosition(0)
                // Opening the group chat clears its unread count.
                DbDao.getOrCreate(applicationContext).getRecentChatByListId(key)?.let { table ->
                    if (table.bean != null && table.bean.unread_count > 0) {
                        table.bean.unread_count = 0
                        DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                        EventBus.getDefault().post(FriendInfo(12, key, null))
                    }
                }
            }
            groupId = -1L
        }
    }

    /**
     * Runs the callback on the main thread after the given number of milliseconds. It runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    fun delayTask(time: Long, callback: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(time)
            callback()
        }
    }

    /**
     * contentType uses the codes listed at sendMsg. The builder stamps the sender from userInfo
     * and addresses the message to gid as a group message.
     */
    private fun generateBean(contentType: Int, text: String): MsgBean =
        MessageFactory.createMessage(contentType, text, gid!!) { msg ->
            msg.from = userInfo.uid
            msg.avatar = userInfo.avatar
            msg.nickname = userInfo.nickname
            msg.type = "group"
            msg.to = gid
        }

    /**
     * Stores the message before showing it, then inserts it at index 0 (the bottom) and scrolls
     * there 200 ms later through delayTask.
     */
    private fun addOwn(bean: MsgBean) {
        DbDao.getOrCreate(applicationContext).insertMessage(key, bean)
        mData.add(0, bean)
        adapter.notifyItemInserted(0)
        delayTask(200) { recyclerView.smoothScrollToPosition(0) }
    }

    fun clickSendMsg() {
        // The text is trimmed first, so whitespace-only input sends nothing. The limit counts
        // UTF-16 chars, so 501 chars are refused.
        val text = etContent.text.toString().trim()
        if (TextUtils.isEmpty(text)) return
        if (text.length > 500) {
            showToast("最多可发500字")
            return
        }
        val bean = generateBean(0, text)
        // The uids of the members still @-mentioned in the text, e.g. "[10002]" ("[0]" for all).
        bean.remark = etContent.getAtList()
        bean.quote = inputPanel?.buildQuoteJson()
        // The quote JSON is read before clearReference, so this message carries it and the panel
        // drops it.
        inputPanel?.clearReference()
        addOwn(bean)
        etContent.setText("")
        // Posted after addOwn, so the row is already in mData when updateMsgStatus looks it up by
        // mid.
        EventBus.getDefault().post(MessageSentEvent(bean))
    }

    /** The keyboard's send action. */
    override fun onSendAction() {
        clickSendMsg()
    }

    /** A sticker from the emoji panel: sent as an image by its url, its size JSON in remark. */
    override fun onStickerPicked(imageUrl: String?, remark: String?) {
        if (imageUrl == null) return
        val bean = generateBean(1, imageUrl)
        bean.remark = remark ?: ""
        addOwn(bean)
        EventBus.getDefault().post(MessageSentEvent(bean))
    }

    /** A recorded voice message: its file and length in seconds. */
    override fun onVoiceRecorded(path: String?, duration: Int) {
        if (path == null) return
        // The length in seconds goes out as the remark text; for example, 7 seconds gives "7".
        sendMsg(2, path, "$duration", null)
    }

    /** Content type codes: 0 text, 1 image, 2 voice, 3 video, 4 file. */
    private fun sendMsg(fileType: Int, path: String, json: String? = null, compressPath: String? = null) {
        // The file path becomes the message content. The MediaEvent carries compressPath when one
        // is set, and the content path otherwise.
        val bean = generateBean(fileType, path)
        compressPath?.let { bean.compressPath = it }
        bean.remark = json
        addOwn(bean)
        EventBus.getDefault().post(
            MediaEvent(
                "2", when (fileType) {
                    1 -> "img"
                    2 -> "voice"
                    4 -> "file"
                    else -> "video"
                }, if (TextUtils.isEmpty(bean.compressPath)) bean.content else bean.compressPath,
                bean.mid, gid!!, json, bean.sendId
            )
        )
    }

    private fun reSendMsg(item: MsgBean) {
        // A second tap is ignored while isReSending is set. Text and http content are sent again
        // as a message; a local file goes through MediaEvent again, using the compressed copy if
        // it still exists.
        if (item.isReSending) return
        item.isReSending = true
        if (item.content_type == "txt" || app.net.UrlChecker.isHttpUrl(item.content)) {
            EventBus.getDefault().post(MessageSentEvent(item))
        } else {
            // Status 1 brings back the spinner and hides the alert on the next bind.
            item.msgStatus = 1
            adapter.notifyDataSetChanged()
            EventBus.getDefault().post(
                MediaEvent("2", item.content_type, item.compressPath?.takeIf { File(it).exists() } ?: item.content,
                    item.mid, gid!!, item.remark, item.sendId)
            )
        }
    }

    // ---- message actions (long-press menu of the bubbles) ----

    override fun onRecall(bean: MsgBean?) {
        // A message without a mid, or whose mid contains ":", cannot be recalled and only gets a
        // toast.
        if (bean == null || TextUtils.isEmpty(bean.mid) || bean.mid.contains(":")) {
            showToast("消息未发送成功")
            return
        }
        OkClientHelper.post(
            this, "revoke",
            FormBody.Builder().add("to", gid!!).add("type", "2").add("mid", bean.mid).build(),
            com.ixnelin.moment.entity.BaseResData::class.java, RecallCallback(bean, this)
        )
    }

    override fun onResend(bean: MsgBean?) = onRecall(bean)

    override fun onDelete(msgBean: MsgBean?) {
        ExitLoginDialog(this).apply {
            setTexts("确认删除这条消息？", null)
            setClickListener {
                // With a mid, the row is deleted from the database and passed to deleteMsg.
                // Without one, it is only removed from the screen.
                msgBean?.mid?.let { mid ->
                    DbDao.getOrCreate(applicationContext).deleteMessageByMid(mid)
                    deleteMsg(mid)
                }
                mData.remove(msgBean)
                adapter.notifyDataSetChanged()
            }
        }.show()
    }

    override fun onCopy(msgBean: MsgBean?) {
        addCollection(msgBean ?: return)
    }

    override fun onForward(msgBean: MsgBean?) {
        startActivity<ForwardActivity>("data" to msgBean)
    }

    override fun onPlay(msgBean: MsgBean?) {
        inputPanel?.showReference(msgBean)
    }

    override fun onSendResult(bean: MsgBean?, code: Int) {
        // The index counts only image and video rows; for example, the third such row gives 2. A
        // bean not among them gives -1.
        val media = mData.filter { it.content_type == "img" || it.content_type == "video" }
        startActivity<com.ixnelin.moment.module.chat.ShowPicActivity>(
            "key" to key, "index" to media.indexOf(bean), "mid" to bean?.mid
        )
    }

    override fun onClear() {
    }

    override fun onNavigate(path: String?) {
        showToast(path)
    }

    override fun onVoiceTouch() {
        audioPlay.stop()
    }

    override fun initViews() {
        // Each pull increments pageIndex and loads the next older page after lastMsgId.
        swipeLayout.setOnRefreshListener {
            pageIndex++
            getLocal()
        }
        rlBack.setOnClickListener { finish() }
        tvSend.setOnClickListener { clickSendMsg() }
        ivDetails.setOnClickListener { startActivityForResult<GroupDetailsActivity>(6, "gid" to gid) }
        ivCall.setOnClickListener {
            startActivity(
                Intent(this, VoiceCallActivity::class.java).putExtra("id", gid).putExtra("type", "group")
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            overridePendingTransition(R.anim.act_enter_alpha, 0)
        }
    }

    // ---- socket events ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: MsgPositionEvent) {
        val bean = event.msg ?: return
        // Drops messages for other chats and any mid already shown, so a message that arrives
        // twice appears once.
        if (isFinishing || bean.type != "group" || bean.to != gid) return
        if (mData.any { it.mid == bean.mid }) return
        bean.orientation = if (bean.from == App.uid) 1 else 0
        // The bubble loads avatar, so the socket message's from_avatar is copied into it.
        bean.avatar = bean.from_avatar
        ChatHelper.processMessage(bean)
        mData.add(0, bean)
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(0)
        // The chat is open, so the new message counts as read: unread_count goes to 0 and readMid
        // records this mid.
        DbDao.getOrCreate(applicationContext).getRecentChatByListId(key)?.let { table ->
            if (table.bean != null && table.bean.unread_count > 0) {
                table.bean.unread_count = 0
                table.bean.readMid = bean.mid
                DbDao.getOrCreate(applicationContext).updateRecentChat(table)
                EventBus.getDefault().post(FriendInfo(12, key, null))
            }
        }
    }

    /** The server's reply to a sent message: its mid and state (0 sent, 2 failed), as in P2PActivity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateMsgStatus(event: ReplyEvent) {
        if (event.uid != gid) return
        // The row is matched by the local originMid or by the server mid, so a reply still finds
        // it after its mid has been replaced.
        val bean = mData.firstOrNull { it.mid == event.originMid || it.mid == event.mid } ?: return
        if (!TextUtils.isEmpty(event.mid)) bean.mid = event.mid
        bean.msgStatus = event.count
        // Only video rows take the reply's remark, and only when it is non-empty.
        if (bean.content_type == "video" && !TextUtils.isEmpty(event.remark)) bean.remark = event.remark
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun socketEvent(event: SocketEvent) {
        when (event.type) {
            "revoke" -> {
                // A recall rewrites the row in place as a notice, so bindMessage draws it centred
                // with no avatar.
                val bean = mData.firstOrNull { it.mid == event.bean?.mid } ?: return
                bean.content = "此消息已撤回"
                bean.content_type = "notice"
                bean.sub_type = "notice"
                adapter.notifyDataSetChanged()
            }
            "group_del_msg" -> {
                val ids = event.ids ?: return
                // The list is redrawn only when at least one row was removed.
                if (mData.removeAll { ids.contains(it.mid) }) adapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatClear(event: ChatClearEvent) {
        // Only the list on screen is emptied; stored rows are not touched here.
        if (event.type == "group" && event.id == gid) {
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results with no data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            0 -> {
                val uri: Uri? = data.data
                // Code 0 takes picked media either as a PhotoData list or as a single Uri, which
                // is first copied into the cache.
                val photos = data.getSerializableExtra("data") as ArrayList<PhotoData>?
                if (photos != null) {
                    for (bean in photos) {
                        if (bean.type.contains("video", ignoreCase = true)) {
                            // Videos send a fixed snapshot query string as their remark. Images
                            // send their size JSON plus the compressed path when there is one.
                            sendMsg(3, bean.path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                        } else {
                            sendMsg(1, bean.path, utils.getImageSizeJson(bean.compressPath ?: bean.path), bean.compressPath)
                        }
                    }
                } else if (uri != null) {
                    val path = UriFileUtils.saveUriToCache(this, uri)
                    if (contentResolver.getType(uri)?.contains("video", ignoreCase = true) == true) {
                        // A video larger than AppConfig.maxCacheBytes is refused with a toast;
                        // images have no size check here.
                        if (File(path).length() > AppConfig.maxCacheBytes) showToast("文件过大")
                        else sendMsg(3, path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                    } else sendMsg(1, path, utils.getImageSizeJson(path), path)
                }
            }
            1 -> {
                val path = data.getStringExtra("path")
                if (!path.isNullOrEmpty()) {
                    // Type 1, which is also the default, is sent as an image; any other type is
                    // sent as a video.
                    if (data.getIntExtra("type", 1) == 1) sendMsg(1, path, utils.getImageSizeJson(path))
                    else sendMsg(3, path, "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                }
            }
            3 -> {
                val bean: CollectionMsgBean = data.getParcelableExtra("data") ?: return
                // For a collected message, the inner bean's fields win over the outer ones.
                // Missing content returns without sending.
                val type = when (bean.bean?.content_type ?: bean.content_type) {
                    "img" -> 1
                    "file" -> 4
                    "video" -> 3
                    "voice" -> 2
                    else -> 0
                }
                val msgBean = generateBean(type, bean.bean?.content ?: bean.content ?: return)
                msgBean.remark = bean.bean?.remark ?: bean.remark
                addOwn(msgBean)
                // The message goes out as a one-item MsgBatchEvent for this gid, whatever its
                // type.
                EventBus.getDefault().post(MsgBatchEvent(arrayListOf(msgBean), gid!!, "group"))
            }
            // A member picked in GroupAtActivity after a typed "@": its name follows the "@".
            7 -> {
                val name = data.getStringExtra("name") ?: return
                // Inserts at the cursor, or at 0 when there is no selection. A missing uid leaves
                // the name in the text with no mention recorded.
                etContent.text?.insert(etContent.selectionStart.coerceAtLeast(0), "$name ")
                etContent.addMention("@$name ", data.getStringExtra("uid") ?: return)
            }
            5 -> {
                val bean = UriFileUtils.createFileBean(this, data.data)
                // An unreadable file, or one at or above maxCacheBytes, is dropped silently. The
                // MIME type picks the code; for example, "audio/mpeg" gives 2.
                if (bean != null && bean.size < AppConfig.maxCacheBytes) {
                    val type = when {
                        bean.type.contains("image") -> 1
                        bean.type.contains("video") -> 3
                        bean.type.contains("audio") -> 2
                        else -> 4
                    }
                    sendMsg(type, bean.path, bean.json)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (audioPlay.isPlaying()) audioPlay.stop()
    }

    override fun finish() {
        super.finish()
        // The recorder is released in finish, before onDestroy. currentGid is cleared only while
        // this is still the stored instance, so a newer chat screen keeps its gid.
        inputPanel?.releaseRecorder()
        if (instance == this) currentGid = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (audioPlay.isPlaying()) audioPlay.stop()
        // Same guard as in finish: a newer TeamChatActivity that has already replaced instance is
        // not cleared.
        if (instance == this) instance = null
    }

    companion object {
        /** The gid of the open group chat; push and notification taps compare against it. */
        var currentGid: String? = null

        /** Set in initData and cleared in onDestroy. */
        var instance: TeamChatActivity? = null
            private set
    }
}
