/*
 * Shows one saved collection item and offers actions on it. initViews reads the item from the
 * intent, stores it in collectionMsg and reveals only the layout for its content type: image,
 * text, file, video or voice. initData wires the back button, the more-actions dialog and the
 * per-type click handlers, and every handler reads collectionMsg. For each field, the embedded
 * message bean's value is preferred over the collection's own value. Voice playback runs through a
 * lazily created AudioPlayer, and the proximity sensor switches its output mode. EventBus keeps
 * the shown text in sync with edits and broadcasts deletions to other screens.
 */
package com.ixnelin.moment.module.user.userInfo.collection

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import i.f.a.decor.SimplePlaybackListener
import app.event.MidEvent
import app.util.ChatHelper
import app.net.ResultCallback
import app.net.UrlChecker
import app.ui.dialog.CollectionDialog
import app.ui.dialog.ExitLoginDialog
import app.util2.AudioPlayer
import app.util2.PrefsUtils
import app.util2.Utils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseSensorActivity
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.downloadPic
import com.ixnelin.moment.extension.downloadVideo
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.module.chat.ForwardActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.ShowVideoActivity
import com.ixnelin.moment.module.chat.cacheCollectionVoice
import com.ixnelin.moment.module.chat.cacheMsgVoice
import com.ixnelin.moment.module.chat.getAudioCachePath
import com.ixnelin.moment.module.chat.getImageRotation
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.moment.widget.PlayVoiceWaveView
import com.ixnelin.moment.widget.RectRelativeView
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * State is a view lookup cache, the player and the current item; collectionMsg is assigned once in
 * initViews, and every click handler does nothing while it is null.
 */
class CollectionDetailsActivity : BaseSensorActivity() {

    // 已查找过的控件缓存
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // 音频管理器懒加载，用于播放消息中的语音内容
    private val audioPlayer: AudioPlayer by lazy { AudioPlayer(this) }

    // 当前收藏消息数据
    private var collectionMsg: CollectionMsgBean? = null

    override val layoutId: Int get() = R.layout.activity_collection_details

    override fun initListeners() {
        // 开启传感器管理
        enableSensorManager(true)
    }

    override fun initData() {
        // 回退键点击事件：关闭当前页面
        getCachedView<ImageView>(R.id.iv_back)!!.setOnClickListener { finish() }

        // 更多操作菜单点击事件
        getCachedView<ImageView>(R.id.iv_more)!!.setOnClickListener {
            // The dialog opens only after an item has been loaded; taps before that are ignored.
            collectionMsg?.also { msg ->
                CollectionDialog(this).apply {
                    // The dialog's media type comes from the bean when one exists, so an item
                    // wrapping a chat message follows that message's type.
                    setMediaType(msg.bean?.content_type ?: msg.content_type)
                    setClickListener { view ->
                        when (view.id) {
                            R.id.tvEdit -> {
                                // 编辑文本内容，跳转到文本编辑页面
                                this@CollectionDetailsActivity.startActivity<EditCollectionTxtActivity>(
                                    Pair("data", msg),
                                )
                            }

                            R.id.tvCopy -> {
                                // 复制文本到系统剪贴板
                                val clipboardManager =
                                    this@CollectionDetailsActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // Copies the collection's own content field, not the bean's, even
                                // when a bean is present.
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", msg.content))
                                showToast("复制成功")
                            }

                            R.id.tvDelete -> {
                                // 弹出确认删除对话框
                                val delDialog = ExitLoginDialog(this@CollectionDetailsActivity)
                                delDialog.setTexts("是否确定删除？", null)
                                // Deletion runs only from the confirmation dialog's click
                                // listener, never directly from the menu.
                                delDialog.setClickListener {
                                    // 执行删除收藏操作
                                    deleteCollection()
                                }
                                delDialog.show()
                            }

                            R.id.tvSave -> {
                                // 申请WRITE_EXTERNAL_STORAGE权限以保存媒体文件
                                if (isAtLeastM() && ContextCompat.checkSelfPermission(
                                        this@CollectionDetailsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    ActivityCompat.requestPermissions(
                                        this@CollectionDetailsActivity,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 153,
                                    )
                                } else {
                                    // 根据媒体类型保存图片或视频至本地
                                    if (UrlChecker.isWebUrl(msg.content)) {
                                        // A web URL of type img goes to downloadPic, and any other
                                        // web URL is treated as a video; content that is not a web
                                        // URL gets the local-video toast.
                                        if (msg.content_type == "img") {
                                            downloadPic(this@CollectionDetailsActivity, msg.content) { result ->
                                                showToast(result)
                                            }
                                        } else if (UrlChecker.isWebUrl(msg.content)) {
                                            // The loading overlay stays up until the download
                                            // callback shows the content again.
                                            getCachedView<MultipleLayout>(R.id.transLayout)!!.showLoading()
                                            try {
                                                downloadVideo(applicationContext, msg.content) { result ->
                                                    if (!isDestroyed) runOnUiThread {
                                                        getCachedView<MultipleLayout>(R.id.transLayout)!!.showContent()
                                                        showToast(result)
                                                    }
                                                }
                                            } catch (e: Exception) {
                                            }
                                        } else showToast("视频已存在本地")
                                    } else showToast("视频已存在本地")
                                }
                            }

                            R.id.tvForward -> {
                                // 转发收藏内容
                                var bean = msg.bean
                                // Items saved without a message bean get a fresh MsgBean built
                                // from the collection's content, type and remark, with status 0,
                                // so ForwardActivity always receives a bean.
                                if (bean == null) {
                                    bean = MsgBean()
                                    bean.content = msg.content
                                    bean.content_type = msg.content_type
                                    bean.remark = msg.remark
                                    bean.setMsgStatus(0)
                                }
                                this@CollectionDetailsActivity.startActivity<ForwardActivity>(
                                    Pair("data", bean),
                                )
                            }

                            // Send follows the same path as Forward and also opens
                            // ForwardActivity, but it reads the bean through the collectionMsg
                            // field instead of the captured msg.
                            R.id.tvSend -> {
                                // 发送收藏内容
                                var bean = collectionMsg?.bean
                                if (bean == null) {
                                    bean = MsgBean()
                                    bean.content = msg.content
                                    bean.content_type = msg.content_type
                                    bean.remark = msg.remark
                                    bean.setMsgStatus(0)
                                }
                                this@CollectionDetailsActivity.startActivity<ForwardActivity>(
                                    Pair("data", bean),
                                )
                            }
                        }
                    }
                    show()
                }
            }
        }

        // 视频卡片点击事件：跳转到视频播放页面
        getCachedView<CardView>(R.id.cv)!!.setOnClickListener {
            // The video card passes the bean's content if present, otherwise the collection's
            // content, as the video extra.
            collectionMsg?.also { msg ->
                val content = msg.bean?.content ?: msg.content
                startActivity<ShowVideoActivity>(
                    Pair("video", content),
                )
            }
        }

        // 文件布局点击事件：跳转到文件浏览器页面
        getCachedView<RelativeLayout>(R.id.rl_file_layout)!!.setOnClickListener {
            // The file path uses the same fallback, bean content first and then collection
            // content.
            collectionMsg?.also { msg ->
                val path = msg.bean?.content ?: msg.content
                startActivity<FileBrowserActivity>(
                    Pair("path", path),
                )
            }
        }

        // 语音播放布局点击事件：播放或停止语音消息
        getCachedView<RelativeLayout>(R.id.rl_voice_layout)!!.setOnClickListener {
            // A tap toggles playback: a tap while playing only stops; otherwise it starts playing
            // the item.
            if (audioPlayer.isPlaying()) audioPlayer.stop()
            else collectionMsg?.also { msg ->
                val url = msg.bean?.content ?: msg.content
                if (UrlChecker.isWebUrl(url)) {
                    // Remote audio is played only from its local cache path, never streamed from
                    // the URL.
                    val audioPath = getAudioCachePath(url)
                    val file = File(audioPath)
                    if (file.exists()) {
                        audioPlayer.setPath(getAudioCachePath(url))
                        // The ear-mode preference is stored per user by appending App.uid to the
                        // key; true selects play(0), false selects play(3).
                        val isEar = PrefsUtils.getBoolean2(this@CollectionDetailsActivity, "modelEar" + App.uid, false)
                        if (isEar) audioPlayer.play(0) else audioPlayer.play(3)
                    } else {
                        showToast("资源加载中...")
                        // A missing cache file starts caching through both the bean and the
                        // collection, and nothing plays in this tap; the user has to tap again
                        // after the download.
                        msg.bean?.cacheMsgVoice()
                        msg.cacheCollectionVoice()
                    }
                } else {
                    // Content that is not a web URL is taken as a local file path and played only
                    // if the file exists.
                    val file = File(url)
                    if (file.exists()) {
                        audioPlayer.setPath(url)
                        val isEar = PrefsUtils.getBoolean2(this@CollectionDetailsActivity, "modelEar" + App.uid, false)
                        if (isEar) audioPlayer.play(0) else audioPlayer.play(3)
                    } else showToast("文件不存在")
                }
            }
        }

        // 设置音频播放状态监听器，更新语音波纹动画状态
        audioPlayer.setListener(object : SimplePlaybackListener() {
            override fun onStart() {
                // onStart leaves the wave idle; the animation starts only in onPrepared and stops
                // again in onCompletion.
                getCachedView<PlayVoiceWaveView>(R.id.pvv)!!.setPlaying(false, false)
            }

            override fun onPrepared() {
                getCachedView<PlayVoiceWaveView>(R.id.pvv)!!.setPlaying(true, false)
            }

            override fun onCompletion() {
                getCachedView<PlayVoiceWaveView>(R.id.pvv)!!.setPlaying(false, false)
            }
        })

        // 图片预览点击事件：跳转到图片查看页面
        fun onPreviewClick(view: View?) {
            // Unlike the other handlers, which fall back only on null, this one also falls back to
            // the collection content when the bean content is an empty string.
            collectionMsg?.also { msg ->
                val path = if (!TextUtils.isEmpty(msg.bean?.content)) msg.bean?.content else msg.content
                startActivity<ShowPicActivity>(
                    Pair("path", path),
                )
                // The alpha enter animation replaces the default transition for the picture
                // viewer.
                overridePendingTransition(R.anim.act_enter_alpha, 0)
            }
        }
        // The small image view and the tiled large-image view both open the same preview,
        // whichever of the two was made visible.
        getCachedView<CustomRoundImageView>(R.id.iv_pic)!!.setOnClickListener { onPreviewClick(it) }
        getCachedView<SubsamplingScaleImageView>(R.id.imageView)!!.setOnClickListener { onPreviewClick(it) }
    }

    override fun initViews() {
        // 注册事件总线监听收藏内容变化
        EventBus.getDefault().register(this)
        // The item arrives as a Parcelable under the "data" key; when it is missing, no content
        // layout is revealed and the handlers stay inert.
        val msg: CollectionMsgBean? = intent.getParcelableExtra("data")
        collectionMsg = msg
        if (msg != null) {
            // When neither the bean nor the collection has a type, nothing is shown; an unknown
            // type string also matches no branch.
            val type = msg.bean?.content_type ?: msg.content_type
            if (type != null) when (type) {
                "img" -> {
                    // 图片消息类型：显示图片预览区域
                    getCachedView<FrameLayout>(R.id.fl_pic_layout)!!.visibility = View.VISIBLE
                    val content = msg.bean?.content ?: msg.content
                    // A case-insensitive ".gif" match anywhere in the content loads it straight
                    // into the round image view, so animated images skip the size check below.
                    if (content.contains(".gif", true)) {
                        // GIF图片使用Glide加载
                        Glide.with(this).setDefaultRequestOptions(RequestOptions().error(0))
                            .load(ChatHelper.replaceCdnHosts(content))
                            .into(getCachedView<CustomRoundImageView>(R.id.iv_pic)!!)
                    } else {
                        val url = msg.bean?.content ?: msg.content
                        // The image is first fetched as a file so its pixel size can be read
                        // before choosing a view. submit() has no target, so the listener alone
                        // handles the result.
                        Glide.with(this).setDefaultRequestOptions(RequestOptions()).asFile().load(url)
                            .listener(object : RequestListener<File> {
                                override fun onLoadFailed(
                                    e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean,
                                ): Boolean = false

                                override fun onResourceReady(
                                    resource: File, model: Any,
                                    target: Target<File>, dataSource: DataSource, isFirstResource: Boolean,
                                ): Boolean {
                                    // inJustDecodeBounds fills outWidth and outHeight without
                                    // allocating the bitmap.
                                    val options = BitmapFactory.Options().apply {
                                        inJustDecodeBounds = true
                                    }
                                    BitmapFactory.decodeFile(resource?.absolutePath, options)
                                    // Small images go to the round image view and large ones to
                                    // the tiled view. For example, if the screen width is 1080,
                                    // density 3 and screen height 2340, the limits are 3240 wide
                                    // and 4680 high. A 2000×3000 image passes both and uses the
                                    // round view. A 1000×5000 image fails the height limit and
                                    // uses the tiled view.
                                    if (options.outWidth < Utils.getScreenWidth(this@CollectionDetailsActivity) * Utils.getDensity(this@CollectionDetailsActivity) && options.outHeight < Utils.getScreenHeight(this@CollectionDetailsActivity) * 2) {
                                        getCachedView<RectRelativeView>(R.id.rrv)!!.visibility = View.VISIBLE
                                        getCachedView<NestedScrollView>(R.id.nsv)!!.visibility = View.GONE
                                        Glide.with(this@CollectionDetailsActivity).asBitmap()
                                            .apply(
                                                RequestOptions().placeholder(R.drawable.drawable_default_empty)
                                                    .error(R.drawable.drawable_default_empty),
                                            )
                                            .load(resource)
                                            .into(getCachedView<CustomRoundImageView>(R.id.iv_pic)!!)
                                    } else {
                                        // Tiling lets the scale view decode only the visible
                                        // regions. The view state starts at scale 0 with the
                                        // rotation read from the file, so the image displays
                                        // upright.
                                        getCachedView<NestedScrollView>(R.id.nsv)!!.visibility = View.VISIBLE
                                        getCachedView<RectRelativeView>(R.id.rrv)!!.visibility = View.GONE
                                        getCachedView<SubsamplingScaleImageView>(R.id.imageView)!!.setImage(
                                            ImageSource.uri(resource!!.absolutePath).tiling(true),
                                            ImageViewState(0f, PointF(), resource.absolutePath.getImageRotation()),
                                        )
                                    }
                                    // Returning false keeps Glide's normal delivery; all display
                                    // work was already done above.
                                    return false
                                }
                            }).submit()
                    }
                }

                "txt" -> {
                    // 文本消息类型：显示纯文本内容
                    getCachedView<EmojiTextView>(R.id.tvContent)!!.visibility = View.VISIBLE
                    // Text always shows the collection's own content. onDeleteEvent later rewrites
                    // this view and that field together after an edit.
                    getCachedView<EmojiTextView>(R.id.tvContent)!!.setEmojiText(msg.content)
                }

                "file" -> {
                    // 文件消息类型：解析并展示文件信息
                    getCachedView<RelativeLayout>(R.id.rl_file_layout)!!.visibility = View.VISIBLE
                    try {
                        // The file's metadata is a JSON string kept in remark, again preferring
                        // the bean's. Any exception while parsing or reading it is caught, and the
                        // file views keep their layout defaults.
                        val remark = msg.bean?.remark ?: msg.remark
                        val file: JSONObject = JSON.parseObject(remark ?: "")
                        getCachedView<TextView>(R.id.tvFileName)!!.text = file.get("fileName").toString()
                        getCachedView<TextView>(R.id.tvFileSize)!!.text = file.get("fileSize").toString()
                        // Known fileType values map to their own icons, and any other value,
                        // including a missing one, gets the undefined icon.
                        val iconId = when (file.get("fileType")) {
                            "word" -> R.mipmap.icon_word
                            "excel" -> R.mipmap.icon_excel
                            "ppt" -> R.mipmap.icon_ppt
                            "pdf" -> R.mipmap.icon_pdf
                            "zip" -> R.mipmap.icon_zip
                            "txt" -> R.mipmap.icon_txt
                            else -> R.mipmap.icon_undefine
                        }
                        getCachedView<ImageView>(R.id.ivFileType)!!.setImageResource(iconId)
                    } catch (e: Exception) {
                    }
                }

                "video" -> {
                    // 视频消息类型：加载视频封面缩略图
                    getCachedView<CardView>(R.id.cv)!!.visibility = View.VISIBLE
                    // For video, remark holds the cover image reference that Glide loads, not the
                    // video itself.
                    val content = msg.bean?.remark ?: msg.remark
                    Glide.with(this).load(content).into(getCachedView<ImageView>(R.id.iv_cover)!!)
                }

                "voice" -> {
                    // 语音消息类型：计算并显示语音时长
                    getCachedView<RelativeLayout>(R.id.rl_voice_layout)!!.visibility = View.VISIBLE
                    // Duration is formatted as minutes and seconds with minutes fixed at 00. A
                    // remark "5" becomes "00:05", "12" becomes "00:12", and a null or empty remark
                    // leaves the default "00:01". When a bean exists, only its remark is used,
                    // even if it is empty.
                    var text: String? = "00:01"
                    if (msg.bean != null) {
                        if (msg.bean?.remark.isNullOrEmpty().not()) {
                            if (msg.bean?.remark?.length == 1) text = "00:0${msg.bean?.remark}"
                            else text = "00:${msg.bean?.remark}"
                        }
                    } else {
                        if (msg.remark.isNullOrEmpty().not()) {
                            if (msg.remark?.length == 1) text = "00:0${msg.remark}"
                            else text = "00:${msg.remark}"
                        }
                    }
                    getCachedView<TextView>(R.id.tv_voice_duration)!!.text = text
                }
            }
        }
    }

    /**
     * Proximity changes only act during playback: the player is stopped and restarted with play(3)
     * when state is 1, otherwise with play(0). These are the same two values the voice click
     * chooses from the ear-mode preference.
     */
    override fun onProximityStateChanged(state: Int) {
        // 距离传感器状态变化时，切换听筒/扬声器播放模式
        if (state == 1) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.play(3)
            }
        } else {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.play(0)
            }
        }
    }

    /**
     * Runs on the main thread because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MidEvent) {
        // 接收收藏更新事件，刷新文本内容显示
        when (event.code) {
            // Code 1 carries edited text in extra and updates both the view and the in-memory
            // item, so a later copy, forward or send uses the new text. Other codes, including the
            // 0 this screen posts on delete, are ignored here.
            1 -> {
                getCachedView<EmojiTextView>(R.id.tvContent)!!.text = event.extra
                collectionMsg?.content = event.extra
            }
        }
    }

    override fun onDestroy() {
        // The unregister call pairs with the register call in initViews.
        super.onDestroy()
        // 注销事件总线订阅者
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        // Stopping in onStop keeps audio from continuing after the screen is hidden.
        super.onStop()
        // 页面停止时停止音频播放
        if (audioPlayer.isPlaying()) audioPlayer.stop()
    }

    /**
     * The sensor is ignored when a wired headset, Bluetooth A2DP or SCO route is active. If
     * reading the audio manager throws, the base class decides.
     */
    override fun shouldIgnoreSensor(): Boolean {
        return try {
            // 判断是否有有线耳机、蓝牙A2DP或SCO设备连接
            val isWiredHeadsetOn = audioPlayer.getAudioManager().isWiredHeadsetOn
            val isBluetoothA2dpOn = audioPlayer.getAudioManager().isBluetoothA2dpOn
            val isBluetoothScoOn = audioPlayer.getAudioManager().isBluetoothScoOn
            isWiredHeadsetOn || isBluetoothA2dpOn || isBluetoothScoOn
        } catch (e: Exception) {
            super.shouldIgnoreSensor()
        }
    }

    /**
     * 执行删除收藏操作。
     * 带消息数据的收藏直接删除本地记录；否则先调用接口删除，成功后删除本地记录并发送删除事件。
     */
    fun deleteCollection() {
        // An item with a bean is removed only from the local database. Items without one are first
        // deleted on the server through the item's id.
        if (collectionMsg?.bean != null) {
            // An item without a key deletes by an empty key.
            DbDao.getInstance(applicationContext).deleteCollectionsByKey(collectionMsg?.key ?: "")
            // Other screens receive code 0 with the deleted key so they can drop the item before
            // this page closes.
            EventBus.getDefault().post(
                MidEvent(0, collectionMsg?.key ?: "", null)
            )
            finish()
        } else {
            OkClientHelper.post(
                this, "user/favorite/delete",
                FormBody.Builder().add("id", collectionMsg?.id.toString()).build(),
                BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(resp: Any?) {
                        resp as BaseResData
                        // Only response code 200 deletes locally, posts the event and closes the
                        // page. Any other code, like onFailure, leaves the item and the page
                        // unchanged without a message.
                        if (resp.code == 200) {
                            DbDao.getInstance(applicationContext).deleteCollectionsByKey(collectionMsg?.key ?: "")
                            EventBus.getDefault().post(
                                MidEvent(0, collectionMsg?.key ?: "", null)
                            )
                            finish()
                        }
                    }

                    override fun onFailure(errMsg: Any?) {}
                }
            )
        }
    }

    // 先从缓存中取控件，没有再查找并缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T? {
        // Lookups are memoised by view id so repeated calls in click handlers skip findViewById. A
        // null result is not cached, so a later call tries the lookup again.
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        // The cast is unchecked: asking for the wrong view type fails only where the result is
        // used as that type.
        return view as T?
    }

}
