/*
 * Lists the user's saved collection items from the local database, filtered by a content-type tab
 * and an optional search keyword, and loads them page by page. initData reads the intent extras
 * for send mode and the chat target, builds the adapter and loads the first page. initListener
 * wires tabs, search, load-more and item clicks; each of these sets pageIndex and the filters,
 * then calls refreshData. refreshData queries DbDao, replaces mData on page 0 and appends to it on
 * later pages. A MidEvent from EventBus, handled on the main thread, removes or updates a listed
 * item; registration in initData is paired with unregistration in onDestroy.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.user.userInfo.collection.CollectionDetailsActivity
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout

import app.ui.dialog.SendCollectionDialog
import app.event.MidEvent
import app.util.ChatHelper
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils

import com.bumptech.glide.request.RequestOptions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

/**
 * 收藏列表
 */
class CollectionActivity : BaseAct() {

    /**
     * Assigned only in initData. initListener and refreshData read it, so calling either before
     * initData throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: BaseHeaderQuickAdapter<CollectionMsgBean>
    /**
     * The list the adapter was built with. refreshData and onDeleteEvent change it in place and
     * then notify the adapter, and click positions index straight into it.
     */
    val mData: ArrayList<CollectionMsgBean> by lazy { ArrayList() }

    /**
     * Second filter passed to searchCollections. Only the image-and-video tab sets a non-empty
     * value ("video", paired with contentType "img"). Until a tab is selected it stays null rather
     * than "".
     */
    var subType: String? = null

    /**
     * Zero-based page number. Tab changes, search and cancel reset it to 0, which makes
     * refreshData clear the list; load-more increments it, which makes refreshData append.
     */
    var pageIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }

    private var isSendMode: Boolean = false
    /**
     * Compared with the incoming request code in onActivityResult before that result is passed on.
     */
    private var requestCode: Int = 0
    /**
     * Filled in initData from the friend or group record and handed to SendCollectionDialog
     * together with the chosen item.
     */
    private var avatarUrl: String? = null
    private var chatName: String? = null

    /**
     * Null until the first search; cancelling sets it to "". refreshData treats null and empty
     * alike when choosing the empty state.
     */
    var keyword: String? = null

    /**
     * Empty means the "all" tab: no content-type filter is passed.
     */
    var contentType = ""

    /**
     * The order of this array must match the position-to-filter mapping in onTabSelected.
     * Reordering the titles without changing that mapping pairs labels with the wrong filters.
     */
    override fun initTabs() {
        initStatusBar(true)
        val dataArr = arrayOf(
            getString(R.string.string_all),
            getString(R.string.string_txt),
            getString(R.string.string_image_and_video),
            getString(R.string.string_audio),
            getString(R.string.string_file)
        )
        for (item in dataArr)
            findViewById<TabLayout>(R.id.tabLayout)!!.run {
                addTab(newTab().setText(item))
            }
    }

    override fun initData() {
        // Send mode changes the title here and changes what an item click does in onItemClick.
        isSendMode = intent.getBooleanExtra("isSend", false)
        if (isSendMode) {
            findViewById<TextView>(R.id.tvTitle)!!.text = "发送收藏内容"
        }

        val type = intent.getStringExtra("type")
        val id = intent.getStringExtra("id")
        // Both extras are needed; if either is missing, avatarUrl and chatName stay null.
        if (type != null && id != null) {
            // Any type other than "friend" is looked up as a group id.
            if (type == "friend") {
                val bean = DbDao.getInstance(applicationContext).findUserTable(id)
                if (bean != null) {
                    avatarUrl = bean.avatar
                    // A non-empty remark wins over the name; an empty or null remark falls back to
                    // bean.name.
                    chatName = if (TextUtils.isEmpty(bean.remark)) {
                        bean.name
                    } else {
                        bean.remark
                    }
                }
            } else {
                val bean = DbDao.getInstance(applicationContext).getGroupDetails(id)
                if (bean != null) {
                    avatarUrl = bean.avatar
                    chatName = bean.groupname
                }
            }
        }

        EventBus.getDefault().register(this)
        adapter = object :
            BaseHeaderQuickAdapter<CollectionMsgBean>(
                this,
                R.layout.item_collection,
                mData
            ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, bean: CollectionMsgBean?) {
                // The sender falls back to the nested nickname, followed by two spaces and the
                // formatted time. The time is taken from the nested timestamp, else sent_time
                // converted with toInt(), else 0.
                holder!!.getTextView(R.id.tvInfo).text = "${bean?.sender ?: bean?.bean?.nickname}  ${
                    TimeUtils.formatTime(
                        bean?.bean?.timestamp ?: bean?.sent_time?.toInt() ?: 0
                    )
                }"

                // Holders are recycled, so every optional block is hidden first. Without this, an
                // image block left over from an earlier row would still show on a text row that
                // reuses the holder.
                resetViews(holder)

                // The outer content_type is preferred, with the nested bean's as fallback. An
                // unmatched type leaves only the info line visible.
                when (bean?.content_type ?: bean?.bean?.content_type) {
                    "txt" -> {
                        holder.getView(R.id.tvContent).visibility = View.VISIBLE
                        val tv = holder.getTextView(R.id.tvContent) as EmojiTextView
                        // Text rows read only the outer content, never the nested bean's.
                        tv.setEmojiText(bean?.content)
                    }
                    "img" -> {
                        holder.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        // Unlike the type check, the image source prefers the nested content over
                        // the outer one, and the URL goes through ChatHelper.replaceCdnHosts
                        // before loading.
                        com.bumptech.glide.Glide.with(this@CollectionActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().error(R.drawable.drawable_default_empty)
                                    .placeholder(R.drawable.drawable_default_empty)
                            ).load(
                                ChatHelper.replaceCdnHosts(
                                    bean?.bean?.content ?: bean?.content
                                )
                            ).into(holder.getImageView(R.id.ivContent))
                    }
                    "video" -> {
                        // The video branch loads the URL held in remark (outer first, then nested)
                        // and then shows the play icon and overlay on top of it.
                        holder.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        com.bumptech.glide.Glide.with(this@CollectionActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().error(R.drawable.drawable_default_empty)
                                    .placeholder(R.drawable.drawable_default_empty)
                            )
                            .load(
                                ChatHelper.replaceCdnHosts(
                                    bean?.remark ?: bean?.bean?.remark
                                )
                            ).into(holder.getImageView(R.id.ivContent))
                        holder.getView(R.id.ivPlay).visibility = View.VISIBLE
                        holder.getView(R.id.viewLayerVideo).visibility = View.VISIBLE
                    }
                    "file" -> {
                        holder.getView(R.id.relativeFile).visibility = View.VISIBLE
                        // remark is expected to be JSON with fileName, fileSize and fileType. Any
                        // exception while parsing or binding is caught and the binding stops
                        // there.
                        try {
                            val remark = bean?.remark ?: bean?.bean?.remark
                            val js =
                                com.alibaba.fastjson.JSONObject.parseObject(remark)
                            holder.getTextView(R.id.tvFileName).text = "${js["fileName"]}"
                            holder.getTextView(R.id.tvFileSize).text = "${js["fileSize"]}"
                            // A fileType outside the six listed values gets icon_undefine.
                            holder.getImageView(R.id.ivType).setImageResource(
                                when (js["fileType"]) {
                                    "word" -> R.mipmap.icon_word
                                    "excel" -> R.mipmap.icon_excel
                                    "ppt" -> R.mipmap.icon_ppt
                                    "pdf" -> R.mipmap.icon_pdf
                                    "zip" -> R.mipmap.icon_zip
                                    "txt" -> R.mipmap.icon_txt
                                    else -> R.mipmap.icon_undefine
                                }
                            )
                        } catch (e: Exception) {
                        }
                    }
                    "voice" -> {
                        // remark holds seconds as text. Empty or null gives "00:01"; one character
                        // such as "5" gives "00:05"; "12" gives "00:12". The outer remark is used
                        // only when there is no nested bean; otherwise only the nested remark is
                        // read.
                        holder.getView(R.id.linearAudio).visibility = View.VISIBLE
                        holder.getTextView(R.id.tvTime).text =
                            if (bean?.bean == null) {
                                if (bean?.remark.isNullOrEmpty()) {
                                    "00:01"
                                } else {
                                    if (bean?.remark?.length == 1) {
                                        "00:0${bean?.remark}"
                                    } else {
                                        "00:${bean?.remark}"
                                    }
                                }
                            } else {
                                if (bean?.bean?.remark.isNullOrEmpty()) {
                                    "00:01"
                                } else {
                                    if (bean?.bean?.remark?.length == 1) {
                                        "00:0${bean?.bean?.remark}"
                                    } else {
                                        "00:${bean?.bean?.remark}"
                                    }
                                }
                            }
                    }
                }
            }

            // Hides all six optional views so that each branch of convert only has to show its
            // own.
            private fun resetViews(holder: SparseViewHolder) {
                holder.getView(R.id.frameImgVideo).visibility = View.GONE
                holder.getView(R.id.tvContent).visibility = View.GONE
                holder.getView(R.id.linearAudio).visibility = View.GONE
                holder.getView(R.id.relativeFile).visibility = View.GONE
                holder.getView(R.id.ivPlay).visibility = View.GONE
                holder.getView(R.id.viewLayerVideo).visibility = View.GONE
            }
        }


        // The footer inflated from view_loadmore is passed to attachToRecyclerView with
        // attachToRoot false, leaving it to the adapter to place.
        findViewById<RecyclerView>(R.id.recyclerView)!!.run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CollectionActivity.adapter
            this@CollectionActivity.adapter.attachToRecyclerView(
                this,
                this.layoutManager,
                LayoutInflater.from(context)
                    .inflate(R.layout.view_loadmore, this@run, false)
            )
        }
        // Set before the first query; refreshData then switches it to GONE, and to READY when a
        // full page arrives.
        adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        refreshData()
    }

    override fun initListener() {

        findViewById<TabLayout>(R.id.tabLayout)!!.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0 to 4 follow the tab order built in initTabs. Any other position
                // keeps the previous filters but still reloads from page 0.
                when (tab?.position) {
                    0 -> {
                        contentType = ""
                        subType = ""
                    }
                    1 -> {
                        contentType = "txt"
                        subType = ""
                    }
                    2 -> {
                        contentType = "img"
                        subType = "video"
                    }
                    3 -> {
                        contentType = "voice"
                        subType = ""
                    }
                    4 -> {
                        contentType = "file"
                        subType = ""
                    }
                }
                pageIndex = 0
                refreshData()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

        })

        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { onBackClick(it) }

        adapter.run {
            // The position given here indexes mData directly in onItemClick.
            setOnItemClickListener { v, position -> onItemClick(v, position) }
            setLoadMoreListener { onLoadMore() }
        }

        findViewById<ImageView>(R.id.ivSearch)!!.setOnClickListener { onSearchOpen(it) }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { onSearchClose(it) }
        findViewById<EditText>(R.id.etSearch)!!.run {
            setOnEditorActionListener { v, actionId, event ->
                onSearchEditorAction(
                    v,
                    actionId,
                    event
                )
            }
        }
    }

    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action runs a query, and the keyword is trimmed first, e.g. "  cat "
        // becomes "cat".
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pageIndex = 0
            keyword = findViewById<EditText>(R.id.etSearch)!!.text.toString().trim()
            refreshData()

            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch)!!.windowToken, 0)
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false
    }

    /**
     * Clears the keyword to "" and reloads page 0, so the list shows every item of the current tab
     * again.
     */
    private fun onSearchClose(v: View) {
        findViewById<RelativeLayout>(R.id.relativeSearch)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.GONE
        pageIndex = 0
        keyword = ""
        findViewById<EditText>(R.id.etSearch)!!.setText("")
        refreshData()
    }

    private fun onSearchOpen(v: View) {
        findViewById<RelativeLayout>(R.id.relativeSearch)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.VISIBLE
    }

    private fun onLoadMore() {
        // A nonzero pageIndex makes refreshData append the new rows instead of replacing the list.
        pageIndex++
        refreshData()
    }

    private fun onItemClick(v: View, position: Int) {
        // In send mode the dialog shows the item with the target's avatar and name; its click
        // listener returns that item to the caller.
        if (isSendMode) {
            SendCollectionDialog(this).run {
                setData(mData[position], avatarUrl, chatName)
                setClickListener {
                    onForwardItemSelected(position, it)
                }
                show()
            }
        } else {
            // Anko passes the item as the "data" extra, which requires CollectionMsgBean to be a
            // type an Intent extra can hold.
            startActivity<CollectionDetailsActivity>(
                "data" to mData[position]
            )
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onForwardItemSelected(position: Int, v: View) {
        // The caller receives the selected CollectionMsgBean under the "data" extra.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", mData[position]))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is forwarded only when it is OK, its request code matches the stored one, and
        // it carries data.
        if (resultCode == Activity.RESULT_OK && this.requestCode == requestCode && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onDeleteEvent(event: MidEvent) {
        // Items are matched by mid, or by key when mid is null. Code 0 removes the item; any other
        // code replaces its content with event.extra and redraws only that row.
        mData.firstOrNull { (it.mid ?: it.key) == event.mid }?.run {
            if (event.code == 0) {
                mData.remove(this)
                adapter.notifyDataSetChanged()
            } else {
                content = event.extra
                adapter.notifyItemChanged(mData.indexOf(this))
            }
        }
        // Shows the empty layout whenever the list runs empty, whatever the keyword.
        if (mData.isEmpty()) {
            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshData() {
        // When searchCollections returns null, the list and load state stay as they were, but the
        // empty or content check at the end still runs.
        DbDao.getInstance(applicationContext)
            .searchCollections(
                contentType,
                subType, pageIndex, keyword
            )?.run {
                // The footer is hidden first and set back to READY only when a full page arrives.
                adapter.updateLoadState(BaseQuickAdapter.ELoadState.GONE)
                if (pageIndex == 0) {
                    mData.clear()
                }
                // requireNoNulls throws IllegalArgumentException if the result holds a null
                // element.
                mData.addAll(this.requireNoNulls())
                adapter.notifyDataSetChanged()

                // 20 is treated as the page size. For example, pages of 20 and then 7: the first
                // leaves load-more ready, the second leaves the footer hidden.
                if (this.size >= 20) {
                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                }
                // This view is visible whenever mData is empty, and its text always has the
                // current keyword formatted into the HTML string resource.
                findViewById<TextView>(R.id.tvSearchEmpty)!!.run {
                    visibility = if (mData.isEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    // API 24 and above get the overload that takes a mode flag; older versions use
                    // the one-argument fromHtml.
                    text = if (isAtLeastN()) {
                        Html.fromHtml(
                            String.format(
                                resources.getString(R.string.string_search_empty_user_regex),
                                keyword
                            ), Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(
                            String.format(
                                resources.getString(R.string.string_search_empty_user_regex),
                                keyword
                            )
                        )
                    }
                }
            }

        // The empty layout appears only when there are no items and no keyword. An empty search
        // result keeps the content state, where tvSearchEmpty was made visible above.
        if (mData.isEmpty() && (keyword == null || keyword!!.isEmpty())) {
            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
        } else {
            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
        }
    }
}
