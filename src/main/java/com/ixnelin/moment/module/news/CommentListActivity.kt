/*
 * Shows the comments for one item, whose id comes from the "id" intent extra. Top-level comments
 * go in a main list, and the replies of one parent at a time show in a nested list. initView
 * builds both adapters and asks the presenter for the comments. The presenter answers through the
 * MomentCallback overrides, which fill _list, attach replies to their parents and notify the
 * adapters. Sending is wired in initListener: a reply is posted when replyTarget is set, otherwise
 * a top-level comment. The new entry is then inserted locally and the total is bumped.
 * expandedComment, each bean's expand flag and the shared replayList together decide which parent
 * shows its replies.
 */
package com.ixnelin.moment.module.news

import android.annotation.SuppressLint
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.NameEvent
import app.consult.presenter.ConsultPresenter
import app.consult.view.MomentCallback
import app.moment.login.checkLogin
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.JsonPrefs
import app.util2.RomUtils
import app.util2.TimeUtils
import app.util2.utils
import i.f.a.decor.keyboard.KeyboardWatcher
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.MemberUser
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.formatCount
import com.bumptech.glide.request.RequestOptions
import okhttp3.FormBody

class CommentListActivity : BaseEmptyActivity(), MomentCallback {
    /**
     * Created in initView and given a listener in initListener, so initView must run first or the
     * lateinit access throws.
     */
    private lateinit var manager: KeyboardWatcher

    /**
     * Holds only top-level comments (pid "0"); replies hang off each one's childList. It backs the
     * main adapter, so every change is followed by a notify call.
     */
    private val _list: MutableList<CommentBean> by lazy {
        ArrayList()
    }
    private lateinit var adapter: BaseHeaderQuickAdapter<CommentBean>
    /**
     * Holds the replies of the currently expanded parent only. It is shared by every nested
     * RecyclerView through replayAdapter, so at most one parent can show its replies at a time.
     */
    private val replayList: MutableList<CommentBean> by lazy {
        ArrayList()
    }
    private lateinit var replayAdapter: BaseHeaderQuickAdapter<CommentBean>

    /**
     * Sent as list_id with every post and carried by the NameEvent posted in updateCommentCount.
     */
    private var listId: String? = null
    /**
     * Compared with each comment's member_id to show the author badge.
     */
    private var memberId: String? = null

    private val _presenter: ConsultPresenter by lazy {
        ConsultPresenter(this, this)
    }

    // 当前展开的父评论
    private var expandedComment: CommentBean? = null

    /**
     * Read once from the "userCache" JSON pref on the first local insert, then reused as the
     * author of every comment or reply added from this screen.
     */
    private var cachedUser: ExtUserBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_video_comment_list
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        manager = KeyboardWatcher(window.decorView)

        listId = intent.getStringExtra("id")
        memberId = intent.getStringExtra("memberId")

        // The tag keeps the total as a string so updateCommentCount can increment it; a missing
        // extra shows and stores "0".
        val comments = intent.getStringExtra("comments")
        findViewById<TextView>(R.id.tvTotal)!!.apply {
            tag = comments ?: "0"
            text = "全部评论（${comments ?: "0"}）"
        }

        adapter = object : BaseHeaderQuickAdapter<CommentBean>(
            this,
            R.layout.item_comment,
            _list
        ) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(helper: SparseViewHolder, item: CommentBean) {
                com.bumptech.glide.Glide.with(this@CommentListActivity).load(item.memberid?.face)
                    .apply(RequestOptions().error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar))
                    .apply(RequestOptions().error(R.mipmap.icon_default_avatar))
                    .into(helper.getImageView(R.id.ivAvatar))
                // The like icon is selected only when the attached LikeBean's likes flag is "1".
                helper.getView(R.id.linearCommentZan).isSelected = item.likes?.likes == "1"
                helper.getView(R.id.tvAuthor)
                    .setVisibility(if (item.member_id == memberId) View.VISIBLE else View.GONE)
                // The expander row appears only for comments with at least one reply.
                helper.getView(R.id.constraintContent)
                    .setVisibility(if (item.comments > 0) View.VISIBLE else View.GONE)

                helper.getTextView(R.id.tvComment).text = item.content
                helper.getTextView(R.id.tvName).text = item.memberid?.username
                // created_at is read as whole seconds: a numeric string such as "1234" passes
                // 1234, while null or unparsable text falls back to 0.
                helper.getTextView(R.id.tvCommentTime).text = TimeUtils.formatRelativeTime(
                    try {
                        item.created_at?.toInt() ?: 0
                    } catch (_: Exception) {
                        0
                    }
                )
                // is_like holds the like count as text and is formatted for display; applyLike
                // keeps it up to date.
                helper.getTextView(R.id.tvCommentZanCount).text = item.is_like?.let(::formatCount)

                // A row renders expanded either because onCommentsLoadedFor set its expand flag or
                // because it is the remembered expandedComment being rebound after scrolling.
                // Binding it records it as expandedComment.
                if (item.expand || expandedComment == item) {
                    helper.getView(R.id.recyclerViewPid).visibility = View.VISIBLE
                    expandedComment = item

                    // The shared list may still hold another parent's replies, so it is emptied
                    // before this row's replies are copied in.
                    if (replayList.isNotEmpty()) {
                        replayList.clear()
                        replayAdapter.notifyDataSetChanged()
                    }
                    // Setting the adapter on the nested list makes it read the refilled
                    // replayList. Each bind installs a fresh LinearLayoutManager.
                    item.childList?.let {
                        replayList.addAll(it)
                        (helper.getView(R.id.recyclerViewPid) as RecyclerView).apply {
                            layoutManager = LinearLayoutManager(this@CommentListActivity)
                            adapter = replayAdapter
                        }

                        helper.getView(R.id.ivExpandComment).rotation = 180f
                        helper.getTextView(R.id.tvExpandComment).text = "收起${item.comments}条评论"
                    }
                } else {
                    helper.getView(R.id.ivExpandComment).rotation = 0f
                    helper.getTextView(R.id.tvExpandComment).text = "展开${item.comments}条评论"
                    helper.getView(R.id.recyclerViewPid).visibility = View.GONE
                }

                // Focuses the shared input and opens the keyboard. Storing replyTarget makes the
                // next send post a reply to this comment instead of a new top-level comment.
                helper.getTextView(R.id.tvReplay).setOnClickListener {
                    findViewById<EditText>(R.id.etCommentInput)!!.apply {
                        requestFocus()

                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(findViewById(R.id.etCommentInput), 0)
                    }

                    replyTarget = item
                }

                // Liking requires login; the result returns through onCommentLikeChanged, which
                // updates the count and icon.
                helper.getView(R.id.linearCommentZan).setOnClickListener {
                    if (this@CommentListActivity.checkLogin()) {
                        _presenter.likeComment(item.id)
                    }
                }

                // With no replies cached, they are fetched once. loading = 1 blocks repeat
                // requests until onCommentsLoadedFor or onError resets it to 0.
                helper.getView(R.id.constraintContent).setOnClickListener {
                    if (item.childList.isNullOrEmpty()) {
                        if (item.loading == 0) {
                            _presenter.loadCommentsFor(item.id)
                            item.loading = 1
                        } else {
                            showToast("加载中...")
                        }
                    } else {
                        // The expand flags are cleared so that from here on only expandedComment
                        // decides which row binds as expanded.
                        clearExpandFlags()
                        if (helper.getView(R.id.recyclerViewPid).visibility != View.VISIBLE) {
                            // 收起上一个展开项
                            expandedComment?.let { last ->
                                if (last != item) {
                                    // The old row is only rebound on the next layout pass, after
                                    // expandedComment has been set to item below. Its expand flag
                                    // is already false, so it binds collapsed.
                                    this@CommentListActivity.adapter.notifyItemChanged(_list.indexOf(last))
                                }
                            }
                            helper.getView(R.id.recyclerViewPid).visibility = View.VISIBLE
                            expandedComment = item
                            val recyclerView = helper.getView(R.id.recyclerViewPid) as RecyclerView
                            replayList.clear()
                            item.childList?.let { replayList.addAll(it) }
                            recyclerView.apply {
                                layoutManager = LinearLayoutManager(this@CommentListActivity)
                                adapter = replayAdapter
                            }
                            replayAdapter.notifyDataSetChanged()
                            helper.getView(R.id.ivExpandComment).rotation = 180f
                            helper.getTextView(R.id.tvExpandComment).text = "收起${item.comments}条评论"
                        } else {
                            // Collapsing empties the shared list, detaches the nested adapter and
                            // forgets expandedComment, so later binds of this row render
                            // collapsed.
                            replayList.clear()
                            helper.getView(R.id.recyclerViewPid).visibility = View.GONE
                            (helper.getView(R.id.recyclerViewPid) as RecyclerView).adapter = null
                            helper.getView(R.id.ivExpandComment).rotation = 0f
                            helper.getTextView(R.id.tvExpandComment).text = "展开${item.comments}条评论"
                            expandedComment = null
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        // Reuses the comment row layout for replies, but hides the expander and makes the reply
        // button invisible, so replies stay one level deep.
        replayAdapter = object : BaseHeaderQuickAdapter<CommentBean>(
            this,
            R.layout.item_comment,
            replayList
        ) {
            override fun convert(helper: SparseViewHolder, item: CommentBean) {
                com.bumptech.glide.Glide.with(this@CommentListActivity).load(item.memberid?.face)
                    .apply(RequestOptions().error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar))
                    .into(helper.getImageView(R.id.ivAvatar))

                helper.getView(R.id.linearCommentZan).isSelected = item.likes?.likes == "1"
                helper.getView(R.id.tvAuthor)
                    .setVisibility(if (item.member_id == memberId) View.VISIBLE else View.GONE)
                helper.getView(R.id.constraintContent).visibility = View.GONE

                helper.getTextView(R.id.tvComment).text = item.content
                helper.getTextView(R.id.tvName).text = item.memberid?.username
                helper.getTextView(R.id.tvCommentTime).text = TimeUtils.formatRelativeTime(
                    try {
                        item.created_at?.toInt() ?: 0
                    } catch (_: Exception) {
                        0
                    }
                )
                helper.getTextView(R.id.tvCommentZanCount).text = item.is_like?.let(::formatCount)
                // INVISIBLE rather than GONE keeps the button's space, so reply rows stay aligned
                // with parent rows.
                helper.getTextView(R.id.tvReplay).visibility =
                    View.INVISIBLE
                helper.getView(R.id.linearCommentZan).setOnClickListener {
                    if (this@CommentListActivity.checkLogin()) {
                        _presenter.likeComment(item.id)
                    }
                }
            }
        }

        // The result arrives in onCommentsLoaded, or in onError on failure.
        _presenter.loadComments(listId)
    }

    override fun initListener() {
        val activity = this
        // 退出评论页面
        findViewById<ConstraintLayout>(R.id.rootView)!!.setOnClickListener {
            activity.finish()
        }

        findViewById<TextView>(R.id.tvSend)!!.setOnClickListener {
            // Blank or whitespace-only input is rejected before any login check or request.
            if (findViewById<EditText>(R.id.etCommentInput)!!.text.toString().trim().isEmpty()) {
                showToast("请输入您的观点")
                return@setOnClickListener
            }
            if (checkLogin(true)) {
                // A reply also sends the parent's id as "id"; a top-level comment sends only
                // list_id, member_id and content.
                if (replyTarget != null) {
                    _presenter.pushReply(
                        FormBody.Builder()
                            .add("list_id", listId.toString())
                            .add("member_id", App.uid ?: "")
                            .add(
                                "content",
                                activity.findViewById<EditText>(R.id.etCommentInput)!!.text.toString()
                                    .trim()
                            )
                            .add("id", replyTarget?.id.toString())
                            .build()
                    )
                } else {
                    _presenter.pushComment(
                        FormBody.Builder()
                            .add("list_id", listId.toString())
                            .add("member_id", App.uid ?: "")
                            .add(
                                "content",
                                activity.findViewById<EditText>(R.id.etCommentInput)!!.text.toString()
                                    .trim()
                            )
                            .build()
                    )
                }

                // The keyboard is hidden and the input cleared as soon as the request is issued,
                // without waiting for the result.
                val imm =
                    activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    activity.findViewById<EditText>(R.id.etCommentInput)!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                activity.findViewById<EditText>(R.id.etCommentInput)!!.setText("")
            }
        }

        manager.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int, isFull: Boolean) {
                // The spacer under the input gets the keyboard height minus the status bar, and
                // minus the navigation bar unless it is skipped. Example: keyboard 900, navigation
                // 120, status 60 gives 720. On Oppo, Vivo, Meizu or Huawei in full-screen mode the
                // navigation bar is not subtracted, giving 840. On Xiaomi with gesture navigation
                // on, navHeight is 0, which also gives 840.
                val navigationBarHeight = utils.getNavigationBarHeight(activity)
                val statusBarHeight = utils.getStatusBarHeight(activity)

                // 开启全面屏手势时不计导航栏高度
                val navHeight = if (RomUtils.isXiaomiRom() && Settings.Global.getInt(
                        activity.contentResolver,
                        "force_fsg_nav_bar",
                        0
                    ) != 0
                ) 0 else navigationBarHeight

                // 这些机型全屏时键盘高度已不含导航栏
                val height = keyboardHeight - (if ((RomUtils.isOppoRom() || RomUtils.isVivoRom() ||
                            RomUtils.isMeizuRom() || RomUtils.isHuaweiRom()) && isFull
                ) 0 else navHeight) - statusBarHeight
                activity.findViewById<View>(R.id.bottomKeyBoard)!!.getLayoutParams()
                    .height = height

                // While typing, the avatar is hidden, the input stretches to full width and the
                // send button appears.
                activity.findViewById<ImageView>(R.id.ivMemberAvatar)!!.visibility = View.GONE
                activity.findViewById<EditText>(R.id.etCommentInput)!!.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                activity.findViewById<TextView>(R.id.tvSend)!!.visibility = View.VISIBLE
            }

            // Dropping replyTarget here means the next send after the keyboard closes is a
            // top-level comment.
            override fun onKeyboardHidden() {
                activity.findViewById<View>(R.id.bottomKeyBoard)!!.getLayoutParams().height = 0

                replyTarget = null

                // The compact layout comes back only when the input is empty, so an unsent draft
                // keeps its full-width field and send button.
                if (activity.findViewById<EditText>(R.id.etCommentInput)!!.text.toString().trim()
                        .isEmpty()
                ) {
                    activity.findViewById<ImageView>(R.id.ivMemberAvatar)!!.visibility = View.VISIBLE
                    activity.findViewById<EditText>(R.id.etCommentInput)!!.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    activity.findViewById<TextView>(R.id.tvSend)!!.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Closes with no transition animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    @SuppressLint("SetTextI18n")
    private fun updateCommentCount() {
        _list.firstOrNull { it.isCenter }?.apply {
            commentsSize = try {
                (commentsSize.toInt() + 1).toString()
            } catch (_: Exception) {
                commentsSize
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(NameEvent(listId))

        findViewById<TextView>(R.id.tvTotal)!!.apply {
            text = "全部评论（${tag.toString().toInt() + 1}）"
            tag = (tag.toString().toInt() + 1).toString()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentsLoaded(list: List<CommentBean>?) {
        if (list != null) {
            // pid 为 "0" 的是一级评论，其余按 pid 挂到对应的一级评论下
            _list.addAll(list.filter { it.pid == "0" })

            val childs = list.filter { it.pid != "0" }
            // filter builds an ArrayList, which lets onReplyAdded insert later replies at the
            // front in place.
            for (child in childs.map { it.pid }.distinct()) {
                _list.firstOrNull { it.id == child }?.apply {
                    childList = childs.filter { it.pid == child }
                }
            }
        }

        adapter.notifyDataSetChanged()

        // The empty state is shown when nothing top-level is present, including when the response
        // is null.
        if (_list.isEmpty()) {
            findViewById<ImageView>(R.id.ivEmpty)!!.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.ivEmptyLayout)!!.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentsLoadedFor(commentId: String?, data: List<CommentBean>?) {
        clearExpandFlags()
        replayList.clear()
        replayAdapter.notifyDataSetChanged()

        _list.firstOrNull { it.id == commentId }?.apply {
            expandedComment?.let { last ->
                val lastIndex = _list.indexOf(last)
                expandedComment = null
                adapter.notifyItemChanged(lastIndex)
            }
            loading = 0
            childList = data
            expand = true
            adapter.notifyDataSetChanged()
        }
    }

    // 评论 + 1
    override fun onCommentAdded(data: CommentBean?) {
        // The empty state is hidden even when data is null.
        findViewById<ImageView>(R.id.ivEmpty)!!.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ivEmptyLayout)!!.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE

        data?.apply {
            // The server entry is stamped locally with the current time in seconds and given the
            // cached user as author, then inserted at the top and scrolled into view.
            created_at = (System.currentTimeMillis() / 1000).toString()
            if (cachedUser == null) {
                cachedUser = JsonPrefs.getObject(
                    this@CommentListActivity,
                    "userCache",
                    ExtUserBean::class.java
                )
            }
            memberid = MemberUser().apply {
                face = cachedUser?.avatar
                username = cachedUser?.nickname
                member_id = cachedUser?.uid
            }
            _list.add(0, this)

            adapter.notifyItemInserted(0)
            findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
            updateCommentCount()
        }

        if (findViewById<ConstraintLayout>(R.id.ivEmptyLayout)!!.visibility == View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.ivEmptyLayout)!!.visibility = View.GONE
    }

    // 回复 +1
    override fun onReplyAdded(data: CommentBean?) {
        // Like onCommentAdded, the reply gets the current time in seconds and the cached user as
        // author before it is attached to its parent.
        data ?: return
        data.apply {
            created_at = (System.currentTimeMillis() / 1000).toString()
            if (cachedUser == null) {
                cachedUser = JsonPrefs.getObject(
                    this@CommentListActivity,
                    "userCache",
                    ExtUserBean::class.java
                )
            }
            memberid = MemberUser().apply {
                face = cachedUser?.avatar
                username = cachedUser?.nickname
                member_id = cachedUser?.uid
            }
            // The parent is found through the reply's pid, and its reply count rises, e.g. 2
            // becomes 3 and the label then reads 展开3条评论. An ArrayList childList gets the reply at
            // the front; any other list gets a new copy with the reply at the end. When childList
            // is null, the reply is not kept, but the count still rises.
            _list.firstOrNull { it.id == data.pid }?.let {
                it.apply {
                    comments += 1
                    if (childList != null) {
                        if (childList is ArrayList) {
                            (childList as? ArrayList)?.add(0, data)
                        } else {
                            childList = childList?.plus(data)
                        }
                    }
                }

                // Rebinding the parent refills replayList from childList if this parent is the
                // expanded one.
                adapter.notifyItemChanged(_list.indexOf(it))
            }
            // The header total rises even when no matching parent is found.
            updateCommentCount()
        }
    }

    // 点赞
    override fun onCommentLikeChanged(data: LikeBean?) {
        data ?: return
        _list.firstOrNull {
            it.id == if (data.pid == "0") data.comment_id else data.pid
        }?.let {
            if (data.pid == "0") {
                applyLike(it, data)
                adapter.notifyItemChanged(_list.indexOf(it))
            } else {
                it.childList?.firstOrNull { itt -> itt.id == data.comment_id }?.let {
                    applyLike(it, data)
                    // replayList holds the same bean references as childList, so the index lookup
                    // finds the reply only while its parent is expanded.
                    replayAdapter.notifyItemChanged(replayList.indexOf(it))
                }
            }
        }
    }

    /**
     * These callbacks belong to MomentCallback and have no use on this screen.
     */
    override fun onNewsLikeChanged(data: LikeBean?) {}

    override fun onNewsListLoaded(list: List<NewsBean>?) {}

    override fun onNewsLoaded(bean: NewsBean?) {
    }

    override fun initData(){}

    override fun onError(it: String?) {
        // Every loading flag is reset so a failed reply fetch can be retried by tapping the
        // expander again.
        _list.forEach { item -> item.loading = 0 }
        showToast(it)
    }

    /**
     * The comment being replied to. It is set by a row's reply button and cleared when the
     * keyboard hides; null means the next send is a top-level comment.
     */
    private var replyTarget: CommentBean? = null

    /**
     * Stores the LikeBean, which drives the selected icon, and moves the count: "1" adds one, e.g.
     * "3" becomes "4", and anything else subtracts one but never goes below "0". A non-numeric
     * count is left as it was.
     */
    private fun applyLike(item: CommentBean, data: LikeBean) {
        item.likes = data
        item.is_like = try {
            if (data.likes == "1") {
                ((item.is_like?.toInt() ?: 0) + 1).toString()
            } else {
                val count = (item.is_like?.toInt() ?: 0) - 1
                if (count < 0) "0" else count.toString()
            }
        } catch (_: Exception) {
            item.is_like
        }
    }

    /**
     * Only onCommentsLoadedFor sets expand, so clearing the flags leaves expandedComment as the
     * sole source of which row is open.
     */
    private fun clearExpandFlags() {
        _list.forEach { it.expand = false }
    }
}
