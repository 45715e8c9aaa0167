/*
 * Shows a paged history of sent tag messages, fetched from the server with a cursor (`lastId`) and
 * appended to `_list`, the list that backs the adapter. `initData` registers with EventBus, builds
 * the row adapter, attaches a load-more footer and starts the first load. Both load-more and
 * `RefreshEvent` call `loadHistory`, which always requests from the current `lastId`. A refresh
 * resets the cursor to "0", so the next successful response replaces the list instead of appending
 * to it. Tapping a row opens a viewer chosen by `content_type`, and `onDestroy` unregisters from
 * EventBus.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import app.ui.dialog.TagNameDialog
import app.event.RefreshEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.TagHistoryData
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.ShowVideoActivity
import com.ixnelin.moment.module.other.QuoteVoiceActivity
import com.ixnelin.moment.module.other.ShowQuoteTxtAct
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_tag_send_history.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

//标签发送历史的页面
class TagSendHistoryActivity : BaseAct() {
    private lateinit var _adapter: BaseHeaderQuickAdapter<TagHistoryData.TagHistoryBean>
    /**
     * Paging cursor: "0" means the first page and also tells `onSuccess` to clear the list. After
     * each non-empty successful response it becomes the id of the last item received.
     */
    private var lastId: String = "0"
    /**
     * This same instance is handed to the adapter, so every change made here is followed by
     * `notifyDataSetChanged` to redraw.
     */
    private val _list: MutableList<TagHistoryData.TagHistoryBean> by lazy { ArrayList<TagHistoryData.TagHistoryBean>() }

    override fun getLayoutId(): Int {
        return R.layout.activity_tag_send_history
    }
    override fun bindListeners() {
        ivBack.setOnClickListener {
            this.finish()
        }
    }
    override fun setupStatusBar() {
        initStatusBar(true)
    }
    override fun initData() {
        // Registration here pairs with the unregister in `onDestroy`, and it must happen before
        // `onRefreshTagEvent` can receive events.
        EventBus.getDefault().register(this)
        val list: MutableList<TagHistoryData.TagHistoryBean> = this._list
        this._adapter = object : BaseHeaderQuickAdapter<TagHistoryData.TagHistoryBean>(this, R.layout.item_tag_history, list) {
                @SuppressLint("SetTextI18n")
                override fun convert(helper: SparseViewHolder, item: TagHistoryData.TagHistoryBean) {
                    // A null `user_count` is shown as 0, giving "共0位接收人".
                    helper.getTextView(R.id.tvReceivedCount).setText("共" + (item.user_count ?: "0") + "位接收人")
                    helper.getTextView(R.id.tvReceived).setText(item.usernames)
                    val tvContent = helper.getTextView(R.id.tvContent)
                    // For voice, file, image and video, `content` holds a path (the click handler
                    // passes it as one), so a bracketed placeholder is shown instead. Any other
                    // type, null included, shows the raw content.
                    when (item.content_type) {
                        "voice" -> tvContent.setText(
                            "[" + getString(
                                R.string.string_audio
                            ) + "]"
                        )
                        "file" -> tvContent.setText(
                            "[" + getString(
                                R.string.string_file
                            ) + "]"
                        )
                        "img" -> tvContent.setText("[图片]")
                        "video" -> tvContent.setText("[视频]")
                        else -> tvContent.setText(item.content)
                    }

                    // `created_at` is in seconds and is scaled to milliseconds, e.g. 1,000 becomes
                    // 1,000,000.
                    helper.getTextView(R.id.tvTime).setText(
                        TimeUtils.formatDateTimeMillis(
                            item.created_at * 1000L
                        )
                    )
                    val tvSendAgain = helper.getView(R.id.tvSendAgain)
                    tvSendAgain.setOnClickListener {
                        // The row's `tag_id` is passed under the key "id" to reopen the send
                        // screen for that tag.
                        this@TagSendHistoryActivity.startActivity<TagSendActivity>("id" to item.tag_id)
                    }
                    // Tapping the receivers area shows the full `usernames` string in a dialog.
                    val llReceived = helper.getView(R.id.viewReceived)
                    llReceived.setOnClickListener {
                        val dialog = TagNameDialog(this@TagSendHistoryActivity)
                        dialog.setTagName(item.usernames)
                        dialog.show()
                    }
                    // Dispatches on content type: image and video open their viewers with a
                    // fade-in animation, file opens the file browser, and voice also passes
                    // `remark` as "length". A null or unmatched type falls through to the text
                    // viewer. Any exception thrown while starting an activity is silently dropped.
                    helper.itemView.setOnClickListener {
                        val activity = this@TagSendHistoryActivity
                        try {
                            if (item.content_type != null) {
                                val contentType: String = item.content_type
                                when (contentType) {
                                    "img" -> {
                                        activity.startActivity<ShowPicActivity>("path" to item.content)
                                        activity.overridePendingTransition(R.anim.act_enter_alpha, 0)
                                        // Each branch returns early so the text viewer at the end
                                        // is not opened as well.
                                        return@setOnClickListener
                                    }
                                    "file" -> {
                                        activity.startActivity<FileBrowserActivity>("path" to item.content)
                                        return@setOnClickListener
                                    }
                                    "video" -> {
                                        activity.startActivity<ShowVideoActivity>("video" to item.content)
                                        activity.overridePendingTransition(R.anim.act_enter_alpha, 0)
                                        return@setOnClickListener
                                    }
                                    "voice" -> {
                                        activity.startActivity<QuoteVoiceActivity>(
                                            "path" to item.content,
                                            "length" to item.remark
                                        )
                                        return@setOnClickListener
                                    }
                                    else -> {}
                                }
                            }
                            activity.startActivity<ShowQuoteTxtAct>("content" to item.content)
                        } catch (e: Exception) {
                        }
                    }
                }
            }

        val lv = recyclerView
        lv.adapter = this._adapter
        val loadMoreView = LayoutInflater.from(this).inflate(
            R.layout.view_loadmore,
            lv, false
        )
        this._adapter.attachToRecyclerView(lv, lv.layoutManager, loadMoreView)
        // The footer starts in EMPTY; only a successful page of 10 or more items switches it to
        // READY.
        this._adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        // The page argument is ignored by `loadHistory`; the next page is chosen purely by
        // `lastId`.
        _adapter.setLoadMoreListener {
            this.loadHistory(0)
        }
        this.loadHistory(0)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTagEvent(event: RefreshEvent) {
        // Resetting the cursor makes the next successful load clear the old rows before adding the
        // fresh first page.
        this.lastId = "0"
        this.loadHistory(0)
    }

    /**
     * Overlapping calls share `lastId`, so a response arriving after a refresh can still append to
     * or clear the list.
     */
    private fun loadHistory(page: Int) {
        OkClientHelper.get(this,
            "tag/get_message_history_list?last_id=" + this.lastId,
            TagHistoryData::class.java, object : ResultCallback {
                override fun onFailure(o: Any?) {
                    // On failure, READY (the same state set after a full page) is restored so the
                    // footer can load again.
                    _adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                    showToast(DataConverter.toMessage(o))
                    multipleLayout.showContent()
                }

                override fun onSuccess(o: Any?) {
                    val tagHistoryData = o as TagHistoryData
                    if (tagHistoryData.code == 200) {
                        // Clearing happens only on the first load or after a refresh, and only
                        // once the response reports code 200.
                        if (lastId == "0") {
                            _list.clear()
                            _adapter.notifyDataSetChanged()
                        }
                        val tagHistoryBeans: MutableList<TagHistoryData.TagHistoryBean>? = tagHistoryData.data.list
                        if (tagHistoryBeans != null) {
                            _list.addAll(tagHistoryBeans)
                            _adapter.notifyDataSetChanged()
                            try {
                                // An empty list would make the index -1 and throw; the catch
                                // leaves `lastId` unchanged in that case.
                                lastId = tagHistoryBeans[tagHistoryBeans.size - 1].id
                            } catch (e: Exception) {
                            }
                        }
                        // A page of 10 or more items is taken to mean more may follow. For
                        // example, 10 items gives READY, while 7 items or a null list (counted as
                        // 0) gives EMPTY.
                        if ((tagHistoryData.data.list?.size ?: 0) >= 10) {
                            _adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                        } else {
                            _adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                        }
                    }
                    // The content view is shown whatever the response code, even when no rows
                    // changed.
                    val multipleLayout = multipleLayout
                    multipleLayout.showContent()
                }
            })
    }

}
