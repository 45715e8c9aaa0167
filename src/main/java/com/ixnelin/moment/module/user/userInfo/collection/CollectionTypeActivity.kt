/*
 * Shows one category of saved collection messages (text, images with videos, voice or files), read
 * page by page from the local database. It either opens a chosen item's details or, in send mode,
 * confirms the item in a dialog and returns it to the caller. initViews reads the intent extras to
 * pick the query type and title, builds the adapter that draws each MsgBean by its content_type,
 * and loads page 0; initListeners then wires paging, back and item clicks. mData is the list
 * handed to the adapter, and both loading and EventBus delete or edit events change it before
 * notifying the adapter.
 */
package com.ixnelin.moment.module.user.userInfo.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.EmojiTextView

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.SendCollectionDialog
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.event.CollectionDeleteEvent
import app.util.ChatHelper
import app.util2.TimeUtils

import kotlinx.android.synthetic.main.activity_collection.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class CollectionTypeActivity : BaseAct() {
    lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>
    /**
     * Zero-based page index passed to searchCollections; page 0 replaces the list and later pages
     * append to it.
     */
    var page = 0
    /**
     * Query filters for searchCollections; they stay null when the intent's "type" matches none of
     * the four known values.
     */
    var type: String? = null
    var secondType: String? = null
    /**
     * When true, tapping an item offers to send it and returns it as the activity result instead
     * of opening its details.
     */
    var isSend: Boolean = false
    /**
     * Passed on to SendCollectionDialog together with the item.
     */
    var avatar: String? = null
    var userName: String? = null

    private val mData: ArrayList<MsgBean> by lazy {
        ArrayList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }

    override fun initViews() {
        // Registration must come before any CollectionDeleteEvent is posted; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this)
        isSend = intent.getBooleanExtra("isSend",false)
        if(isSend){
            tvTitle.text = "发送收藏的内容"
        }

        avatar = intent.getStringExtra("avatar")
        userName = intent.getStringExtra("name")

        when (intent.getStringExtra("type")) {
            "txt" -> {
                type = "txt"
                tvTitle.text = "文字"
            }
            "img" -> {
                type = "img"
                // Images and videos share one screen, so "img" also sets secondType so the query
                // can cover video entries.
                secondType = "video"
                tvTitle.text = "图片和视频"
            }
            "voice" -> {
                type = "voice"
                tvTitle.text = "语音"
            }
            "file" -> {
                type = "file"
                tvTitle.text = "文件"
            }
        }

        adapter = object : BaseHeaderQuickAdapter<MsgBean>(
            this,
            R.layout.item_collection,
            getMsgList()
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder?, bean: MsgBean?) {
                helper!!.getTextView(R.id.tvInfo).text =
                    "${bean!!.nickname}  ${TimeUtils.formatTime(bean.timestamp)}"

                // Rows are recycled, so every content view is hidden first and only the one for
                // this content_type is shown again; otherwise a reused row could keep a previous
                // item's image or file block.
                hideContentViews(helper)
                when (bean.content_type) {
                    "txt" -> {
                        helper.getView(R.id.tvContent).visibility = View.VISIBLE
                        (helper.getTextView(R.id.tvContent) as EmojiTextView).setEmojiText(bean.content)
                    }
                    "img" -> {
                        helper.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        Glide.with(this@CollectionTypeActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().error(R.drawable.drawable_default_empty)
                                    .placeholder(R.drawable.drawable_default_empty)
                            ).load(ChatHelper.replaceCdnHosts(bean.content))
                            .into(helper.getImageView(R.id.ivContent))
                    }
                    "video" -> {
                        helper.getView(R.id.frameImgVideo).visibility = View.VISIBLE
                        Glide.with(this@CollectionTypeActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions().error(R.drawable.drawable_default_empty)
                                    .placeholder(R.drawable.drawable_default_empty)
                            ).load(ChatHelper.replaceCdnHosts(bean.remark))
                            .into(helper.getImageView(R.id.ivContent))
                        helper.getView(R.id.ivPlay).visibility = View.VISIBLE
                        helper.getView(R.id.viewLayerVideo).visibility = View.VISIBLE
                    }
                    "voice" -> {
                        helper.getView(R.id.linearAudio).visibility = View.VISIBLE
                        // remark holds the duration as seconds text: empty or null shows "00:01",
                        // "5" becomes "00:05", and "12" is used as is for "00:12".
                        helper.getTextView(R.id.tvTime).text = if (bean.remark.isNullOrEmpty()) {
                            "00:01"
                        } else {
                            "00:${
                                if (bean.remark.length == 1) {
                                    "0${bean.remark}"
                                } else {
                                    bean.remark
                                }
                            }"
                        }
                    }
                    "file" -> {
                        helper.getView(R.id.relativeFile).visibility = View.VISIBLE
                        // For files, remark is a JSON object whose fileName and fileSize are shown
                        // as text and whose fileType picks the icon.
                        val obj = JSON.parseObject(bean.remark)
                        helper.getTextView(R.id.tvFileName).text = "${obj["fileName"]}"
                        helper.getTextView(R.id.tvFileSize).text = "${obj["fileSize"]}"
                        helper.getImageView(R.id.ivType).setImageResource(
                            when {
                                obj["fileType"] == "word" -> {
                                    R.mipmap.icon_word
                                }
                                obj["fileType"] == "excel" -> {
                                    R.mipmap.icon_excel
                                }
                                obj["fileType"] == "ppt" -> {
                                    R.mipmap.icon_ppt
                                }
                                obj["fileType"] == "pdf" -> {
                                    R.mipmap.icon_pdf
                                }
                                obj["fileType"] == "zip" -> {
                                    R.mipmap.icon_zip
                                }
                                obj["fileType"] == "txt" -> {
                                    R.mipmap.icon_txt
                                }
                                else -> {
                                    // Any fileType not in the list above, including a missing one,
                                    // gets the generic icon.
                                    R.mipmap.icon_undefine
                                }
                            }
                        )
                    }
                }
            }

            private fun hideContentViews(helper: SparseViewHolder) {
                helper.getView(R.id.frameImgVideo).visibility = View.GONE
                helper.getView(R.id.tvContent).visibility = View.GONE
                helper.getView(R.id.linearAudio).visibility = View.GONE
                helper.getView(R.id.relativeFile).visibility = View.GONE
                helper.getView(R.id.ivPlay).visibility = View.GONE
                helper.getView(R.id.viewLayerVideo).visibility = View.GONE
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.attachToRecyclerView(
            recyclerView,
            recyclerView.layoutManager,
            LayoutInflater.from(this).inflate(R.layout.view_loadmore, recyclerView, false)
        )
        // Initial state before the first query; loadCollections switches it to GONE and, after a
        // full batch, to READY.
        adapter.updateLoadState(BaseQuickAdapter.ELoadState.EMPTY)

        // Runs synchronously on this thread during initViews, so page 0 is shown before any
        // load-more can start.
        loadCollections()
    }

    override fun initListeners() {
        ivReturn.setOnClickListener {
            finish()
        }

        adapter.setLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the query, so the first load-more asks for page 1.
                page++
                loadCollections()
            }
        })

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                if(isSend){
                    val dialog = SendCollectionDialog(this@CollectionTypeActivity)
                    // The dialog takes a CollectionMsgBean, so the clicked MsgBean is wrapped in a
                    // new one.
                    dialog.setData(CollectionMsgBean().apply { bean = mData[position] }, avatar, userName)
                    dialog.setClickListener {
                        // Hands the clicked MsgBean back to the caller under "data" with
                        // RESULT_OK, then closes this screen.
                        setResult(RESULT_OK, Intent().putExtra("data",mData[position]))
                        finish()
                    }
                    dialog.show()
                }else{
                    startActivity<CollectionDetailsActivity>("data" to mData[position])
                }
            }
        })
    }

    override fun hideSearchBar() {
        ivSearch.visibility = View.GONE
        relativeTop.visibility = View.GONE
    }

    //加载的收藏
    fun loadCollections() {
        // If searchCollections returns null, nothing below runs and the list and load state stay
        // unchanged.
        DbDao.getInstance(applicationContext)
            .searchCollections(type, secondType, page, null)?.also { list ->
                adapter.updateLoadState(BaseQuickAdapter.ELoadState.GONE)
                // Each collection row is unwrapped to its MsgBean; the `!!` assumes the returned
                // list holds no null entries.
                val newList =ArrayList<MsgBean>()
                list.forEach { collection->
                    newList.add(collection!!.bean)
                }

                if (page == 0) {
                    getMsgList().clear()
                }
                getMsgList().addAll(newList)
                //                此时数据已经发生变化，UI层未及时刷新
                adapter.notifyDataSetChanged()
                // A batch of 20 or more is taken as a sign that another page may exist, so
                // load-more is enabled again; a smaller batch leaves the state GONE and paging
                // stops.
                if (newList.size >= 20) {
                    adapter.updateLoadState(BaseQuickAdapter.ELoadState.READY)
                }
                // The empty view appears only when the whole list is empty, for example when page
                // 0 returned nothing.
                if (getMsgList().size == 0) {
                    rlTransLayout.showEmpty()
                }
            }

    }

    fun getMsgList(): ArrayList<MsgBean> {
        return mData
    }

    //取消收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: CollectionDeleteEvent) {
        // Only the first message whose mid equals the event's mid is affected.
        var bean: MsgBean? = null
        if (getMsgList().size != 0) {
            for (msg in getMsgList()) {
                if (msg.mid == event.mid) {
                    bean = msg
                    break
                }
            }
        }
        if (bean != null) {
            // Event type 0 removes the item; any other type replaces its content with the event's
            // content and redraws only that row.
            if (event.type == 0) {//删除条目
                getMsgList().remove(bean)
                adapter.notifyDataSetChanged()
            } else {//内容发生改变，改变内容
                bean.content = event.content
                adapter.notifyItemChanged(getMsgList().indexOf(bean))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here, after registration in initViews, keeps EventBus from delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
