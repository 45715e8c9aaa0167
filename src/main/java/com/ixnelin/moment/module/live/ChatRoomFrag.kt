/*
 * Shows a live match's chat room: a header with team names, logos and scores, a sideways-scrolling
 * notice, a reversed message list and an input for sending. bindMatch stores the room ids, fills
 * the header and calls loadMessages, which fetches history over HTTP into the shared messages list
 * that adapter renders with the newest entry at index 0. EventBus handlers on the main thread add
 * incoming messages, remove recalled, deleted or banned users' messages, and refresh moderation
 * rights after login. The server's banFlag and delFlag decide whether tapping a message opens the
 * ban/delete dialog. initData registers with EventBus and creates the adapter; onDestroy
 * unregisters and cancels the notice-scroll and banner coroutines.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.analyst.sendRoomMessage
import app.common.ui.AppConfig
import app.common.ui.BaseFragment
import i.f.a.decor.ChangeListener
import i.f.a.decor.SimpleTextWatcher
import app.event.ForbiddenUserEvent
import app.event.LoginSuccessEvent
import app.event.RoomEvent
import app.event.RoomInfoEvent
import app.event.SocketBeanEvent
import app.moment.login.checkLogin
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ChatRoomOperatorDialog
import app.ui.dialog.DeleteFriendsDialog
import app.util.ChatHelper
import app.util2.PrefsUtils
import app.util2.Utils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.RoomBean
import com.ixnelin.moment.entity.RoomDeleteMsgEvent
import com.ixnelin.moment.entity.live.ChatRoomData
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.EmojiSplitTextView
import com.ixnelin.moment.widget.EnterSendEditText

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ChatRoomFrag : BaseFragment(), ChangeListener {

    /** Fragment's own mView is package-private: this is the same root view, kept by BaseFragment. */
    private val mView: View? get() = rootView
    /**
     * Set only by bindMatch and null until then; it is put into every request URL and compared
     * with event room ids to drop events from other rooms.
     */
    private var roomId: String? = null

    /**
     * Mirrors the join-hint toggle stored under "roomChatJoinHint" plus the user's uid; while
     * true, onRoomEvent drops system messages, so no entrance banner appears.
     */
    private var joinHintOn = false //入场通知
    /**
     * banFlag and delFlag come from the server's is_ban and is_del; the value 1 lets a tap on
     * another user's message open the operator dialog, and the default 0 disables it.
     */
    private var banFlag = 0
    private var delFlag = 0
    /**
     * Sent with outgoing messages and ban requests; replaced on every bindMatch for a new room.
     */
    private var yxRoomId: String? = null
    /**
     * Cursor for pull-to-refresh paging: initialised from the first history load, replaced by
     * list_last_id after each older page, and cleared when the room changes.
     */
    private var lastId = ""
    /**
     * Created in initData; any notify call that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<RoomBean>
    /**
     * Ordered newest first: index 0 is the latest message and, because the layout is reversed, is
     * drawn at the bottom; every mutation is followed by a notify call on adapter.
     */
    private val messages by lazy { ArrayList<RoomBean>() }

    // 协程相关变量
    private var scrollJob: Job? = null
    /**
     * Timer that hides the entrance banner; each new system event cancels and replaces it, so only
     * the latest timer can hide the banner.
     */
    private var roomEventJob: Job? = null
    /**
     * Runs the notice marquee off the main thread; it is not tied to the view lifecycle and is
     * cancelled only in onDestroy, after which it cannot launch again.
     */
    private val scope = CoroutineScope(Dispatchers.IO)


    override fun getLayoutId(): Int = R.layout.frag_room_chat

    /**
     * Wires every listener of the input bar, list and refresh view; the local functions capture
     * the fragment and look views up through mView each time they run.
     */
    override fun initListener() {

        // Uses the input's window token, so the keyboard closes no matter which view holds focus;
        // called on each touch-down on the list.
        fun hideKeyboard() {
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val v = mView!!.findViewById<EnterSendEditText>(R.id.etContent)
            inputMethodManager.hideSoftInputFromWindow(v!!.windowToken, 0)
        }
        // Flips the toggle's selected state, copies it into joinHintOn and persists it under the
        // same per-user key initView reads, so the choice survives a restart for that uid; a toast
        // reports the new state.
        fun onJoinHintClick(v: View) {
            v.isSelected = !v.isSelected
            joinHintOn = v.isSelected
            PrefsUtils.putBoolean(
                activity,
                "roomChatJoinHint${App.uid}",
                v.isSelected
            )
            showToast(
                if (v.isSelected) "入场通知已关闭"
                else "入场通知已开启"
            )
        }
        // Clears the field before the request is sent, so the typed text is gone even when sending
        // fails; only a response code other than 200 shows the server's message.
        fun sendMessage() {
            val string = mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.text.toString()
            mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.setText("")
            requireActivity().sendRoomMessage(roomId, string, yxRoomId){ code, _, message ->
                if (code != 200) {
                    showToast(message)
                }
            }
        }

        // Gates run in order: night mode blocks with a toast, then the login check, then a true
        // result from Utils.isInputValid aborts before anything is sent.
        fun onSendClick(v: View) {
            if (AppConfig.isNightMode()) {
                showToast("聊天室暂未开放")
                return
            }
            if (!checkLogin(requireContext(),true)) return
            if (Utils.isInputValid(mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!, 0)) return
            sendMessage()
        }
        // 输入框支持回车发送
        fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Only the IME send action is handled; it returns true to consume the key even when
            // night mode or the login check blocks it, while whitespace-only text falls through to
            // false.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (AppConfig.isNightMode()) {
                    showToast("聊天室暂未开放")
                    return true
                }
                if (!checkLogin(requireContext(), true)) return true
                if (!TextUtils.isEmpty(
                        mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.text.toString().trim()
                    )
                ) {
                    sendMessage()
                    return true
                }
            }
            return false
        }
        // Hides the new-message tip and jumps to position 0, which is the newest message at the
        // bottom.
        fun onNewMsgTipClick(v: View) {
            mView!!.findViewById<TextView>(R.id.tvTipsSend)!!.visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.scrollToPosition(0)
        }
        mView!!.findViewById<ImageView>(R.id.tvJoinHint)!!.setOnClickListener(::onJoinHintClick)
        mView!!.findViewById<TextView>(R.id.sendAction)!!.setOnClickListener(::onSendClick)
        // 监听rv点击事件，点击列表收起输入法
        mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Returning false keeps the touch flowing to the rows, so scrolling and item clicks
            // still work while the keyboard is dismissed on touch-down.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard()
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
        // 输入框支持回车发送
        mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.setOnEditorActionListener(::onEditorAction)
        mView!!.findViewById<TextView>(R.id.tvTipsSend)!!.setOnClickListener(::onNewMsgTipClick)
        mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //滚动停止后判断是否出现“有新消息”
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the tip is hidden once position 0 or 1 is fully
                    // visible; for example, a user who scrolled up to row 10 and then back until
                    // row 1 is fully visible loses the tip.
                    val layoutManager =
                        mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.layoutManager as LinearLayoutManager
                    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (first <= 1) mView!!.findViewById<TextView>(R.id.tvTipsSend)!!.visibility = View.GONE
                }
            }
        })
        // 输入框文字改变时切换发送按钮
        mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            // The send button is shown only while the field holds at least one character; any
            // exception from the view lookup is ignored.
            override fun afterTextChanged(s: Editable?) {
                try {
                    mView!!.findViewById<TextView>(R.id.sendAction)!!.isVisible = s != null && s.isNotEmpty()
                } catch (e: Exception) {}
            }
        })
        // Pull-to-refresh pages in older history through loadMessages type 3; the refresh view
        // stays disabled until the first type 0 load succeeds.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)!!.setOnRefreshListener {
            loadMessages(3)
        }
    }

    override fun initView() {

        // A reversed vertical layout puts adapter position 0 at the bottom, which matches messages
        // being stored newest first.
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        manager.stackFromEnd = false
        manager.reverseLayout = true
        mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.layoutManager = manager
        // Restores the per-user join-hint choice saved by onJoinHintClick and reflects it on the
        // toggle.
        joinHintOn = PrefsUtils.getBoolean2(activity, "roomChatJoinHint${App.uid}", false)
        mView!!.findViewById<ImageView>(R.id.tvJoinHint)!!.isSelected = joinHintOn
        // When the per-user enter-to-send preference is on, the keyboard shows a Send action and
        // the input becomes single-line text, so Enter reaches onEditorAction instead of adding a
        // newline.
        if (PrefsUtils.getBoolean2(activity, "enterSendMsg${App.uid}",false)) {
            mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.imeOptions = EditorInfo.IME_ACTION_SEND
            mView!!.findViewById<EnterSendEditText>(R.id.etContent)!!.inputType = InputType.TYPE_CLASS_TEXT
        }
        // Pull-to-refresh starts disabled until the first page of history has loaded; its listener
        // loads older history (type 3).
        mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)!!.isEnabled = false
        // Gives the notice focus and a link movement method so links placed in it by setNotice can
        // be tapped.
        mView?.findViewById<TextView>(R.id.tvNotice)?.requestFocus()
        mView?.findViewById<TextView>(R.id.tvNotice)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber
        // registers twice, so this must run once per instance.
        EventBus.getDefault().register(this)
        // The adapter is backed directly by messages, so every list change elsewhere shows up once
        // the adapter is notified.
        adapter = object : BaseHeaderQuickAdapter<RoomBean>(activity, R.layout.item_room_chat, messages) {
            override fun convert(helper: SparseViewHolder, bean: RoomBean) {
                // System rows hide the role label and show the raw content in a fixed colour.
                if (bean.content_type == "system") {
                    helper.getView(R.id.tv_type).visibility = View.GONE
                    helper.getTextView(R.id.tv_content).text = bean.content
                    helper.getTextView(R.id.tv_content).setTextColor(Color.parseColor("#FFA800"))
                } else {
                    // Rows are recycled, so colour, text and visibility are reset here before a
                    // system row's settings could carry over.
                    helper.getTextView(R.id.tv_content)
                        .setTextColor(ContextCompat.getColor(requireContext(),
                            com.ixnelin.moment.R.color.color_text_4f5a70))
                    helper.getTextView(R.id.tv_content).text = ""
                    helper.getView(R.id.tv_type).visibility = View.VISIBLE
                    helper.getView(R.id.tv_content).visibility = View.VISIBLE
                    // Maps the perm code to a role label; any code not listed, including null,
                    // falls back to the regular label.
                    helper.getTextView(R.id.tv_type).text =
                        when (bean.perm) {
                            "3" -> "主播"
                            "2" -> "客服"
                            "1" -> "管理员"
                            "5" -> "推荐师"
                            "6" -> "老球迷"
                            "7" -> "助理"
                            else -> "普通"
                        }
                    // The badge background follows perm; for other codes the row counts as the
                    // current user's own when ext contains the exact text "uid":"<App.uid>", which
                    // picks a different background.
                    helper.getTextView(R.id.tv_type).setBackgroundResource(
                        when (bean.perm) {
                            "3" -> R.drawable.shape_round_r_3_purple
                            "2" -> R.drawable.shape_round_r_3_green
                            "1" -> R.drawable.shape_round_r_3_red
                            "7" -> R.drawable.shape_round_r_3_shallow_purple
                            else -> {
                                // This is a plain substring test on the raw JSON, so it matches
                                // only the compact form with no space after the colon.
                                if (bean.ext?.contains("\"uid\":\"${App.uid}\"") == true) R.drawable.shape_round_r_3_blue
                                else R.drawable.shape_round_r_3_yellow
                            }
                        }
                    )
                    val tvContent = helper.getTextView(R.id.tv_content) as EmojiSplitTextView
                    // Width available to the text: screen width minus 59dp; on a 1080px screen at
                    // density 3 that is 1080 − 177 = 903px.
                    val max = Utils.getScreenWidth(requireContext()) - Utils.dpToPx(
                        requireContext(), 59f
                    ).toInt()
                    // Newlines are stripped from the nickname and a full-width colon joins it to
                    // the content; nickname "Tom\n" with content "hi" gives "Tom：hi" and name
                    // "Tom", while a null nickname gives the prefix "null" but an empty name.
                    val targetName: String = (bean.nickname?.replace("\n", "") ?: "null") + "：" + bean.content
                    val nickName = bean.nickname?.replace("\n", "") ?: ""
                    // The name colour follows the same perm and own-uid rules as the badge above.
                    val nameColor = when (bean.perm) {
                        "3" -> Color.parseColor("#9F6EF6")
                        "2" -> Color.parseColor("#23A4FF")
                        "1" -> Color.parseColor("#F06577")
                        "7" -> Color.parseColor("#cfb6fa")
                        else -> if (bean.ext.contains("\"uid\":\"${App.uid}\"")) Color.parseColor("#1FCDC9")
                        else Color.parseColor("#FFA800")
                    }
                    tvContent.setWrappedText(max, targetName, nickName, nameColor)
                    // Set on every bind so the listener captures the bean currently shown in this
                    // recycled row.
                    helper.itemView.setOnClickListener {
                        // The dialog opens only for non-system rows when the user holds ban or
                        // delete rights and the target's perm is not 1, 2 or 3.
                        if (bean.content_type != "system" && ((banFlag == 1 || delFlag == 1) && bean.perm != "1" && bean.perm != "2" && bean.perm != "3")) {
                            val dialog = ChatRoomOperatorDialog(requireContext())
                            dialog.setOperator(bean.nickname, banFlag, delFlag)
                            dialog.setClickListener { v ->
                                when (v.id) {
                                    // Banning asks for confirmation first and then calls banUser;
                                    // deleting in the watch_tv branch runs immediately with no
                                    // confirmation.
                                    R.id.collect_tv -> {
                                        val confirmDialog = DeleteFriendsDialog(requireContext())
                                        confirmDialog.setTexts(
                                            "是否禁言：${bean.nickname}",
                                            getString(
                                                com.ixnelin.moment.R.string.string_confirm
                                            )
                                        )
                                        confirmDialog.setClickListener {
                                            banUser(bean)
                                        }
                                        confirmDialog.show()
                                    }

                                    R.id.watch_tv -> {
                                        deleteMessage(bean)
                                    }
                                }
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
        // If bindMatch ran before the view existed it stored roomId but skipped loading, so the
        // first history load happens here instead.
        val rvChat = mView!!.findViewById<RecyclerView>(R.id.rvChat)
        rvChat!!.adapter = adapter
        roomId?.let {
            if (it.isNotEmpty()) loadMessages(0)
        }
    }

    override fun onIndexSelect(position: Int) {
    }


    /**
     * Shows the notice as linkified HTML, falling back to a fixed rule text when ChatHelper
     * returns null, restarts the marquee, then after layout stops it if the text is narrower than
     * the screen.
     */
    private fun setNotice(text: String?) {
        val tvNotice = mView?.findViewById<TextView>(R.id.tvNotice)
        if (tvNotice != null) {
            val result = ChatHelper.linkifyHtml(requireContext(), text)
            tvNotice.text =
                result
                    ?: "传播任何广告诈骗、敏感词汇等信息的，封号处理。"
        }
        // Locks the same monitor as the @Synchronized startScrollLoop and continueScrollLoop, so
        // cancelling and restarting do not interleave with a loop step.
        synchronized(this) {
            scrollJob?.cancel()
            startScrollLoop()
        }

        // 使用OnGlobalLayoutListener，在文本布局完成后执行
        mView?.findViewById<TextView>(R.id.tvNotice)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 移除监听器，避免重复调用
                mView?.findViewById<TextView>(R.id.tvNotice)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                // 此时文本布局已完成，可以获取宽度
                val textViewWidth = mView?.findViewById<TextView>(R.id.tvNotice)?.width ?: 0
                // The marquee is needed only when the notice is at least as wide as the screen in
                // pixels.
                val screenWidth = resources.displayMetrics.widthPixels

                // 文本不超过屏幕宽度时无需滚动
                if (textViewWidth < screenWidth) {
                    // Only cancels; the notice keeps whatever scroll offset it already had.
                    synchronized(this@ChatRoomFrag) { scrollJob?.cancel() }
                }
            }
        })
    }

    /**
     * 删除 别人 的消息
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun deleteMessage(roomBean: RoomBean) {
        // Posts the room id, message mid and sender uid; the parsed BaseResData is handled in
        // onFailure, where code 200 removes this bean from the list (List.remove matches by
        // equals) and any other code shows the server message.
        OkClientHelper.post(
            requireActivity(), "room/message/del",
            FormBody.Builder()
                .add("room_id",roomId.toString())
                .add("mid",roomBean.mid)
                .add("from_uid",roomBean.uid)
                .build(),
            BaseResData::class.java, object : ResultCallback{
                // This callback only shows DataConverter's text for the response and leaves the
                // list unchanged.
                override fun onSuccess(data: Any) {
                    showToast(DataConverter.toText(data))
                }

                override fun onFailure(data: Any) {
                    data as BaseResData
                    if (data.code == 200) {
                        messages.remove(roomBean)
                        adapter.notifyDataSetChanged()
                    }else{
                        showToast(data.msg)
                    }
                }
            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun removeMessagesByUid(uid: String) {
        // The early return leaves the whole function because runCatching is inline; any exception
        // during removal or notify is swallowed.
        runCatching {
            if (messages.isEmpty()) return
            // Removes every message from that sender, not just the one tapped.
            messages.removeAll { it.uid == uid }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Needs ext to be a JSON object with string fields "uid" and "platform"; a null or empty ext
     * returns quietly, but malformed JSON or a missing key throws JSONException before any
     * request.
     */
    private fun banUser(roomBean: RoomBean) {
        val data = roomBean.ext ?: return
        if (data.isEmpty()) return
        val jsonObject = JSONObject(roomBean.ext)

        // ban_uid is the message's uid while acc_uid and acc_platform come from ext; a null
        // yxRoomId or roomId is sent as the text "null".
        OkClientHelper.post(
            requireActivity(), "room/ban_user",
            FormBody.Builder()
                .add("ban_uid",roomBean.uid)
                .add("acc_uid",jsonObject.getString("uid"))
                .add("acc_platform",jsonObject.getString("platform"))
                .add("yx_room_id",yxRoomId.toString())
                .add("room_id",roomId.toString())
                .build(),
            BaseResData::class.java, object : ResultCallback{
                override fun onSuccess(data: Any) {
                    showToast(DataConverter.toText(data))
                }

                override fun onFailure(data: Any) {
                    data as BaseResData
                    // On code 200 all of the banned user's messages are removed locally; the
                    // server message is shown either way.
                    if (data.code == 200) {
                        removeMessagesByUid(roomBean.uid)
                    }
                    showToast(data.msg)
                }
            })
    }

    /**
     * Since messages is newest first, this returns the mid of the newest "txt" message, or an
     * empty string; for example [system, txt mid 42, txt mid 41] gives "42".
     */
    fun getLastTextMid(): String {
        return if (messages.isEmpty()) {
            ""
        }
        else {
            messages.firstOrNull { it.content_type == "txt" }?.mid ?: ""
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun removeMessagesByExt(uid: String) {
        if (messages.isEmpty()) return
        // Matches ext text containing :"<uid>", so the uid must be a quoted value followed by a
        // comma; the same uid in the last field before the closing brace is not matched.
        messages.removeAll { it.ext.contains(":\"$uid\",") }
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadMessages(type: Int) {
        // Type 0 replaces the list with the latest page, 1 adds newer messages, 2 only refreshes
        // rights, and 3 appends older history; every type skips in night mode, and other values do
        // nothing.
        when (type) {
            // 初始化消息历史列表
            0 -> {
                if (AppConfig.isNightMode()) return
                OkClientHelper.get(
                    activity, "room/message/history?room_id=${roomId}",
                    ChatRoomData::class.java, object : ResultCallback {
                        override fun onSuccess(data: Any) {
                        }

                        override fun onFailure(data: Any) {
                            // The parsed ChatRoomData arrives in onFailure and is acted on only
                            // for code 200; onSuccess does nothing for this type.
                            data as ChatRoomData
                            if (data.code == 200) {
                                banFlag = data.data.is_ban
                                delFlag = data.data.is_del
                                val list = data.data
                                list?.let {
                                    messages.clear()
                                    // Reversed so the server's first element ends up last, which
                                    // is the highest index and so drawn at the top of the reversed
                                    // list.
                                    messages.addAll(it.data.reversed())
                                    adapter.notifyDataSetChanged()

                                    // The jump to the newest message is delayed 200ms to let the
                                    // adapter lay out the new rows first.
                                    mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.postDelayed(
                                        {
                                            mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.scrollToPosition(0)
                                        }, 200
                                    )
                                    // lastId takes the mid of the server's first element, the item
                                    // now at the top of the screen, so type 3 pages continue above
                                    // it.
                                    if (it.data.isNotEmpty()) lastId = list.data[0].mid
                                    // Pull-to-refresh is enabled only after a successful first
                                    // page, so type 3 never runs with an unset cursor for this
                                    // room.
                                    mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)!!.isEnabled = true
                                }
                            }
                        }
                    }
                )
            }
            // 加载更多消息
            1 -> {
                if (AppConfig.isNightMode()) return
                // Uses the newest text message as the cursor; with an empty list both branches
                // yield an empty mid.
                val mid = if (messages.size == 0) "" else getLastTextMid()
                OkClientHelper.get(
                    activity, "room/message/history?room_id=${roomId}&mid=$mid",
                    ChatRoomData::class.java, object : ResultCallback {
                        override fun onSuccess(data: Any) {
                        }

                        override fun onFailure(data: Any) {
                            data as ChatRoomData
                            if (data.code == 200) {
                                val list = data.data
                                list?.let {
                                    // Inserted at index 0 in reversed order, so the new batch
                                    // lands at the bottom in the same newest-first order, and the
                                    // view jumps there.
                                    messages.addAll(0, it.data.reversed())
                                    adapter.notifyDataSetChanged()
                                    mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.scrollToPosition(0)
                                }
                            }
                        }
                    }
                )
            }
            // 登录刷新消息
            2 -> {
                if (AppConfig.isNightMode()) return
                OkClientHelper.get(
                    activity, "room/message/history?room_id=${roomId}",
                    ChatRoomData::class.java, object : ResultCallback {
                        override fun onSuccess(data: Any) {
                        }

                        override fun onFailure(data: Any) {
                            data as ChatRoomData
                            if (data.code == 200) {
                                // After login only the moderation rights change; the visible
                                // messages are left untouched.
                                banFlag = data.data.is_ban
                                delFlag = data.data.is_del
                            }
                        }
                    }
                )
            }
            // 刷新加载历史消息
            3 -> {
                if (AppConfig.isNightMode()) return
                // Fetches up to 50 older messages before lastId.
                OkClientHelper.get(
                    activity, "room/message/history_list?room_id=${roomId}&last_id=${lastId}&limit=50",
                    ChatRoomData::class.java, object : ResultCallback {
                        override fun onSuccess(data: Any) {
                            // Only stops the spinner; the response itself is handled in onFailure
                            // below.
                            mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)!!.isRefreshing = false
                        }

                        override fun onFailure(data: Any) {
                            data as ChatRoomData
                            if (data.code == 200) {
                                banFlag = data.data.is_ban
                                delFlag = data.data.is_del

                                val list = data.data
                                list?.let {
                                    // Appended at the end of messages, so older history appears
                                    // above what is already shown; list_last_id becomes the cursor
                                    // for the next pull.
                                    messages.addAll(it.list.reversed())
                                    adapter.notifyDataSetChanged()
                                    lastId = it.list_last_id
                                }
                            }
                            // The spinner stops whatever the response code, so a failed page does
                            // not leave the refresh view spinning.
                            mView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)!!.isRefreshing = false
                        }
                    }
                )
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun bindMatch(
        roomId: String?,
        uid: String,
        groupId: String?,
        yx_room_id: String?,
        data: LiveDetailsData.LiveDetailsBean?) {
        // Rebinding the same room returns at once, so neither the header nor the history is
        // refreshed; a new room resets the paging cursor.
        if (this.roomId == roomId) return
        this.roomId = roomId
        yxRoomId = yx_room_id
        lastId = ""
        runCatching {
            // Without a view only the ids are kept; initData performs the first load later.
            if (mView == null) return@runCatching
            mView?.findViewById<TextView>(R.id.tvTipsSend)?.visibility = View.GONE
            // setNotice also restarts the notice marquee for the new room.
            setNotice(data?.room_notice_new)
            //详情
            mView?.findViewById<TextView>(R.id.tv_home_name)?.text = data?.home_name_zh ?: data?.home_team_zh
            mView?.findViewById<TextView>(R.id.tv_away_name)?.text =
                data?.away_name_zh ?: data?.away_team_zh
            mView?.findViewById<TextView>(R.id.tv_user_name)?.text = data?.nickname

            // The header is hidden only when is_live is 0 and url is null; nothing in this class
            // shows it again.
            if (data?.is_live == 0 && data.url == null) {
                mView?.findViewById<ConstraintLayout>(R.id.header)?.visibility = View.GONE
            }

            // The avatar is loaded with a circle crop; the two logo requests below show a
            // sport-specific error image chosen by type.
            Glide.with(requireContext())
                .load(data?.face)
                .transform(CircleCrop())
                .into(mView!!.findViewById<ImageView>(R.id.iv_avatar)!!)

            // 按比赛类型设置队徽占位图
            Glide.with(requireContext())
                .load(data?.home_logo)
                .apply(RequestOptions().error(
                    when (data?.type) {
                        "1" -> R.mipmap.icon_no_img_football
                        "2" -> R.mipmap.icon_no_img_basketball
                        else -> R.mipmap.icon_default_other_league
                    }
                ))
                .into(mView!!.findViewById<CustomRoundImageView>(R.id.iv_home_logo)!!)
            Glide.with(requireContext())
                .load(data?.away_logo)
                .apply(RequestOptions().error(
                    when (data?.type) {
                        "1" -> R.mipmap.icon_no_img_football
                        "2" -> R.mipmap.icon_no_img_basketball
                        else -> R.mipmap.icon_default_other_league
                    }
                ))
                .into(mView!!.findViewById<CustomRoundImageView>(R.id.iv_away_logo)!!)
            // True for types 1, 2, 8, 9, 10 and 11 and false for a null type; the score views'
            // selected state keeps this flag so updateScores can read it back later.
            val isFootball = data?.type.let {
                it == "1" || it == "2" || it == "8" || it == "9" || it == "10" || it == "11"
            }
            mView?.findViewById<TextView>(R.id.tv_scoreH)?.isSelected = isFootball
            mView?.findViewById<TextView>(R.id.tv_scoreA)?.isSelected = isFootball
            // A null data makes this comparison true too; scores are made visible only when the
            // selected flag is set, otherwise the layout's visibility stays.
            if (data?.state != 0) {
                if (mView?.findViewById<TextView>(R.id.tv_scoreH)?.isSelected == true) {
                    mView?.findViewById<TextView>(R.id.tv_scoreH)?.visibility = View.VISIBLE
                    mView?.findViewById<TextView>(R.id.tv_scoreA)?.visibility = View.VISIBLE
                }
            }
            // A missing score is shown as 0.
            mView?.findViewById<TextView>(R.id.tv_scoreH)?.text = "${data?.home_score ?: 0}"
            mView?.findViewById<TextView>(R.id.tv_scoreA)?.text = "${data?.away_score ?: 0}"

            //热力指数
            mView?.findViewById<TextView>(R.id.tv_hot)?.text = Utils.abbreviateCount(data?.viewer ?: "")
            // Runs inside runCatching, so an exception anywhere in the header binding above
            // silently skips the history load.
            loadMessages(0)
        }
    }

    /**
     * Returns a Result and swallows exceptions; visibility follows the selected flag set in
     * bindMatch, and a null score leaves that side's text unchanged.
     */
    fun updateScores(h: Int?, a: Int?) = runCatching {
        if (mView?.findViewById<TextView>(R.id.tv_scoreH)?.isSelected == true) {
            mView?.findViewById<TextView>(R.id.tv_scoreH)?.visibility = View.VISIBLE
            mView?.findViewById<TextView>(R.id.tv_scoreA)?.visibility = View.VISIBLE
        }
        if (h != null) mView?.findViewById<TextView>(R.id.tv_scoreH)?.text = "$h"
        if (a != null) mView?.findViewById<TextView>(R.id.tv_scoreA)?.text = "$a"
    }

    /**
     * After 50ms scrolls to the newest message and hides the join-hint toggle while hidden is
     * true; the hidden flag is also what scrollToLatest receives as isScroll.
     */
    override fun onStateChanged(hidden: Boolean, type: Int) {
        try {
            mView?.let {

                mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.postDelayed({
                    scrollToLatest(hidden)
                }, 50)

                mView!!.findViewById<ImageView>(R.id.tvJoinHint)!!.visibility =
                    if (hidden) View.GONE else View.VISIBLE
            }
        } catch (e: Exception) {}
    }

    /**
     * Always jumps to position 0, the newest message, but hides the new-message tip only when
     * isScroll is true and the fragment is resumed.
     */
    private fun scrollToLatest(isScroll: Boolean = true) {
        mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.scrollToPosition(0)
        if (isScroll && isResumed) {
            mView!!.findViewById<TextView>(R.id.tvTipsSend)!!.visibility = View.GONE
        }
    }

    @Synchronized
    fun startScrollLoop() {
        // Each step waits about 20ms, scrolls the notice 2px on the main thread and then reads the
        // offsets; with text 3000px wide on a 1080px screen the end is reached at scrollX ≥ 1920,
        // after roughly 960 steps.
        scrollJob = scope.launch {
            delay(20)
            launch(Dispatchers.Main) {
                mView?.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.scrollBy(2, 0)
            }

            val currentScrollX = mView?.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.scrollX ?: 0
            val textViewWidth = mView?.findViewById<TextView>(R.id.tvNotice)?.width ?: 0
            val screenWidth = resources.displayMetrics.widthPixels

            // At the end, non-empty text waits 2 seconds, resets to the start and continues; empty
            // text or a notice that has not reached its end continues at once.
            if (currentScrollX >= textViewWidth - screenWidth) {
                // 循环滚动
                if (mView?.findViewById<TextView>(R.id.tvNotice)?.text?.isNotEmpty() == true) {
                    launch(Dispatchers.IO) {
                        delay(2000)
                        launch(Dispatchers.Main) {
                            // 2秒后滚动到开始位置
                            mView?.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.scrollTo(0, 0)
                        }
                        // Called with the inner coroutine's scope, so the next step starts only
                        // after the 2-second pause and only if that coroutine is still active.
                        continueScrollLoop(this)
                    }
                } else {
                    continueScrollLoop(this)
                }
            } else {
                continueScrollLoop(this)
            }
        }
    }

    @Synchronized
    private fun continueScrollLoop(step: CoroutineScope) {
        // Each step launches a fresh coroutine in scope and stores it in scrollJob, so scrollJob
        // always refers to the latest step.
        if (step.isActive) startScrollLoop()
    }


    /** 撤回消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun deleteMsgEvent(msgEvent: SocketBeanEvent) {
        // A recall event removes the messages whose ext holds the event's uid, following
        // removeMessagesByExt's :"<uid>", pattern; a null uid does nothing and any exception is
        // ignored.
        try {
            msgEvent.bean.uid?.let { removeMessagesByExt(it) }
        } catch (e: Exception) {}
    }

    /** 删除消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun deleteRoomEvent(msgEvent: RoomDeleteMsgEvent) {
        // Removes each message whose mid is contained in the event's mid value.
        if (messages.isEmpty()) return
        messages.removeAll { msgEvent.bean.mid.contains(it.mid) }
        adapter.notifyDataSetChanged()
    }

    /** 禁言 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onForbiddenEvent(forbidden: ForbiddenUserEvent) {
        try {
            if (messages.isEmpty()) return
            // Type 1 applies only when the event names this room, type 2 applies to any room and
            // other types are ignored; the matching user's messages are then all removed.
            if (forbidden.type == 1) {
                if (forbidden.roomId != roomId) return
            } else if (forbidden.type != 2) return
            messages.removeAll { it.uid == forbidden.uid }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {}
    }

    /** 登录成功 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(bean: LoginSuccessEvent) {
        // Only a successful login refreshes rights, through type 2; a logout leaves the current
        // flags in place.
        if (bean.isLogin) loadMessages(2)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: RoomInfoEvent) {
        // Events are dropped in night mode or when they belong to another room, and system events
        // are dropped as well while the join hint is switched on.
        if (AppConfig.isNightMode()) return
        if (event.room.room_id != roomId) return
        if (joinHintOn) {
            if (event.room.content_type == "system") return
        }
        if (event.room.content_type == "system") {
            val notice = event.room.content
            // Text ending with the phrase for joining the chat room is cut before its first
            // occurrence and the welcome word is replaced by a space; for example "欢迎Tom加入聊天室"
            // becomes "欢迎Tom" and then " Tom", which is formatted into the string resource and
            // rendered as HTML.
            val message = if (notice.endsWith("加入聊天室")) {
                notice.substring(0, notice.indexOf("加入聊天室"))
            } else {
                event.room.content
            }
            mView?.findViewById<TextView>(R.id.tvRoomEnter)?.let {
                val txt = getString(R.string.string_room_notice)
                val noticeText = String.format(txt, message.replace("欢迎", " "))
                it.text = Html.fromHtml(noticeText)
            }
            // The slide-in animation runs only when the banner was hidden, so back-to-back
            // arrivals just swap the text.
            if (mView?.findViewById<TextView>(R.id.tvRoomEnter)?.visibility != View.VISIBLE) {
                mView?.findViewById<TextView>(R.id.tvRoomEnter)?.visibility = View.VISIBLE
                mView?.findViewById<TextView>(R.id.tvRoomEnter)?.animation =
                    AnimationUtils.makeInChildBottomAnimation(requireContext())
            }

            // 取消之前的消失任务
            roomEventJob?.cancel()
            // 3秒后隐藏入场提示
            roomEventJob = lifecycleScope.launch(Dispatchers.IO) {
                // The banner hides 3 seconds after the latest system event, because each event
                // cancels the previous timer.
                delay(3000)
                launch(Dispatchers.Main) {
                    mView?.findViewById<TextView>(R.id.tvRoomEnter)?.visibility = View.GONE
                }
            }
        } else { //添加聊天消息
            // A chat message goes to index 0, the bottom of the list; if the newest row is not the
            // first visible one and there are at least 3 messages, it is inserted quietly and the
            // tip appears, otherwise the list refreshes and jumps to the bottom.
            messages.add(0, event.room)
            val layoutManager =
                mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.layoutManager as LinearLayoutManager
            val posInto = layoutManager.findFirstVisibleItemPosition()
            if (posInto != 0 && messages.size >= 3) {
                adapter.notifyItemInserted(0)
                mView!!.findViewById<TextView>(R.id.tvTipsSend)!!.visibility = View.VISIBLE
            } else {
                adapter.notifyDataSetChanged()
                mView!!.findViewById<RecyclerView>(R.id.rvChat)!!.scrollToPosition(0)
            }
        }
    }


    /**
     * scope is cancelled for good here, so startScrollLoop cannot run again on this instance;
     * EventBus is unregistered after super.onDestroy.
     */
    override fun onDestroy() {
        // 取消协程
        scrollJob?.cancel()
        scope.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // 取消消失任务
        roomEventJob?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInit(event: RoomEvent) {
        // A RoomEvent for the current room fetches messages after the newest text message through
        // type 1.
        if (event.roomId == roomId) {
            loadMessages(1)
        }
    }

}
