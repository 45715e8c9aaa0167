/*
 * Shows one news article in a WebView header, with related news and a threaded comment list below,
 * and sends likes, comments and replies through a presenter whose callbacks update the screen.
 * initView starts loadDetail and loadRelated; onNewsLoaded appends a center marker row and only
 * then asks for comments, which onCommentsLoaded appends after it, while related news go in at the
 * front. All rows share the items list, and because of the header each row's adapter position is
 * its index plus 1. Only one top-level comment shows its replies at a time, through the shared
 * replies list and expandedItem. replyTarget decides whether the input is sent as a reply or as a
 * new comment.
 */
package com.ixnelin.moment.module.news

import android.annotation.SuppressLint
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseTitleData
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.MemberUser
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.adaptImageHtml
import com.ixnelin.moment.extension.formatCount
import com.ixnelin.moment.widget.MultipleLayout

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.MultiTitleAdapter
import app.news.adapter.SparseViewHolder
import app.event.TextEvent
import i.f.a.decor.keyboard.KeyboardWatcher
import app.moment.login.checkLogin
import app.consult.presenter.ConsultPresenter
import app.consult.view.MomentCallback
import app.util2.JsonPrefs
import app.util2.TimeUtils
import app.util2.RomUtils
import com.ixnelin.moment.utils.TopSmoothScroller
import app.util2.utils

import kotlinx.android.synthetic.main.activity_news_details.*
import kotlinx.android.synthetic.main.layout_news_details_head.view.*

import okhttp3.FormBody

/**
 * Receives presenter results through the MomentCallback overrides below and renders them into
 * rv_details.
 */
class NewsDetailsActivity : BaseAct(), MomentCallback {
    /**
     * Backing list for adapter, which shares this list rather than holding its own. Holds related
     * NewsBean rows (isTitle true) first, then one center BaseTitleData marker, then CommentBean
     * rows.
     */
    private val items by lazy { mutableListOf<BaseTitleData>() }
    /**
     * Backing list for replayAdapter. It holds the replies of the single expanded comment and is
     * cleared and refilled whenever another comment expands.
     */
    private val replies by lazy { mutableListOf<CommentBean>() }
    private val presenter by lazy {
        ConsultPresenter(
            this,
            this
        )
    }

    /**
     * The comment row whose replies are shown now, or null if none is open. convert and the expand
     * click compare rows against it by reference to keep at most one open.
     */
    private var expandedItem: BaseTitleData? = null
    /**
     * Article id taken from the "id" intent extra. It is sent with every detail, comment and like
     * request and with the posted TextEvent.
     */
    private var listId: String? = null
    private lateinit var headView: View
    private lateinit var footView: View
    private lateinit var adapter: MultiTitleAdapter<BaseTitleData>
    private lateinit var replayAdapter: BaseHeaderQuickAdapter<CommentBean>
    /**
     * member_id of the article's author, set in onNewsLoaded. A comment or reply whose member_id
     * equals it shows the tvAuthor badge.
     */
    private var authorMemberId: String? = null
    /**
     * Comment being answered. When it is non-null, btnSubmit sends a reply with this comment's id;
     * when it is null, btnSubmit sends a top-level comment.
     */
    private var replyTarget: CommentBean? = null
    private lateinit var manager: KeyboardWatcher
    /**
     * Signed-in user's profile, read once from JsonPrefs under "userCache" and reused to fill in
     * the author of locally added comments and replies.
     */
    private var userCache: ExtUserBean? = null

    override fun initView() {
        // Watches the window's decor view for the soft keyboard. The listener registered in
        // initListener resizes viewSpace and swaps the bottom bar.
        manager = KeyboardWatcher(window.decorView)
        listId = intent.getStringExtra("id")
        // Header and footer are inflated against rv_details with attachToRoot false, so the
        // adapter can place them as its first and last rows.
        headView =
            LayoutInflater.from(this).inflate(R.layout.layout_news_details_head, rv_details, false)
        footView =
            LayoutInflater.from(this).inflate(R.layout.layout_news_details_foot, rv_details, false)
        headView.webView.settings.javaScriptCanOpenWindowsAutomatically = true // 设置允许JS弹窗
        headView.webView.settings.javaScriptEnabled = true

        // 禁用webview的用户缩放功能
        headView.webView.settings.setSupportZoom(false)
        headView.webView.settings.setBuiltInZoomControls(false)
        headView.webView.settings.useWideViewPort = false

        // With useWideViewPort false just above, overview mode has no wide viewport to fit, so the
        // page is laid out at the WebView's own width.
        headView.webView.settings.setLoadWithOverviewMode(true)

        headView.webView.settings.setAppCacheEnabled(true)

        headView.webView.settings.setDomStorageEnabled(true)

// Enable automatic image loading
        headView.webView.settings.loadsImagesAutomatically = true
        // Lets media in the article HTML start playing without a tap.
        headView.webView.settings.mediaPlaybackRequiresUserGesture = false
        // One adapter binds two row kinds: related news rows (isTitle true, cast to NewsBean) and
        // comment rows (cast to CommentBean). It gets the shared items list plus headView and
        // footView.
        adapter = object : MultiTitleAdapter<BaseTitleData>(this, items, headView, footView) {

            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(helper: SparseViewHolder, data: BaseTitleData?) {
                if (data != null && data.isTitle) {
                    val item = data as NewsBean
                    helper.getTextView(R.id.tvNewsAnchor).text = item.memberid?.username
                    helper.getTextView(R.id.tvNewName).text = item.title
                    // Cover image, with the same default icon used while loading and on failure.
                    com.bumptech.glide.Glide.with(this@NewsDetailsActivity)
                        .load(item.img)
                        .apply(
                            com.bumptech.glide.request.RequestOptions().error(R.mipmap.icon_news_default)
                                .placeholder(R.mipmap.icon_news_default)
                        )
                        .into(helper.getImageView(R.id.ivNewCover))
                    // A null comment count shows as "0"; any other count goes through formatCount.
                    helper.getTextView(R.id.tvNewsComment).text = "${item.comments?.let(::formatCount) ?: "0"}评论"
                    helper.getTextView(R.id.tvNewsPushTime).text = TimeUtils.formatRelativeTime(item.created_at)
                    // Tapping a related item opens another instance of this activity for that
                    // item's id, on top of the current one.
                    helper.itemView.setOnClickListener {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                            this@NewsDetailsActivity,
                            NewsDetailsActivity::class.java,
                            arrayOf("id" to item.id)
                        )
                    }
                } else {
                    val item = data as CommentBean
                    val context = this@NewsDetailsActivity
                    com.bumptech.glide.Glide.with(context)
                        .load(item.memberid?.face)
                        .apply(
                            com.bumptech.glide.request.RequestOptions().error(R.mipmap.icon_default_avatar)
                                .placeholder(R.mipmap.icon_default_avatar)
                        )
                        .into(helper.getImageView(R.id.ivAvatar))
                    // The like control is shown as selected only when the comment's likes record
                    // carries "1".
                    helper.getView(R.id.linearCommentZan).isSelected = (item.likes?.likes == "1")
                    // The expand bar appears only when the comment has at least one reply, e.g.
                    // comments 3 shows it with the text for 3 replies.
                    helper.getView(R.id.constraintContent).visibility =
                        if (item.comments > 0) View.VISIBLE else View.GONE
                    helper.getTextView(R.id.tvExpandComment).text = "展开${item.comments}条评论"
                    helper.getTextView(R.id.tvComment).text = item.content

                    helper.getTextView(R.id.tvName).text = item.memberid?.username
                    helper.getTextView(R.id.tvCommentTime).text =
                        TimeUtils.formatRelativeTime(
                            try {
                                // created_at is a seconds string; text that is null or not an Int
                                // falls back to 0 before formatting.
                                item.created_at?.toInt() ?: 0
                            } catch (e: Exception) {
                                0
                            }
                        )

                    helper.getView(R.id.tvAuthor).visibility =
                        if (item.member_id == authorMemberId) View.VISIBLE else View.GONE
                    helper.getTextView(R.id.tvCommentZanCount).text = item.is_like?.let(::formatCount)

                    // Rows are recycled, so the reply list and arrow are reset to collapsed on
                    // every bind and opened again below only for the expanded comment.
                    helper.getView(R.id.recyclerViewPid).visibility = View.GONE
                    helper.getView(R.id.ivExpandComment).setRotation(0f)

                    // A row opens if onCommentsLoadedFor marked it expand or if it is already the
                    // open comment being rebound. In both cases it becomes expandedItem.
                    if (item.expand || expandedItem == data) {
                        helper.getView(R.id.recyclerViewPid).visibility = View.VISIBLE
                        expandedItem = data

                        // Clears and notifies before refilling, so rebinding the same row does not
                        // add its replies a second time.
                        if (!replies.isEmpty()) {
                            replies.clear()
                            replayAdapter.notifyDataSetChanged()
                        }
                        // If childList is null, the reply list is shown empty and the arrow and
                        // label stay in the collapsed state.
                        item.childList?.let {
                            replies.addAll(it)
                            val recyclerViewPid = helper.getView(R.id.recyclerViewPid) as RecyclerView
                            recyclerViewPid.layoutManager = LinearLayoutManager(this@NewsDetailsActivity)
                            recyclerViewPid.adapter = replayAdapter
                            helper.getView(R.id.ivExpandComment).setRotation(180f)
                            helper.getTextView(R.id.tvExpandComment).text = "收起${item.comments}条评论"
                        }
                    }
                    // Focuses the shared input at the bottom, opens the keyboard and remembers
                    // this comment, so the next submit is sent as a reply to it.
                    helper.getTextView(R.id.tvReplay).setOnClickListener {
                        findViewById<EditText>(R.id.etContent)!!.requestFocus()
                        val manager =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.showSoftInput(findViewById<EditText>(R.id.etContent), 0)
                        replyTarget = item
                    }
                    // Shows the progress state and asks to toggle the like; onCommentLikeChanged
                    // or onError brings the content back.
                    helper.getView(R.id.linearCommentZan).setOnClickListener {
                        if (context.checkLogin(true)) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                            presenter.likeComment(item.id)
                        }
                    }
                    // With no replies loaded yet, this requests them. The loading flag stops a
                    // second request while one is pending, and onCommentsLoadedFor or onError
                    // resets it to 0.
                    helper.getView(R.id.constraintContent).setOnClickListener {
                        if (item.childList.isNullOrEmpty()) {
                            if (item.loading == 0) {
                                presenter.loadCommentsFor(item.id)
                                item.loading = 1
                            } else {
                                context.showToast("加载中...")
                            }
                        } else {
                            // Clears every expand flag first, so from here on only expandedItem
                            // decides which row rebinds as open.
                            collapseAllComments()
                            if (helper.getView(R.id.recyclerViewPid).visibility != View.VISIBLE) {
                                // Rebinds the previously open row. Its expand flag is now false
                                // and expandedItem will no longer match it, so it redraws
                                // collapsed.
                                if (expandedItem != null && expandedItem != data) {
                                    adapter.notifyItemChanged(items.indexOf(expandedItem) + 1)
                                }
                                helper.getView(R.id.recyclerViewPid).visibility = View.VISIBLE
                                expandedItem = data

                                val recyclerViewPid =
                                    helper.getView(R.id.recyclerViewPid) as RecyclerView
                                // Fills the shared replies list with this comment's children and
                                // attaches replayAdapter to this row's nested list.
                                replies.clear()
                                item.childList?.let { replies.addAll(it) }

                                recyclerViewPid.layoutManager =
                                    LinearLayoutManager(this@NewsDetailsActivity)
                                recyclerViewPid.adapter = replayAdapter
                                replayAdapter.notifyDataSetChanged()

                                helper.getView(R.id.ivExpandComment).setRotation(180f)
                                helper.getTextView(R.id.tvExpandComment).text = "收起${item.comments}条评论"
                            } else {
                                // Collapsing detaches replayAdapter from this row and clears
                                // expandedItem, so no row reopens on its next bind.
                                replies.clear()
                                helper.getView(R.id.recyclerViewPid).visibility = View.GONE
                                (helper.getView(R.id.recyclerViewPid) as RecyclerView).adapter = null
                                helper.getView(R.id.ivExpandComment).setRotation(0f)
                                helper.getTextView(R.id.tvExpandComment).text = "展开${item.comments}条评论"
                                expandedItem = null
                            }
                        }
                    }
                }
            }
        }
        rv_details.adapter = adapter
        // Binds reply rows in the nested list. Reply rows reuse the comment layout with the expand
        // bar hidden and the reply button kept invisible, so replies cannot be answered in turn.
        replayAdapter =
            object : BaseHeaderQuickAdapter<CommentBean>(
                this@NewsDetailsActivity,
                R.layout.item_comment,
                replies
            ) {
                override fun convert(helper: SparseViewHolder, item: CommentBean) {
                    com.bumptech.glide.Glide.with(this@NewsDetailsActivity)
                        .load(item.memberid?.face)
                        .apply(
                            com.bumptech.glide.request.RequestOptions().error(R.mipmap.icon_default_avatar)
                                .placeholder(R.mipmap.icon_default_avatar)
                        )
                        .into(helper.getImageView(R.id.ivAvatar))

                    helper.getView(R.id.tvAuthor).visibility =
                        if (item.member_id == authorMemberId) View.VISIBLE else View.GONE
                    helper.getView(R.id.linearCommentZan).isSelected = (item.likes?.likes == "1")
                    helper.getView(R.id.constraintContent).visibility = View.GONE

                    helper.getTextView(R.id.tvComment).text = item.content

                    helper.getTextView(R.id.tvName).text = item.memberid?.username
                    helper.getTextView(R.id.tvCommentTime).text =
                        TimeUtils.formatRelativeTime(
                            try {
                                item.created_at?.toInt() ?: 0
                            } catch (e: Exception) {
                                0
                            }
                        )

                    // An empty or null like count shows as "0". This differs from top-level rows,
                    // which pass the count through formatCount.
                    helper.getTextView(R.id.tvCommentZanCount).text = item.is_like.takeIf {
                        !item.is_like.isNullOrEmpty()
                    } ?: "0"

                    // INVISIBLE keeps the reply button's space in the layout while hiding it.
                    helper.getTextView(R.id.tvReplay).visibility = View.INVISIBLE

                    helper.getView(R.id.linearCommentZan).setOnClickListener {
                        if (this@NewsDetailsActivity.checkLogin()) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                            presenter.likeComment(item.id)
                        }
                    }
                }
            }
        // Starts the two loads whose results arrive in onNewsLoaded and onNewsListLoaded. Comments
        // are requested only after onNewsLoaded.
        presenter.loadDetail(listId)
        presenter.loadRelated(listId)
    }

    /**
     * Clears expand on every comment so the next bind reopens only expandedItem.
     */
    private fun collapseAllComments() {
        for (item in items) {
            if (item is CommentBean) item.expand = false
        }
    }

    /**
     * Adds 1 to the bottom-bar comment count and copies the result into the center marker row.
     * Text that is not a plain Int, such as a null label, becomes "0". Example: "12" becomes "13",
     * and the center row is then rebound at its index plus 1.
     */
    private fun increaseCommentCount() {
        val count = try {
            (findViewById<TextView>(R.id.tvCommentCount)!!.text.toString().toInt() + 1).toString()
        } catch (e: Exception) {
            "0"
        }
        findViewById<TextView>(R.id.tvCommentCount)!!.text = count

        // Returns quietly when there is no center row, which is the case before onNewsLoaded has
        // run.
        val item = items.firstOrNull { it.isCenter } ?: return
        try {
            item.commentsSize = findViewById<TextView>(R.id.tvCommentCount)!!.text.toString()
        } catch (e: Exception) {
            item.commentsSize = "0"
        }
        adapter.notifyItemChanged(items.indexOf(item) + 1)
    }

    /**
     * Adds 1 to the center row's commentsSize without rebinding it. A value that is not an Int is
     * kept unchanged. Callers run increaseCommentCount afterwards, which overwrites commentsSize
     * with the bottom-bar text.
     */
    private fun increaseCenterCommentsSize() {
        val item = items.firstOrNull { it.isCenter } ?: return
        item.commentsSize = try {
            (item.commentsSize.toInt() + 1).toString()
        } catch (e: Exception) {
            item.commentsSize
        }
    }

    /**
     * Stores the new like state and adjusts the displayed count. A likes value of "1" adds one and
     * anything else subtracts one, with 0 as the lowest value. Examples: "5" liked becomes "6";
     * "0" unliked would be -1 and becomes "0"; a null count liked becomes "1"; a count that is not
     * a number is left as it was.
     */
    private fun applyLike(bean: CommentBean, like: LikeBean) {
        bean.likes = like
        bean.is_like = try {
            if (like.likes == "1") {
                ((bean.is_like?.toInt() ?: 0) + 1).toString()
            } else {
                ((bean.is_like?.toInt() ?: 0) - 1).takeIf { it >= 0 } ?: 0
            }.toString()
        } catch (e: Exception) {
            bean.is_like
        }
    }

    /**
     * A pid of "0" marks a top-level comment, found by comment_id among items. Otherwise pid names
     * the parent, and the reply is found by comment_id in that parent's childList. The progress
     * state is cleared whether or not a match is found.
     */
    override fun onCommentLikeChanged(bean: LikeBean?) {
        bean?.let {
            val targetId = if (it.pid == "0") it.comment_id else it.pid
            val target = items.firstOrNull { item ->
                item is CommentBean && item.id == targetId
            } as? CommentBean
            target?.let { item ->
                if (it.pid == "0") {
                    applyLike(item, it)
                    adapter.notifyItemChanged(items.indexOf(item) + 1)
                } else {
                    item.childList
                        ?.firstOrNull { reply -> reply.id == it.comment_id }
                        ?.let { reply ->
                            applyLike(reply, it)
                            // The reply row is located by its index in the shared replies list,
                            // which holds the open comment's children.
                            replayAdapter.notifyItemChanged(replies.indexOf(reply))
                        }
                }
            }
        }
        multipleLayout.showContent()
    }

    /**
     * Sets the bottom-bar and header like controls from likes == "1", then adds or removes 1 from
     * the count text (never below 0) and copies it to the header. Example: "7" with selected true
     * becomes "8". Text that is not a number is kept.
     */
    override fun onNewsLikeChanged(bean: LikeBean?) {
        findViewById<LinearLayout>(R.id.linearNewsZan)!!.isSelected = bean?.likes == "1"
        headView.findViewById<ConstraintLayout>(R.id.commentLove)!!.isSelected = bean?.likes == "1"

        val newCount = try {
            if (findViewById<LinearLayout>(R.id.linearNewsZan)!!.isSelected) {
                (findViewById<TextView>(R.id.tvNewsZan)!!.text.toString().toInt() + 1).toString()
            } else {
                (findViewById<TextView>(R.id.tvNewsZan)!!.text.toString().toInt() - 1).takeIf { n -> n >= 0 }
                    ?: 0
            }.toString()
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvNewsZan)!!.text.toString()
        }
        findViewById<TextView>(R.id.tvNewsZan)!!.text = newCount

        headView.findViewById<TextView>(R.id.tvCommentZaCount)!!.text =
            findViewById<TextView>(R.id.tvNewsZan)!!.text

        multipleLayout.showContent()
    }

    /**
     * Completes the server's echo of a new comment with the current time in seconds and the cached
     * user's face, name and uid, so the row can render before any reload.
     */
    override fun onCommentAdded(bean: CommentBean?) {
        bean?.let {
            it.created_at = (System.currentTimeMillis() / 1000).toString()
            if (userCache == null) {
                userCache = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
            }
            it.memberid = MemberUser().apply {
                face = userCache?.avatar
                username = userCache?.nickname
                member_id = userCache?.uid
            }

            // Inserts the comment right after the center row. Example: with three related items at
            // indexes 0 to 2 and the center at 3, the comment goes to index 4, which is adapter
            // position 5. With the center at index 0 or absent (-1), the else branch appends it at
            // the end, where the new last index plus 1 equals items.size.
            var insertAt = items.indexOfFirst { item -> item.isCenter }
            if (insertAt > 0) {
                insertAt += 1
                items.add(insertAt, it)
                adapter.notifyItemInserted(insertAt + 1)
            } else {
                items.add(it)
                adapter.notifyItemInserted(items.size)
            }

            // Posts a TextEvent carrying the article id on the default EventBus.
            org.greenrobot.eventbus.EventBus.getDefault().post(TextEvent(listId))
            increaseCenterCommentsSize()
        }

        // Once a comment exists, hides the footer and its ivViewMore image, which onCommentsLoaded
        // shows when the comment list comes back empty.
        if (footView.findViewById<ImageView>(R.id.ivViewMore)!!.visibility == View.VISIBLE) {
            footView.findViewById<ImageView>(R.id.ivViewMore)!!.visibility = View.GONE
            footView.visibility = View.GONE
        }
        increaseCommentCount()
        multipleLayout.showContent()
    }

    /**
     * An empty or null result leaves items unchanged and shows the footer; otherwise the comments
     * are appended after the center row. Both cases redraw the whole list.
     */
    override fun onCommentsLoaded(list: List<CommentBean>?) {
        if (list.isNullOrEmpty()) {
            footView.visibility = View.VISIBLE
            footView.findViewById<ImageView>(R.id.ivViewMore)!!.visibility = View.VISIBLE
        } else {
            items.addAll(list)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Handles replies fetched by the expand bar's click. It collapses everything, rebinds the
     * previously open row, then stores the list on the parent, resets its loading flag and marks
     * it expand. The range rebind from position 1 then reopens the parent through convert.
     */
    override fun onCommentsLoadedFor(parentId: String?, list: List<CommentBean>?) {
        collapseAllComments()
        replies.clear()
        replayAdapter.notifyDataSetChanged()

        val target = items.firstOrNull { item ->
            item is CommentBean && item.id == parentId
        }
        target?.let { item ->
            expandedItem?.let {
                val index = items.indexOf(it) + 1
                expandedItem = null
                adapter.notifyItemChanged(index)
            }
            if (item is CommentBean) {
                item.loading = 0
                item.childList = list
                item.expand = true
                // Rebinds every row after the header, so the parent, wherever it sits, picks up
                // expand and becomes expandedItem.
                adapter.notifyItemRangeChanged(1, items.size)
            }
        }
    }

    /**
     * Completes the server's echo of a new reply like onCommentAdded, then finds its parent
     * through pid and adds 1 to the parent's comment count.
     */
    override fun onReplyAdded(bean: CommentBean?) {
        bean?.let {
            it.created_at = (System.currentTimeMillis() / 1000).toString()
            if (userCache == null) {
                userCache = JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
            }
            it.memberid = MemberUser().apply {
                face = userCache?.avatar
                username = userCache?.nickname
                member_id = userCache?.uid
            }

            items.firstOrNull { item ->
                item is CommentBean && item.id == it.pid
            }?.let { parent ->
                if (parent is CommentBean) {
                    parent.comments += 1
                    val children = parent.childList
                    if (children != null) {
                        // An ArrayList gets the reply at the front. Any other list type is
                        // replaced by a copy with the reply at the end. A null childList gets no
                        // reply added; only the count changes.
                        if (children is ArrayList) {
                            children.add(0, it)
                        } else {
                            parent.childList = children.plus(it)
                        }
                    }
                }
                // Both the center count and the bottom-bar count move only after a matching parent
                // is found; increaseCommentCount below runs even without one.
                increaseCenterCommentsSize()
                adapter.notifyItemChanged(items.indexOf(parent) + 1)
            }
        }
        increaseCommentCount()
        org.greenrobot.eventbus.EventBus.getDefault().post(TextEvent(listId))
        multipleLayout.showContent()
    }

    /**
     * Hides the header's recommended-news block when there are no related items. Otherwise it
     * marks each item as a title row and puts them ahead of the center row and the comments.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsListLoaded(list: List<NewsBean>?) {
        if (list.isNullOrEmpty()) {
            headView.findViewById<ConstraintLayout>(R.id.recommentNews)!!.visibility = View.GONE
        }

        if (list == null) return
        if (list.isNotEmpty()) {
            items.addAll(0, list.onEach { it.setTitle(true) })
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsLoaded(news: NewsBean?) {
        if (news == null) return
        headView.webView.loadDataWithBaseURL(
            null,
            news.content?.let(::adaptImageHtml) ?: "",
            "text/html",
            "utf-8",
            null
        )
        headView.findViewById<TextView>(R.id.tvTitle)!!.text = news.title
        headView.findViewById<TextView>(R.id.tvDate)!!.text =
            TimeUtils.formatDateTimeMillis(news.created_at * 1000L)
        headView.findViewById<TextView>(R.id.tvAuthor)!!.text = news.memberid?.username

        authorMemberId = news.member_id
        findViewById<LinearLayout>(R.id.linearNewsZan)!!.isSelected = news.likes?.likes == "1"
        findViewById<TextView>(R.id.tvNewsZan)!!.text = news.is_like?.let(::formatCount)
        // The header like count shows the raw value or "0", while the bottom bar passes it through
        // formatCount.
        headView.findViewById<TextView>(R.id.tvCommentZaCount)!!.text =
            news.is_like.takeIf { !it.isNullOrEmpty() } ?: "0"
        headView.findViewById<ConstraintLayout>(R.id.commentLove)!!.isSelected =
            news.likes?.likes == "1"
        findViewById<TextView>(R.id.tvCommentCount)!!.text = news.comments?.let(::formatCount)

        // Appends the center marker row that separates related news from comments. Its
        // commentsSize starts from the article's comment count, or "0" when that count is empty.
        items.add(
            BaseTitleData(false).apply {
                commentsSize = news.comments.takeIf { !it.isNullOrEmpty() } ?: "0"
                isCenter = true
            }
        )
        adapter.notifyDataSetChanged()
        // Comments are requested only now, so onCommentsLoaded appends them after the center row.
        presenter.loadComments(listId)
    }

    /**
     * Resets loading on every comment, because the error does not say which request failed.
     * Without this reset, a failed reply load would leave that comment stuck on the loading toast.
     */
    override fun onError(message: String?) {
        for (item in items) {
            if (item is CommentBean) item.loading = 0
        }
        multipleLayout.showContent()
        showToast(message)
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // While the keyboard is up, the like and count buttons give way to the submit button, and
        // viewSpace grows to keep the input above the keyboard.
        manager.addListener(object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int, isAvailable: Boolean) {
                findViewById<LinearLayout>(R.id.linearNewsZan)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearCommentCount)!!.visibility = View.GONE
                findViewById<TextView>(R.id.btnSubmit)!!.visibility = View.VISIBLE
                val navBarHeight = utils.getNavigationBarHeight(this@NewsDetailsActivity)
                val statusBarHeight = utils.getStatusBarHeight(this@NewsDetailsActivity)

                // 全面屏手势打开时不计导航栏高度
                val visibleNavBarHeight =
                    if (RomUtils.isMiui() && Settings.Global.getInt(
                            this@NewsDetailsActivity.contentResolver,
                            "force_fsg_nav_bar",
                            0
                        ) != 0
                    ) 0 else navBarHeight
                // Keyboard height minus navigation bar and status bar. Example: 900 − 120 − 60 =
                // 720. On EMUI, Oppo, Vivo or Flyme with isAvailable true, the navigation bar is
                // not subtracted, giving 840.
                val actuallyHeight =
                    keyboardHeight -
                            (if ((RomUtils.isEmui() || RomUtils.isOppo() || RomUtils.isVivo() || RomUtils.isFlyme()) && isAvailable) 0 else visibleNavBarHeight) -
                            statusBarHeight
                findViewById<View>(R.id.viewSpace)!!.layoutParams.height = actuallyHeight

            }

            override fun onKeyboardHidden() {
                // Text typed as a reply is thrown away when the keyboard closes, and the next
                // submit becomes a top-level comment again. A draft top-level comment is kept.
                if (replyTarget != null) {
                    findViewById<EditText>(R.id.etContent)!!.setText("")
                }
                replyTarget = null

                findViewById<LinearLayout>(R.id.linearNewsZan)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearCommentCount)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnSubmit)!!.visibility = View.GONE
                findViewById<View>(R.id.viewSpace)!!.layoutParams.height = 0
            }

        })
        // Blank input only shows a toast. After login is checked, the trimmed text goes out as a
        // reply (adding the target comment's id) or as a new comment, with App.uid or an empty
        // string as member_id. The results arrive in onReplyAdded or onCommentAdded.
        btnSubmit.setOnClickListener {
            if (findViewById<EditText>(R.id.etContent)!!.text.toString().trim().isEmpty()) {
                showToast("请输入评论")
                return@setOnClickListener
            }
            if (this@NewsDetailsActivity.checkLogin(true)) {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                val content = findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                if (replyTarget != null) {
                    presenter.pushReply(
                        FormBody.Builder()
                            .add("list_id", listId.toString())
                            .add("member_id", App.uid ?: "")
                            .add("content", content)
                            .add("id", replyTarget?.id.toString())
                            .build()
                    )
                } else {
                    presenter.pushComment(
                        FormBody.Builder()
                            .add("list_id", listId.toString())
                            .add("member_id", App.uid ?: "")
                            .add("content", content)
                            .build()
                    )
                }
                // Hiding the keyboard fires onKeyboardHidden, which resets replyTarget after it
                // has been used above.
                val manager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.etContent)!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                findViewById<EditText>(R.id.etContent)!!.setText("")

            }
        }

        // Scrolls to adapter position 1, the first row after the header.
        linearCommentCount.setOnClickListener {
            val manager = TopSmoothScroller(this@NewsDetailsActivity)
            manager.targetPosition = 1
            rv_details.layoutManager?.startSmoothScroll(manager)
        }

        // The bottom-bar and header like controls send the same request, and onNewsLikeChanged
        // updates both of them.
        linearNewsZan.setOnClickListener {
            if (this@NewsDetailsActivity.checkLogin()) {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                presenter.likeList(listId)
            }
        }
        headView.findViewById<ConstraintLayout>(R.id.commentLove)!!.setOnClickListener {
            if (this@NewsDetailsActivity.checkLogin()) {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                presenter.likeList(listId)
            }
        }

    }

    override fun initRecyclerView() {
        initStatusBar(true)
        // Sets the layout manager that initListener's smooth scroll runs through.
        rv_details.layoutManager = LinearLayoutManager(this@NewsDetailsActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_details
    }

}
