/*
 * Lists chat file messages that match the search key passed in the intent extra "key", and opens
 * the chosen file. initData builds an anonymous adapter over mData and calls loadFiles, which
 * queries DbDao and delivers results on the main thread to onFilesLoaded. onFilesLoaded appends
 * the results and swaps the empty view for the list. A tap opens the file in FileBrowserActivity,
 * either by its stored path or from the download folder, or starts a download when no local copy
 * exists.
 */
package com.ixnelin.moment.module.chat.chatHistory

import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.DownloadPool
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.ChatHelper
import app.util2.TimeUtils
import app.util2.utils
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.widget.MultipleLayout
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import java.io.File

class SearchFilesActivity : BaseAct() {

    /**
     * Assigned only in initData and read by initListener, so initData must run first or the
     * lateinit access throws.
     */
    lateinit var adapter: BaseHeaderQuickAdapter<MsgBean>
    /**
     * Shared by the adapter and onItemClick, so adapter positions index straight into this list.
     */
    val mData: ArrayList<MsgBean> by lazy { ArrayList<MsgBean>() }
    /**
     * When the extra is missing this stays null, loadFiles does nothing and the empty view
     * remains.
     */
    var searchKey: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_recycler
    }

    override fun initData() {

        findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.string_file)
        searchKey = intent.getStringExtra("key")
        adapter = object :
            BaseHeaderQuickAdapter<MsgBean>(this, R.layout.item_search_files, mData) {
            override fun convert(helper: SparseViewHolder, item: MsgBean) {
                // Prefers from_avatar over avatar and routes the URL through replaceCdnHosts; the
                // default avatar covers both loading and failure.
                Glide.with(this@SearchFilesActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(if (item.from_avatar != null) item.from_avatar!! else item.avatar))
                    .apply(
                        RequestOptions().placeholder(R.mipmap.icon_default_avatar)
                            .error(R.mipmap.icon_default_avatar)
                    )
                    .into(helper.getImageView(R.id.ivRoundAvatar))
                // Non-group rows always show from_name. In a group row with nickname "A",
                // from_name "B", orientation 1 and an empty from_name_remark, the label is "A";
                // with orientation other than 1 the remark is skipped. When nickname equals
                // from_name, a non-empty remark wins.
                helper.getTextView(R.id.tvName).text = if (item.type == "group") {
                    if (item.nickname != item.from_name) {
                        if (item.orientation == 1) {
                            if (TextUtils.isEmpty(item.from_name_remark))
                                if (TextUtils.isEmpty(item.nickname)) item.from_name else item.nickname
                            else item.from_name_remark
                        } else {
                            if (TextUtils.isEmpty(item.nickname)) item.from_name else item.nickname
                        }

                    } else {
                        if (TextUtils.isEmpty(item.from_name_remark)) if (TextUtils.isEmpty(item.nickname)) item.from_name else item.nickname else item.from_name_remark
                    }
                } else {
                    item.from_name
                }
                helper.getTextView(R.id.tvTimes).text = TimeUtils.formatTime(item.timestamp)
                try {
                    // remark is expected to be a JSON object with fileName, fileSize and fileType;
                    // any exception while parsing or reading it falls through to the catch branch.
                    val fileInfo = JSON.parseObject(item.remark)
                    // The values go through string templates, so a missing key is shown as the
                    // text "null".
                    helper.getTextView(R.id.tvFileName).text = "${fileInfo.get("fileName")}"
                    helper.getTextView(R.id.tvFileSize).text = "${fileInfo.get("fileSize")}"
                    val imageView: ImageView = helper.getImageView(R.id.ivType)
                    // Any fileType other than the six listed, including a missing one, gets the
                    // generic icon.
                    imageView.setImageResource(
                        when (fileInfo.get("fileType")) {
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
                    // Fallback: the raw remark as the name, a fixed size label and the generic
                    // icon.
                    helper.getImageView(R.id.ivType).setImageResource(R.mipmap.icon_undefine)
                    helper.getTextView(R.id.tvFileName).text = item.remark
                    helper.getTextView(R.id.tvFileSize).text = "未知"
                }
            }
        }


        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        loadFiles(0)
    }

    override fun initListener() {

        adapter.setOnItemClickListener { view, position -> onItemClick(view, position) }

        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            onBackClick(it)
        }
    }

    override fun initViewState() {

        initStatusBar(true)
        val rv = findViewById<RecyclerView>(R.id.recyclerView)!!
        rv.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh is turned off, so the list only fills through loadFiles.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = false

        // The empty state stays visible until onFilesLoaded receives at least one message.
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
    }

    fun loadFiles(lastTime: Int) {
        searchKey?.let {
            // A null from getFileMessages or list() skips the query silently. Results are observed
            // on the main thread because onFilesLoaded touches the adapter and views.
            DbDao.getInstance(this).getFileMessages(it)?.list()
                ?.run {
                    observeOn(AndroidSchedulers.mainThread())?.subscribe {
                        onFilesLoaded(it)
                    }
                }
        }
    }

    private fun onFilesLoaded(it: List<MsgBean>) {
        // Each call appends rather than replaces, so the same results loaded twice would appear
        // twice.
        mData.addAll(it)
        adapter.notifyDataSetChanged()
        if (mData.isNotEmpty()) findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
    }

    private fun onItemClick(view: View, position: Int) {
        // Sent files (orientation 1) keep a local path as content; others are looked up in the download folder
        if (mData[position].orientation != 1) {

            // The local copy is looked up by the name utils.getFileName derives from content,
            // inside the app-specific external "downFile" directory.
            val file = File(
                this.getExternalFilesDir("downFile"),
                utils.getFileName(mData[position].content)
            )
            if (file.exists()) {
                // Records on the bean that a local copy was found, then opens it.
                mData[position].isFileExist = true

                startActivity<FileBrowserActivity>(Pair("path", file.absolutePath))
            }
            if (!file.exists()) {

                // On Android M and later without write permission, the tap only requests it with
                // request code 153 and returns, so no download starts on that tap.
                if (isAtLeastM() && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        153
                    )
                    return
                }
                // Downloads from the CDN-rewritten content URL, and progress is forwarded to
                // onDownloadProgress.
                DownloadPool.getInstance().download(
                    applicationContext,
                    ChatHelper.replaceCdnHosts(mData[position].content)
                ) { progress: Float, totalSize: String ->

                    onDownloadProgress(progress = progress, totalSize)
                }
            }
        } else {
            // For orientation 1, content is passed directly as the file path.
            startActivity<FileBrowserActivity>(Pair("path", mData[position].content))
        }
    }

    // Download progress is not shown on this screen
    private fun onDownloadProgress(progress: Float, totalSize: String) {

    }

    private fun onBackClick(view: View) {
        finish()
    }
}
