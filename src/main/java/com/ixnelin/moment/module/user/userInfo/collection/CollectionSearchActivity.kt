/*
 * Searches the user's saved collection messages in the local database and lists the matches,
 * drawing each row according to the message's content type. initView reads the launch extras and
 * binds a RecyclerView adapter to one shared list. initListener fills that list when the
 * keyboard's search action fires, and switches the MultipleLayout between its loading, content and
 * empty states. Tapping a row does one of two things, depending on the "isSend" extra: it shows a
 * send-confirmation dialog that returns the chosen message to the caller under "data", or it opens
 * a detail screen. initListener relies on initView having run first, because adapter is lateinit
 * and a click listener is registered on it.
 */
package com.ixnelin.moment.module.user.userInfo.collection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.moment.widget.MultipleLayout

import com.alibaba.fastjson.JSON
import com.bumptech.glide.request.RequestOptions
import app.ui.dialog.SendCollectionDialog
import com.ixnelin.moment.db.CollectionMsgBean
import app.util2.UriFileUtils
import app.util.ChatHelper
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.Utils
import app.util2.TimeUtils

/**
 * Description：收藏 - 搜索
 */
class CollectionSearchActivity : BaseAct() {

    /**
     * This single list is both the adapter's data and the search results. The search clears and
     * refills this same object, then calls notifyDataSetChanged so the adapter redraws.
     */
    private val lazyData: ArrayList<MsgBean> by lazy {
        ArrayList<MsgBean>()
    }

    /**
     * Holds the trimmed query of the most recent search. It is null until the first search runs.
     */
    private var searchText: String? = null

    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_collection_search
    }

    /**
     * Comes from the "isSend" extra and defaults to false. True makes a row tap open the send
     * dialog; false opens the details screen. avatar and userName are only passed on to that
     * dialog.
     */
    private var isSend = false
    private var avatar: String? = null
    private var userName: String? = null

    override fun initView() {
        isSend = intent.getBooleanExtra("isSend", false)
        avatar = intent.getStringExtra("avatar")
        userName = intent.getStringExtra("name")
        // The adapter receives this same list reference, not a copy, so later changes through
        // getData show up in the list.
        val data = getData()
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(
            this@CollectionSearchActivity,
            R.layout.item_collection,
            data
        ) {

            // Rows are recycled, so every bind first hides all type-specific views, and convert
            // then shows only the ones its type needs. Without this, a reused row could keep a
            // previous row's image, audio bar or file box. An unknown content_type leaves only the
            // tvInfo header visible.
            private fun hideOptionalViews(holder: SparseViewHolder) {
                holder.getView(R.id.frameImgVideo).visibility = View.GONE
                holder.getView(R.id.tvContent).visibility = View.GONE
                holder.getView(R.id.linearAudio).visibility = View.GONE
                holder.getView(R.id.relativeFile).visibility = View.GONE
                holder.getView(R.id.ivPlay).visibility = View.GONE
                holder.getView(R.id.viewLayerVideo).visibility = View.GONE
            }

            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, msgBean: MsgBean?) {
                // The header is the nickname, two spaces, then the formatted timestamp.
                holder!!.getTextView(R.id.tvInfo).text = msgBean!!.nickname + "  " + TimeUtils.formatTime(msgBean.timestamp)
                hideOptionalViews(holder)
                when (msgBean.content_type) {
                    "txt" -> {
                        holder.getView(R.id.tvContent).visibility = View.VISIBLE
                        (holder.getTextView(R.id.tvContent) as EmojiTextView).setEmojiText(msgBean.content)
                    }
                    "voice" -> {
                        holder.getView(R.id.linearAudio).visibility = View.VISIBLE
                        // remark is treated as a seconds count and padded to two digits: "7" gives
                        // "00:07", "12" gives "00:12", and a null or empty remark gives "00:01".
                        holder.getTextView(R.id.tvTime).text = if (msgBean.remark.isNullOrEmpty()) "00:01" else {
                            "00:${if (msgBean.remark.length == 1) "0${msgBean.remark}" else msgBean.remark}"
                        }
                    }
                    "img" -> {
                        // The existence check runs on the path after CDN host replacement.
                        // Whichever source wins, the local path or the content URL, is passed
                        // through replaceCdnHosts again before loading. The same drawable serves
                        // as both placeholder and error image.
                        holder.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        // Prefer the local file when it still exists
                        com.bumptech.glide.Glide.with(this@CollectionSearchActivity).applyDefaultRequestOptions(
                            RequestOptions().error(R.drawable.drawable_default_empty)
                                .placeholder(R.drawable.drawable_default_empty)
                        ).load(
                            ChatHelper.replaceCdnHosts(
                                if (msgBean.localAudioPath
                                        .isNullOrEmpty() || !UriFileUtils.isFileExists(ChatHelper.replaceCdnHosts(msgBean.localAudioPath))
                                ) msgBean.content else msgBean.localAudioPath
                            )
                        ).into(holder.getImageView(R.id.ivContent))
                    }
                    "video" -> {
                        holder.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        // For video, the thumbnail comes from remark, not content. The play icon
                        // and a dark overlay layer are then shown on top of it.
                        com.bumptech.glide.Glide.with(this@CollectionSearchActivity).applyDefaultRequestOptions(
                            RequestOptions().error(R.drawable.drawable_default_empty)
                                .placeholder(R.drawable.drawable_default_empty)
                        ).load(ChatHelper.replaceCdnHosts(msgBean.remark)).into(holder.getImageView(R.id.ivContent))
                        holder.getView(R.id.ivPlay).visibility = View.VISIBLE
                        holder.getView(R.id.viewLayerVideo).visibility = View.VISIBLE
                    }
                    "file" -> {
                        holder.getView(R.id.relativeFile).visibility = View.VISIBLE
                        // remark holds a JSON object with fileName, fileSize and fileType. A
                        // missing key prints as "null", because toString is called on a null
                        // value.
                        val fileInfo: JSONObject = JSON.parseObject(msgBean.remark)
                        holder.getTextView(R.id.tvFileName).text = fileInfo["fileName"].toString()
                        holder.getTextView(R.id.tvFileSize).text = fileInfo["fileSize"].toString()
                        // fileType is compared by equality against six known names. Any other
                        // value, including a missing one, gets icon_undefine.
                        val fileType = fileInfo["fileType"]
                        (holder.getImageView(R.id.ivType)).setImageResource(
                            when {
                                fileType == "word" -> {
                                    R.mipmap.icon_word
                                }

                                fileType == "excel" -> {
                                    R.mipmap.icon_excel
                                }

                                fileType == "ppt" -> {
                                    R.mipmap.icon_ppt
                                }

                                fileType == "pdf" -> {
                                    R.mipmap.icon_pdf
                                }

                                fileType == "zip" -> {
                                    R.mipmap.icon_zip
                                }

                                fileType == "txt" -> {
                                    R.mipmap.icon_txt
                                }

                                else -> {
                                    R.mipmap.icon_undefine
                                }
                            }
                        )
                    }
                }
            }
        }
        // A LinearLayoutManager gives a single vertical list.
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
    }


    override fun initListener() {
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled here. Any other action falls through to return
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // When the field counts as empty, the action is consumed and no search or
                    // state change happens.
                    if (Utils.isInputEmpty(findViewById(R.id.etContent)!!, 0)) {
                        return true
                    }
                    // The old results are cleared and redrawn before the query, so stale rows
                    // don't show behind the loading state.
                    findViewById<MultipleLayout>(R.id.transLayout)!!.showLoading()
                    getData().clear()
                    adapter.notifyDataSetChanged()
                    searchText = findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                    hideKeyboard()
                    // The database query runs synchronously inside the listener, using the query
                    // as the last argument.
                    val data =
                        DbDao.getInstance(this@CollectionSearchActivity.applicationContext)
                            .searchCollections(null, null, 0, searchText!!)
                    // If the query returns null, nothing below runs, and the layout stays in its
                    // loading state.
                    data?.run {
                        findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                        // Each result is unwrapped to its MsgBean. A null entry would throw here.
                        getData().addAll(this.map { collectionInfo ->
                            collectionInfo!!.bean
                        })
                        adapter.notifyDataSetChanged()
                        // For an empty result, the message is built from a format string with the
                        // HTML-encoded query. This makes characters such as < in the query display
                        // literally rather than being parsed by Html.fromHtml.
                        if (getData().isEmpty()) {
                            findViewById<MultipleLayout>(R.id.transLayout)!!.showEmpty()
                            ((findViewById<MultipleLayout>(R.id.transLayout)!!
                                .findViewById<View>(R.id.tvEmpty)) as TextView).text =
                                Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user_regex), TextUtils.htmlEncode(searchText)))
                        } else {
                            findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                        }
                    }
                }
                // After a search, the action is still reported as not consumed.
                return false
            }
        })
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            finish()
        }
        // position indexes the shared list, which holds the current search results.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (isSend) {
                    val dialog = SendCollectionDialog(this@CollectionSearchActivity)
                    // The dialog gets the tapped message wrapped in a new CollectionMsgBean,
                    // together with the avatar and name from the launch intent.
                    dialog.setData(CollectionMsgBean().apply { bean = getData()[position] }, avatar, userName)
                    dialog.setClickListener(View.OnClickListener {
                        // On confirm, the message goes back to the caller as RESULT_OK under
                        // "data", and the screen closes.
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra("data", getData()[position])
                        )
                        finish()
                    })
                    dialog.show()
                } else {
                    // Without isSend, the details screen opens with the message passed under
                    // "data".
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this@CollectionSearchActivity,
                        CollectionDetailsActivity::class.java,
                        arrayOf(Pair("data", getData()[position]))
                    )
                }
            }
        })
    }

    /**
     * Nothing loads up front; the list stays empty until the first search.
     */
    override fun initData() {

    }


    /**
     * Uses the search field's window token, so the keyboard is hidden for the window holding that
     * field.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etContent)!!.windowToken, 0)
    }

    /**
     * Returns the same lazily created list on every call.
     */
    private fun getData() = lazyData
}
