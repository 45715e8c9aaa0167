/*
 * Shows one chat's image and video messages in a four-column grid under year-month sticky headers,
 * and opens the full-screen viewer on tap. initData builds the adapter over imageList and calls
 * loadImages. loadImages reads that chat's media messages from the local database as an Rx stream
 * on the main thread, gives each a year-month group name, appends them and scrolls down. The click
 * handler turns the grid position into the viewer's index.
 */
package com.ixnelin.moment.module.chat.chatHistory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.widget.MultipleLayout
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.StickyHeaderDecoration
import app.util.replaceCdnHosts
import app.util2.TimeUtils
import app.util2.Utils
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import rx.android.schedulers.AndroidSchedulers

class SearchImageActivity : BaseAct() {

    /**
     * Backing list for the adapter and headers; loadImages appends without clearing, so each
     * emission adds rows.
     */
    private val imageList : ArrayList<MsgBean> by lazy { arrayListOf() }
    private lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>
    private var chatKey: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_recycler
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.string_image_and_video)
        chatKey = intent.getStringExtra(EXTRA_CHAT_KEY)
        adapter = object : BaseHeaderQuickAdapter<MsgBean>(this , R.layout.item_album_history , imageList){
            // A video loads its thumbnail from remark and an image from content; the video icon is
            // set both ways because rows are recycled.
            override fun convert(helper: SparseViewHolder, item: MsgBean) {
                Glide.with(this@SearchImageActivity)
                    .applyDefaultRequestOptions(
                        RequestOptions()
                            .override(120)
                            .centerCrop()
                    )
                    .asBitmap()
                    .load(
                        (if (item.content_type == "video") item.remark else item.content).replaceCdnHosts()
                    )
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(helper.getImageView(R.id.iv_album))
                if (item.content_type == "video") {
                    helper.getView(R.id.ivVideo).visibility = View.VISIBLE
                }else {
                    helper.getView(R.id.ivVideo).visibility = View.GONE
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv)!!.adapter = adapter

        findViewById<RecyclerView>(R.id.rv)!!.addItemDecoration(object : StickyHeaderDecoration(this){
            override fun getHeaderText(position: Int): String? {
               // Headers group by the groupname set in loadImages; an out-of-range position yields
               // null instead of throwing.
               return try {
                   imageList[position].groupname
               } catch (e: Exception) {
                   null
               }
            }
        }.apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    this@SearchImageActivity,
                    R.color.colorWhite
                )
            )
            setTextOffset(Utils.dpToPx(this@SearchImageActivity, 12f).toInt())
        })

        loadImages( 0)

    }

    override fun initListener() {
        // The viewer index counts from the end: with 10 items, tapping position 0 passes 9 and
        // position 9 passes 0.
        adapter.setOnItemClickListener { _, i ->
            startActivity<ShowPicActivity>("key" to chatKey,
                "index" to imageList.size - i - 1)
            overridePendingTransition(R.anim.act_enter_alpha , 0)
        }

        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        initStatusBar(true)
        // Pull-to-refresh is turned off; loading starts only from initData.
        findViewById<RecyclerView>(R.id.rv)!!.layoutManager = GridLayoutManager(this , 4)
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isEnabled = false
    }

    fun loadImages( page: Int) {
        // Without a chat key nothing is loaded.
        chatKey?.let { key ->
            DbDao.getInstance(this)
                .getMediaMessages(key)
                ?.list()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    // timestamp is in seconds and is multiplied by 1000 for the formatter, e.g.
                    // 1700000000 becomes 1700000000000 ms.
                    it.forEach { msg ->
                        msg!!.groupname = TimeUtils.formatYearMonth(msg!!.timestamp * 1000L)
                    }
                    imageList.addAll(it.filterNotNull())
                    adapter.notifyDataSetChanged()
                    // Scrolls to the index of this emission's last item, which puts a first load
                    // at the end of the grid.
                    findViewById<RecyclerView>(R.id.rv)!!.scrollToPosition(it.size - 1)

                    // The empty view is shown only when nothing at all has been loaded.
                    if (imageList.isEmpty()) {
                        findViewById<MultipleLayout>(R.id.llStatus)!!.showEmpty()
                    }
                }
        }
    }

    companion object {
        /**
         * Extra name for the chat key, which is passed on to the viewer under the same name.
         */
        private const val EXTRA_CHAT_KEY = "key"
    }
}
