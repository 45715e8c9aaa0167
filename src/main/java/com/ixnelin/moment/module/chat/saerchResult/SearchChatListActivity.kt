/*
 * Shows one stored conversation, starting from a chosen message, as a reversed list that loads 20
 * rows per page, with voice playback, per-message actions and a multi-select mode for forwarding
 * or deleting. initViews reads the chat key and the starting message from the intent, starts the
 * first database query and builds the adapter. initData then wires pull-to-refresh, the audio
 * player listener and the select-mode buttons. Everything works on one shared list, messages:
 * loadMessages appends to it, the adapter renders it, and the action callbacks mark or remove
 * entries and then redraw. Proximity-sensor changes and an earpiece preference choose the audio
 * stream for voice playback.
 */
package com.ixnelin.moment.module.chat.saerchResult

import android.annotation.SuppressLint
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import i.f.a.decor.MessageActions
import i.f.a.decor.SimplePlaybackListener
import app.ui.dialog.EmptySearchUserDialog
import app.ui.dialog.ExitLoginDialog
import app.event.FriendInfo
import app.net.ResultCallback
import app.net.UrlChecker
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.AudioPlayer
import app.util2.PrefsUtils
import app.util2.TimeUtils
import app.util2.Utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseSensorActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.group.GroupInfoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.ForwardActivity
import com.ixnelin.moment.module.chat.addCollection
import com.ixnelin.moment.module.chat.deleteGroupMsg
import com.ixnelin.moment.module.chat.deleteMsg
import com.ixnelin.moment.module.chat.getAudioCachePath
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.msgType.MsgAudio
import com.ixnelin.moment.msgType.MsgFile
import com.ixnelin.moment.msgType.MsgGroupNotice
import com.ixnelin.moment.msgType.MsgNotify
import com.ixnelin.moment.msgType.MsgPhoto
import com.ixnelin.moment.msgType.MsgText
import com.ixnelin.moment.msgType.MsgVideo
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.FormBody
import java.io.File
import org.greenrobot.greendao.rx.RxQuery

/**
 * Implements MessageActions, whose hooks are the on* overrides below; each one works on the shared
 * messages list and the DbDao store.
 */
class SearchChatListActivity : BaseSensorActivity(), MessageActions {

    /**
     * The one backing list, also handed to the adapter as its data, so any change here needs a
     * notify call to show. Each page is sorted newest-first before it is appended, so index 0 is
     * the newest row and, with the reversed layout, sits at the bottom.
     */
    private val messages: ArrayList<MsgBean> by lazy { ArrayList() }
    /**
     * Created on first access, which may be the first shouldIgnoreSensor call rather than a
     * playback.
     */
    private val audioPlayer: AudioPlayer by lazy { AudioPlayer(this) }
    /**
     * Assigned only in initRecycler; the playback listener, loadMessages' subscriber and the
     * action hooks all touch it, so they must not run before initRecycler has finished.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>

    /**
     * Taken from the intent extra "key"; loadMessages needs it non-null, and a value containing
     * "group" turns on group mode and group name rows.
     */
    private var chatKey: String? = null
    /**
     * The starting message's `to` value; used by the revoke request, the group detail request and
     * the event posted when the newest row is deleted.
     */
    private var targetId: String? = null
    private var groupMode = false
    private var admin: AdminBean? = null
    /**
     * After loadGroupInfo succeeds, index 0 holds manager_uid and the rest come from
     * supervise_uid; while it is null or empty, convert hides the role badge.
     */
    private var adminUids: ArrayList<String>? = null

    //多选
    private var selectMode = false
    /**
     * Number of checked rows, raised and lowered by the overlay tap handler in convert and set to
     * 1 when onClear enters select mode.
     */
    private var selectedCount = 0

    //加载更多模式参数
    private var lastMsgId: Long? = null
    /**
     * Id of the message the screen opened on. It is passed as afterId for the first query only,
     * then reset to -1, so later pages are limited only by lastMsgId.
     */
    private var startMsgId = -1L

    /**
     * Returns true when audio is routed to a headset or Bluetooth, so proximity-based switching
     * can be skipped. On API 23+ it scans the output devices for A2DP, SCO or wired headset types
     * and otherwise defers to the base class. Below 23 it checks the AudioManager routing flags
     * and never consults the base class.
     */
    override fun shouldIgnoreSensor(): Boolean {
        if (isAtLeastM()) {
            val devices: Array<AudioDeviceInfo> =
                audioPlayer.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (devices != null && devices.isNotEmpty()) {
                for (device in devices) {
                    if (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    ) {
                        return true
                    }
                }
            }
            // Reached only when no listed output device matched one of the three types.
            return super.shouldIgnoreSensor()
        } else {
            return (audioPlayer.getAudioManager().isWiredHeadsetOn() ||
                    audioPlayer.getAudioManager().isBluetoothA2dpOn() ||
                    audioPlayer.getAudioManager().isBluetoothScoOn())
        }
    }

    /**
     * Requires a MsgBean under "data". Without it the screen shows a toast and finishes before any
     * query starts.
     */
    override fun initViews() {
        chatKey = intent.getStringExtra("key")
        val msgBean = intent.getParcelableExtra<MsgBean>("data")
        if (msgBean == null) {
            showToast("数据异常")
            finish()
            return
        }
        targetId = msgBean.to
        findViewById<TextView>(R.id.tvTitle)!!.text = msgBean.to_name
        // The message's id becomes the lower bound for the first page.
        startMsgId = msgBean.id.toLong()
        // The query starts before initRecycler creates the adapter. Its result is delivered
        // through the main-thread scheduler rather than inline, so it lands after this method
        // returns and the adapter exists by then.
        loadMessages()
        initRecycler()
    }

    override fun initData() {

        // Each pull calls loadMessages with the current lastMsgId. When the previous page was
        // short, lastMsgId stays the same, the same rows come back, and the `result - messages`
        // step drops them, so nothing is added twice.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            loadMessages()
        }

        findViewById<RelativeLayout>(R.id.top)!!.setOnClickListener {
            finish()
        }
        // Every callback updates isPlay on the player's current message and then calls
        // setLoadEnabled. Here that refreshes the play state of every bound MsgAudio view,
        // whatever the argument.
        audioPlayer.setPlaybackListener(object : SimplePlaybackListener() {
            override fun onStart() {
                val msg: MsgBean? = audioPlayer.getCurrentMsg()
                msg?.isPlay = false
                adapter.setLoadEnabled(false)
            }

            // After a clip ends, walks from the finished message's index toward index 0, that is
            // toward newer rows, and plays the first incoming (orientation 0) voice message whose
            // isVoicePlay is still false. Example: the finished clip is at 5, row 4 is text and
            // row 3 is an unplayed incoming voice, so row 3 plays. The walk starts at the finished
            // index itself, so that row is skipped only if its flag is already set. If no row
            // matches, playback simply stops.
            override fun onCompletion() {
                val msg: MsgBean? = audioPlayer.getCurrentMsg()
                msg?.isPlay = false
                var pos: Int = messages.indexOf(audioPlayer.getCurrentMsg())
                if (pos >= 0) {
                    // continue with the nearest incoming voice message that has not been played yet
                    do {
                        if (messages[pos].content_type == "voice"
                            && !messages[pos].isVoicePlay
                            && messages[pos].orientation == 0
                        ) {
                            // Marks the row as played and saves it, so it is not picked again
                            // after a reload.
                            messages[pos].isVoicePlay = true
                            val db: DbDao = DbDao.getInstance(applicationContext)
                            db.updateMessage(messages[pos])
                            audioPlayer.setCurrentMsg(messages[pos])
                            // Source order: a non-empty localAudioPath whose file exists;
                            // otherwise the cache path for a web URL in content; otherwise content
                            // as given.
                            audioPlayer.play(
                                if (!TextUtils.isEmpty(messages[pos].localAudioPath) && File(
                                        messages[pos].localAudioPath
                                    ).exists()
                                )
                                    messages[pos].localAudioPath
                                else if (UrlChecker.isWebUrl(messages[pos].content)) getAudioCachePath(
                                    messages[pos].content
                                ) else messages[pos].content
                            )


                            // Routes audio to the voice-call stream when the per-user "modelEar"
                            // preference is on or proximityState is neither 0 nor 1; otherwise it
                            // uses the music stream.
                            audioPlayer.setStreamType(
                                if (PrefsUtils.getBoolean2(
                                        this@SearchChatListActivity,
                                        "modelEar" + App.uid,
                                        false
                                    )
                                    || (proximityState != 1 && proximityState != 0)
                                )
                                    AudioManager.STREAM_VOICE_CALL
                                else
                                    AudioManager.STREAM_MUSIC
                            )
                            break
                        }
                        pos--
                    } while (pos >= 0)
                }
                adapter.setLoadEnabled(false)
            }

            // The try absorbs failures such as reaching the lateinit adapter before initRecycler
            // has assigned it.
            override fun onError(s: String) {
                try {
                    val msg: MsgBean? = audioPlayer.getCurrentMsg()
                    msg?.isPlay = false
                    adapter.setLoadEnabled(false)
                } catch (_: Exception) {
                }
            }

            override fun onPrepared() {
                val msg: MsgBean? = audioPlayer.getCurrentMsg()
                msg?.isPlay = true
                adapter.setLoadEnabled(false)
            }
        })

        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            exitSelectMode()
        }
        // Alpha works as the enabled flag here: only 1f, set while at least one row is checked,
        // lets the tap through. The checked rows' mids go to ForwardActivity as one comma-joined
        // string under "forwards", in list order.
        findViewById<TextView>(R.id.tvForward)!!.setOnClickListener {
            if (it.alpha != 1f)
                return@setOnClickListener

            // Filters the whole list, not only the rows on screen, so every checked row is sent.
            val selected = messages.filter { it.isChecked }

            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this@SearchChatListActivity,
                ForwardActivity::class.java,
                arrayOf("forwards" to selected.joinToString(",") { it.mid })
            )
            exitSelectMode()
        }
        // Same alpha gate. After confirmation, the checked rows are removed from the list and from
        // the database in one deleteMessages call, and exitSelectMode redraws. No server request
        // is made on this path.
        findViewById<ImageView>(R.id.ivDelete)!!.setOnClickListener {
            if (it.alpha != 1f)
                return@setOnClickListener

            val dialog = ExitLoginDialog(this@SearchChatListActivity)
            dialog.setTexts("是否确认删除？", getString(R.string.string_delete))
            dialog.setClickListener {
                val selected = messages.filter { it.isChecked }
                messages.removeAll(selected)
                val db: DbDao = DbDao.getInstance(applicationContext)
                db.deleteMessages(selected)
                exitSelectMode()
            }
            dialog.show()
        }
    }

    override fun initListeners() {
        // Reverse layout with stackFromEnd puts adapter position 0, the newest row, at the bottom
        // and keeps short lists anchored there.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager
    }

    override val layoutId: Int
        get() = R.layout.activity_search_chat_result

    override fun onNavigate(s: String?) {

    }

    /**
     * Only acts while audio is playing. State 1 stops playback and selects the music stream, and
     * any other state stops it and selects the voice-call stream. The new stream applies to the
     * next play call, not to the stopped clip.
     */
    override fun onProximityStateChanged(szType: Int) {
        if (szType == 1) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.setStreamType(AudioManager.STREAM_MUSIC)
            }
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
            audioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL)
        }
    }

    /**
     * After confirmation, always deletes the message locally. In group mode it also calls
     * deleteGroupMsg with the group id and mid, and any exception from that call, such as a null
     * targetId or bean, is swallowed.
     */
    override fun onRecall(bean: MsgBean?) {
        val dialog = ExitLoginDialog(this)
        dialog.setTexts("是否从其他设备删除这条消息？", getString(R.string.string_delete))
        dialog.setClickListener {
            deleteMessage(bean)
            try {
                if (groupMode)
                    deleteGroupMsg(
                        targetId!!,
                        bean!!.mid
                    )
            } catch (_: Exception) {
            }
        }
        dialog.show()
    }

    /**
     * Sends a revoke only for a message with status 0 and a mid without ":". A null bean or empty
     * mid returns silently, and every other case falls through to the "not sent" toast.
     */
    override fun onResend(bean: MsgBean?) {
        if (bean == null || TextUtils.isEmpty(bean.mid))
            return
        if (bean.msgStatus == 0) {
            if (!bean.mid.contains(":")) {
                val revokeParams = FormBody.Builder()
                    .add("to", targetId.toString())
                    .add("type", "2")
                    .add("mid", bean.mid)
                    .build()
                // The response is handled in onFailure. A code of 200 turns the bean into a notice
                // in place (content_type and sub_type "notice"), saves it and redraws; any other
                // code shows the server's msg.
                OkClientHelper.post(
                    this,
                    "revoke",
                    revokeParams,
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onFailure(result: Any) {
                            val resData = (result as BaseResData)
                            if (resData.code == 200) {
                                bean.content_type = "notice"
                                bean.sub_type = "notice"
                                bean.content = "此消息已撤回"
                                // Seconds since the epoch, the unit convert expects when it
                                // multiplies timestamps by 1000.
                                bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                                val db: DbDao = DbDao.getInstance(applicationContext)
                                db.updateMessage(bean)
                                adapter.notifyDataSetChanged()
                            } else {
                                showToast(resData.msg)
                            }
                        }

                        override fun onSuccess(result: Any) {

                        }
                    })
                return
            }
        }
        showToast("消息未发送成功")
    }

    /**
     * Opens the picture viewer at the bean's position among the image and video rows, in current
     * list order. Example: if only rows 2 and 7 are media and the bean is row 7, the index is 1. A
     * bean that is null or not in the list gives -1.
     */
    override fun onSendResult(bean: MsgBean?, index: Int) {
        val list = messages.filter {
            it.content_type == "img" || it.content_type == "video"
        }
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this@SearchChatListActivity,
            ShowPicActivity::class.java,
            arrayOf(
                "key" to chatKey,
                "index" to list.indexOf(bean),
                "mid" to bean?.mid
            )
        )
        overridePendingTransition(R.anim.act_enter_alpha, 0)
    }

    override fun onCopy(bean: MsgBean?) {
        if (bean != null)
            addCollection(bean)
    }

    /**
     * Removes the row locally through deleteMessage, then passes the mid, which may be null, to
     * the deleteMsg extension.
     */
    override fun onDelete(bean: MsgBean?) {
        deleteMessage(bean)
        applicationContext.deleteMsg(bean?.mid)
    }

    /**
     * Forwards a single message as a parcel under "data", unlike the multi-select path, which
     * sends a mid list.
     */
    override fun onForward(bean: MsgBean?) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this@SearchChatListActivity,
            ForwardActivity::class.java,
            arrayOf("data" to bean)
        )
    }

    /**
     * Enters select mode with the count preset to 1, and redraws so convert shows the checkboxes
     * and overlays. The action bar is first moved 120dp down over 120ms. When that ends, it is
     * made visible with both buttons enabled and slides from 50dp to 0 over 220ms.
     */
    override fun onClear() {
        selectedCount = 1
        selectMode = true
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.VISIBLE
        val init =
            com.nineoldandroids.animation.ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.llMsgAction), "translationY", 0f, Utils.dpToPx(this, 120f))
        init.setDuration(120)
        init.addListener(object : com.nineoldandroids.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator?) {
                findViewById<LinearLayout>(R.id.llMsgAction)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivDelete)!!.alpha = 1f
                findViewById<TextView>(R.id.tvForward)!!.alpha = 1f
                val show =
                    com.nineoldandroids.animation.ObjectAnimator.ofFloat(
                        findViewById<LinearLayout>(R.id.llMsgAction), "translationY",
                        Utils.dpToPx(this@SearchChatListActivity, 50f), 0f
                    )
                show.setDuration(220)
                show.start()
            }
        })
        init.start()
        val selectedMsgCount = findViewById<TextView>(R.id.tvSelectedCount)!!
        // From API 24 the flagged fromHtml is used; older versions only offer the single-argument
        // form.
        val msg = if (isAtLeastN()) {
            Html.fromHtml(
                String.format(
                    resources.getString(R.string.string_selected_msg_count), selectedCount
                ), Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(
                String.format(
                    resources.getString(R.string.string_selected_msg_count), selectedCount
                )
            )
        }
        selectedMsgCount.text = msg
    }

    override fun onPlay(bean: MsgBean?) {
    }

    /**
     * While in select mode, Back leaves select mode instead of closing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && selectMode) {
            exitSelectMode()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unchecks every row and hides the cancel button and action bar. The zero-length animation
     * resets translationY to 0, so the next onClear starts from a known position. selectedCount is
     * left as is and is overwritten by onClear.
     */
    private fun exitSelectMode() {
        val selected = messages.filter { it.isChecked }
        selected.forEach { it.isChecked = false }
        selectMode = false
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.llMsgAction)!!.visibility = View.GONE
        val hide = com.nineoldandroids.animation.ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.llMsgAction), "translationY", 0f)
        hide.setDuration(0)
        hide.start()
    }

    /**
     * Stops playback whenever the screen loses the foreground, so audio never continues behind
     * another screen.
     */
    override fun onPause() {
        super.onPause()
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
        }
    }

    /**
     * Queries at most 20 rows for chatKey, passing lastMsgId as lastId and the starting message's
     * id as afterId on the first call only. The page is sorted newest-first and only rows not
     * already held are appended, so repeated calls cannot duplicate rows. Each page is sorted on
     * its own, and the whole list is never re-sorted.
     */
    private fun loadMessages() {
        val msgs: RxQuery<MsgBean>? = DbDao.getInstance(applicationContext).queryMessagesRx(
            chatKey!!,
            lastId = lastMsgId,
            count = 20,
            afterId = if (startMsgId == -1L) null else startMsgId
        )
        msgs?.list()?.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe { result ->
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
                // Only a full page moves the cursor. Example: 20 rows set lastMsgId to the 20th
                // row's id, while 12 rows leave it unchanged.
                if (result.size >= 20) {
                    lastMsgId = result[result.size - 1].id
                }
                // Sorting happens after the cursor is taken, so lastMsgId comes from the query's
                // own order, not the sorted one.
                result.sortWith { o1, o2 -> compareMessages(o1, o2) }
                // Subtraction uses MsgBean equality, so rows equal to ones already in the list are
                // skipped. Each new row is unchecked and passed through the two ChatHelper steps
                // once before it is appended.
                for (msgBean in result - messages) {
                    msgBean.isChecked = false
                    ChatHelper.markSelfMessage(msgBean)
                    ChatHelper.processMessage(msgBean)
                    messages.add(msgBean)
                }
                adapter.notifyDataSetChanged()
                // Cleared after the first delivery, so later pages no longer pass an afterId.
                startMsgId = -1L
            }

    }

    /**
     * Orders newest first: the larger timestamp sorts earlier. Example: timestamps 100 and 90 give
     * 90 - 100 = -10, so the 100 row comes first. On equal timestamps, rows where either mid
     * contains ":" are ordered by larger id first, and all others by descending mid string. Any
     * exception during the tie-break makes the pair compare equal.
     */
    private fun compareMessages(o1: MsgBean, o2: MsgBean): Int {

        return if (o1.timestamp == o2.timestamp) {
            try {
                if (o1.mid.contains(":") || o2.mid.contains(":")) {
                    (o2.id - o1.id).toInt()
                } else {
                    o2.mid.compareTo(o1.mid)
                }
            } catch (_: Exception) {
                0
            }
        } else {
            o2.timestamp - o1.timestamp
        }
    }

    /**
     * With a non-null mid, deletes the stored row and, if the row was at index 0 (the newest
     * shown), posts a FriendInfo event of type 7 for targetId. targetId must be non-null there.
     * The row is removed from the list and the view redrawn in every case.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun deleteMessage(bean: MsgBean?) {
        bean?.mid?.let {
            val idx = messages.indexOf(bean)
            val db: DbDao = DbDao.getInstance(applicationContext)
            db.deleteMessageByMid(it)
            if (idx == 0)
                org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(7, targetId!!, null, "group"))
        }
        messages.remove(bean)
        adapter.notifyDataSetChanged()
    }

    /**
     * Fetches the group detail. The response is handled in onFailure: on code 200 with data,
     * adminUids is rebuilt as manager_uid followed by every supervise_uid, and the list redraws so
     * the role badges appear.
     */
    private fun loadGroupInfo(type: Int) {
        OkClientHelper.get(this, "detail_group/$targetId", GroupInfoData::class.java, object : ResultCallback {
            override fun onFailure(result: Any) {
                val resData = result as GroupInfoData
                if (resData.code == 200) {
                    adminUids?.clear()
                    resData.data?.let {
                        adminUids = arrayListOf(it.manager_uid)
                        it.supervise_uid?.let { it1 -> adminUids?.addAll(it1) }
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onSuccess(result: Any) {}
        })
    }

    /**
     * Builds the message adapter over the shared list and attaches it. Only here does a chat key
     * containing "group" set groupMode and start the group info request, so badges stay hidden
     * until that reply arrives.
     */
    private fun initRecycler() {
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(
            this@SearchChatListActivity,
            R.layout.item_msg,
            messages
        ) {
            // Every holder bound so far, each added once at the end of convert. setLoadEnabled and
            // onDataChanged walk it to reach live content views without looking up positions.
            private val holders = ArrayList<SparseViewHolder>()

            // Example: a 1080px wide screen gives 1080 × 0.515625 = 556.875, truncated to 556.
            private fun imageWidth(): Int {
                return (Utils.getScreenWidth(this@SearchChatListActivity) * 0.515625).toInt()
            }

            // Example: a 2340px tall screen gives 2340 × 0.2375 = 555.75, truncated to 555.
            private fun imageHeight(): Int {
                return (Utils.getScreenHeight(this@SearchChatListActivity) * 0.2375).toInt()
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun setLoadEnabled(enabled: Boolean) {
                for (holder in holders) {
                    try {
                        val contentLayout = holder.getView(R.id.message_item_content)
                        val contentView = contentLayout?.let {
                            (it as ViewGroup).getChildAt(0)
                        }
                        when (contentView) {
                            is MsgAudio -> {
                                contentView.refreshPlayState()
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
            }

            // Resets the alert and read-status views, then chooses: status 1 on a non-text row
            // shows the progress view; status 2 shows the alert; otherwise image rows request
            // their bitmap. The progress view is hidden in both non-progress branches. Video rows
            // reload their thumbnail afterwards, whatever their status.
            private fun bindMessageStatus(helper: SparseViewHolder, item: MsgBean) {
                helper.getView(R.id.message_item_alert).visibility = View.GONE
                helper.getTextView(R.id.tvReadStatus).visibility = View.GONE

                // Example: a sending image (status 1, "img") shows progress, while a sending "txt"
                // row goes to the else branch and shows no progress.
                if (item.msgStatus == 1 && item.content_type != "txt") {
                    helper.getView(R.id.message_item_progress).visibility = View.VISIBLE
                } else {
                    if (item.msgStatus == 2) {
                        helper.getView(R.id.message_item_alert).visibility = View.VISIBLE
                    } else {
                        if (item.content_type == "img") {
                            // submit() starts the load without a target view, and the returned
                            // future is not kept.
                            com.bumptech.glide.Glide.with(applicationContext).asBitmap()
                                .load(ChatHelper.replaceCdnHosts(item.content))
                                .apply(com.bumptech.glide.request.RequestOptions().override(imageHeight(), imageWidth()))
                                .submit()
                        }
                    }
                    helper.getView(R.id.message_item_progress).visibility = View.GONE
                }
                if (item.content_type == "video") {
                    val contentLayout = helper.getView(R.id.message_item_content)
                    // Expects the content frame to already hold the row's view, which is true once
                    // convert has run for this holder.
                    val contentView = (contentLayout as ViewGroup).getChildAt(0)
                    when (contentView) {
                        is MsgVideo -> {
                            contentView.loadThumbnail()
                        }
                    }
                }
            }

            @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
            override fun onDataChanged(data: MsgBean) {
                for (holder in holders) {
                    val contentLayout = holder.getView(R.id.message_item_content)
                    val contentView = contentLayout.let {
                        (it as ViewGroup).getChildAt(0)
                    }
                    when (contentView) {
                        is MsgPhoto -> {
                            if (contentView.msgBean == data) {
                                bindMessageStatus(holder, data)
                            }
                        }
                        is MsgText -> {
                            if (contentView.msgBean == data) {
                                bindMessageStatus(holder, data)
                            }
                        }

                        is MsgAudio -> {
                            if (contentView.msgBean == data) {
                                bindMessageStatus(holder, data)
                            }
                        }

                        is MsgVideo -> {
                            if (contentView.msgBean == data) {
                                bindMessageStatus(holder, data)
                            }
                        }

                        is MsgFile -> {
                            if (contentView.msgBean == data) {
                                bindMessageStatus(holder, data)
                            }
                        }
                    }
                }
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun convert(helper: SparseViewHolder, item: MsgBean) {
                val pos: Int = helper.itemView.tag as Int
                try {
                    // A row shows its time only when it falls in a different minute from the older
                    // row above it, which is index + 1. Example: a row at 10:05:20 with a
                    // neighbour at 10:05:50 hides its time. The last index, the oldest row, always
                    // shows it, and so does any lookup failure.
                    if (pos != messages.size - 1) {
                        val nextItem = messages[pos + 1]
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
                helper.getView(R.id.message_item_alert).visibility = View.GONE
                bindMessageStatus(helper, item)
                val layoutParams = helper.getView(R.id.message_item_body).layoutParams as FrameLayout.LayoutParams
                // Notices are centred and drawn without avatars or a name.
                if (item.sub_type == "notice") {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    helper.getImageView(R.id.ivLeft).visibility = View.GONE
                    helper.getImageView(R.id.ivRight).visibility = View.GONE
                    helper.findView<LinearLayout>(R.id.message_item_name_layout).visibility = View.GONE
                    helper.getTextView(R.id.message_item_nickname)?.text = ""
                } else {
                    helper.findView<LinearLayout>(R.id.message_item_name_layout).visibility = View.VISIBLE
                    // When nickname differs from from_name, a remark is used only on outgoing rows
                    // (orientation 1), else nickname, else from_name. When they match, a non-empty
                    // remark wins on either side. Example: an incoming row with remark "A",
                    // nickname "B" and from_name "C" shows "B".
                    helper.getTextView(R.id.message_item_nickname)?.text =
                        if (item.nickname != item.from_name) {
                            (if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark)) item.from_name_remark else if (!TextUtils.isEmpty(
                                    item.nickname
                                )
                            ) {
                                item.nickname
                            } else {
                                item.from_name
                            })
                        } else {
                            (if (!TextUtils.isEmpty(item.from_name_remark)) item.from_name_remark else if (!TextUtils.isEmpty(
                                    item.nickname
                                )
                            ) {
                                item.nickname
                            } else {
                                item.from_name
                            })
                        }

                    // Incoming rows (orientation 0) load the avatar into the left image and all
                    // others into the right, with the default avatar shown while loading and on
                    // error.
                    com.bumptech.glide.Glide.with(applicationContext).load(item.avatar).apply(
                        com.bumptech.glide.request.RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    ).into(
                        if (item.orientation == 0)
                            helper.getImageView(R.id.ivLeft)
                        else
                            helper.getImageView(R.id.ivRight)
                    )
                    // The badge goes on the side matching the row's orientation, and the opposite
                    // badge is hidden.
                    if (adminUids.isNullOrEmpty()) {
                        helper.getView(R.id.message_item_name_icon).visibility = View.GONE
                    } else {
                        val viewId: Int = if (item.orientation == 1) {
                            R.id.message_item_name_icon_right
                        } else {
                            R.id.message_item_name_icon
                        }
                        val invisibleId: Int = if (item.orientation != 1) {
                            R.id.message_item_name_icon_right
                        } else {
                            R.id.message_item_name_icon
                        }
                        helper.findView<TextView>(viewId).visibility = View.VISIBLE
                        helper.findView<TextView>(invisibleId).visibility = View.GONE
                        helper.getTextView(viewId).text = try {
                            // Index 0 (manager_uid) gets the ecc149 background and first label,
                            // any other listed uid the 6cd9a3 one, and everyone else the 74b3ff
                            // default, which is also used if the lookup throws.
                            if (adminUids!![0] == item.from) {
                                helper.getTextView(viewId).setBackgroundResource(R.drawable.shape_r_4_round_ecc149)
                                "群主"
                            } else if (adminUids!!.contains(item.from)) {
                                helper.getTextView(viewId).setBackgroundResource(R.drawable.shape_r_4_round_6cd9a3)
                                "管理员"
                            } else {
                                helper.getTextView(viewId).setBackgroundResource(R.drawable.shape_r_4_round_74b3ff)
                                "普通"
                            }
                        } catch (e: Exception) {
                            helper.getTextView(viewId).setBackgroundResource(R.drawable.shape_r_4_round_74b3ff)
                            "普通"
                        }
                    }
                    // Incoming rows align left with the left avatar; all other orientations align
                    // right.
                    if (item.orientation == 0) {
                        helper.findView<LinearLayout>(R.id.message_item_name_layout).gravity = Gravity.START
                        layoutParams.gravity = Gravity.LEFT
                        helper.getImageView(R.id.ivLeft).visibility = View.VISIBLE
                        helper.getImageView(R.id.ivRight).visibility = View.GONE
                    } else {
                        helper.findView<LinearLayout>(R.id.message_item_name_layout).gravity = Gravity.END
                        helper.getImageView(R.id.ivLeft).visibility = View.GONE
                        helper.getImageView(R.id.ivRight).visibility = View.VISIBLE
                        layoutParams.gravity = Gravity.RIGHT
                    }
                }
                // Decides the name row's visibility for every row, notices included, replacing
                // what was set above: it shows only for group chat keys.
                if (chatKey != null && chatKey!!.contains("group"))
                    helper.findView<LinearLayout>(R.id.message_item_name_layout).visibility = View.VISIBLE
                else
                    helper.findView<LinearLayout>(R.id.message_item_name_layout).visibility = View.GONE
                // Only file, text, image, voice and video rows can be checked, and only while in
                // select mode.
                helper.getView(R.id.checkbox).visibility =
                    if ((item.content_type == "file" || item.content_type == "txt" || item.content_type == "img"
                                || item.content_type == "voice" || item.content_type == "video") && selectMode
                    )
                        View.VISIBLE
                    else
                        View.GONE
                // In select mode the overlay covers the row and takes taps for selection.
                helper.getView(R.id.viewLayer).visibility = if (selectMode) View.VISIBLE else View.GONE
                helper.getView(R.id.checkbox).isSelected = item.isChecked
                val contentLayout = helper.findView<FrameLayout>(R.id.message_item_content)
                // The content view is rebuilt on every bind, so child 0 of each holder always
                // belongs to the item bound last, which setLoadEnabled and onDataChanged rely on.
                contentLayout.removeAllViews()
                val view = if (item.sub_type == "notice") {
                    MsgNotify(this@SearchChatListActivity, item)
                } else when (item.content_type) {
                    "txt" -> {
                        MsgText(
                            this@SearchChatListActivity,
                            item,
                            adminBean = admin
                        )
                    }
                    "img" -> {
                        MsgPhoto(
                            this@SearchChatListActivity,
                            item,
                            false,
                            false,
                            null,
                            admin
                        )
                    }
                    "voice" -> {
                        MsgAudio(
                            this@SearchChatListActivity,
                            item,
                            audioPlayer,
                            admin = admin
                        )
                    }
                    "video" -> {
                        MsgVideo(
                            this@SearchChatListActivity,
                            item,
                            false,
                            admin,
                            null
                        )
                    }
                    "file" -> {
                        MsgFile(
                            this@SearchChatListActivity,
                            item,
                            admin = admin
                        )
                    }
                    "group_notice" -> {
                        MsgGroupNotice(this@SearchChatListActivity, item)
                    }
                    else -> {
                        // Unknown content types get an empty placeholder view.
                        View(this@SearchChatListActivity)
                    }
                }
                contentLayout.addView(view)
                helper.findView<ImageView>(R.id.ivLeft).setOnClickListener {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@SearchChatListActivity,
                        UserDetailsActivity::class.java,
                        arrayOf("uid" to item.from)
                    )
                }
                helper.findView<ImageView>(R.id.ivRight).setOnClickListener {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@SearchChatListActivity,
                        UserDetailsActivity::class.java,
                        arrayOf("uid" to item.from)
                    )
                }
                // Toggles a row's selection, capped by the stored "forward_msg_count" (default
                // 20). At the cap, checking another row shows the limit dialog, while unchecking
                // is always allowed. Example: with a cap of 20 and 20 checked, tapping an
                // unchecked row opens the dialog, and tapping a checked one drops the count to 19.
                helper.getView(R.id.viewLayer).setOnClickListener {
                    if (item.content_type == "file" || item.content_type == "txt" || item.content_type == "img"
                        || item.content_type == "voice" || item.content_type == "video") {
                        if (selectedCount >= PrefsUtils.getInt2(
                                applicationContext,
                                "forward_msg_count",
                                20
                            ) && !item.isChecked
                        ) {
                            val dialog = EmptySearchUserDialog(this@SearchChatListActivity)
                            dialog.setTexts(
                                "最多可选择${
                                    PrefsUtils.getInt2(
                                        applicationContext,
                                        "forward_msg_count",
                                        20
                                    )
                                }条信息",
                                "确认"
                            )
                            dialog.show()
                            return@setOnClickListener
                        }
                        item.isChecked = !item.isChecked
                        selectedCount = if (item.isChecked) selectedCount + 1 else selectedCount - 1
                        helper.getView(R.id.checkbox).isSelected = item.isChecked

                        val selectedMsgCount = findViewById<TextView>(R.id.tvSelectedCount)!!
                        // At zero the label is cleared and both buttons drop to alpha 0.2, which
                        // their click handlers treat as disabled.
                        val msg = if (selectedCount == 0) {
                            ""
                        } else {
                            if (isAtLeastN()) {
                                Html.fromHtml(
                                    String.format(
                                        resources.getString(R.string.string_selected_msg_count),
                                        selectedCount
                                    ), Html.FROM_HTML_MODE_LEGACY
                                )
                            } else {
                                Html.fromHtml(
                                    String.format(
                                        resources.getString(R.string.string_selected_msg_count),
                                        selectedCount
                                    )
                                )
                            }
                        }
                        selectedMsgCount.text = msg
                        if (selectedCount == 0) {
                            findViewById<ImageView>(R.id.ivDelete)!!.alpha = 0.2f
                            findViewById<TextView>(R.id.tvForward)!!.alpha = 0.2f
                        } else {
                            findViewById<ImageView>(R.id.ivDelete)!!.alpha = 1f
                            findViewById<TextView>(R.id.tvForward)!!.alpha = 1f
                        }
                    }
                }
                // Keeps each holder once, so the holder walks above visit every bound row a single
                // time.
                if (!holders.contains(helper))
                    holders.add(helper)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        if (chatKey != null && chatKey!!.contains("group")) {
            groupMode = true
            loadGroupInfo(0)
        }
    }
}
