/*
 * Manages the user's custom emoji collection as a grid whose first entry is an "add" tile, with
 * picking and uploading new images and deleting selected ones. The grid is filled first from the
 * local database and then refreshed from "user/emo/list". Adding runs from the picker result
 * through onActivityResult, uploadImage (storage token plus UploadQueue) and createEmoji, which
 * updates the list, the database and EventBus subscribers. Deleting needs manage mode: taps flag
 * each EmojiCachedBean's isSelected, a confirmation dialog triggers "user/emo/delete", and the
 * flagged items are then removed locally. emojiList is shared by the adapter and every handler;
 * the handlers keep the add sentinel at index 0, so header counts use size - 1.
 */
package com.ixnelin.moment.module.user.userInfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View
import androidx.core.content.ContextCompat
import app.common.ui.AppConfig
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ExitLoginDialog
import app.event.IdListEvent
import app.net.ResultCallback
import app.net.UploadListener
import app.net.UploadQueue
import app.util2.Md5Utils
import app.util2.UriFileUtils
import app.util2.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.EmojiCachedBean
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.ImgEmojiData
import com.ixnelin.moment.entity.PhotoData
import com.ixnelin.moment.entity.SingletonEmojiData
import com.ixnelin.moment.module.chat.AlbumActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.fetchOssToken
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_emoji_manager.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

/**
 * 管理表情activity
 * */
class UserEmojiActivity : BaseAct() {

    /**
     * Declared lateinit and assigned in initData; bindListeners dereferences it, so calling
     * bindListeners before initData throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<EmojiCachedBean>
    /**
     * When true, item taps toggle selection instead of opening the picker or the full-size viewer,
     * and convert shows the check marks.
     */
    private var manageMode = false
    private val emojiList : MutableList<EmojiCachedBean> by lazy { mutableListOf() }


    @SuppressLint("SetTextI18n")
    override fun bindListeners() {
        rlBack.setOnClickListener { o: View -> onBackClick(o) }
        tvDelete.setOnClickListener { o: View -> onDeleteClick(o) }
        tvManager.setOnClickListener { o: View -> toggleManageMode(o) }
        adapter.setOnItemClickListener { view, position -> onItemClick(view, position) }
    }

    override fun initData() {
        // The sentinel with name "add" goes in first so it occupies index 0; refreshes, inserts at
        // index 1 and header counts all rely on that position.
        emojiList.add(
            EmojiCachedBean().apply {
                name = "add"
            }
        )
        // Cached rows are shown immediately, and a null result leaves only the add tile until the
        // network refresh below replaces them.
        val emojis = DbDao.getInstance(AppConfig.getAppContext()).getAllEmojis()
        emojis?.let { emojiList.addAll(it) }
        adapter = @SuppressLint("SetTextI18n")
        object : BaseHeaderQuickAdapter<EmojiCachedBean>(this, R.layout.item_manager_custom_emoji, emojiList) {
            override fun convert(helper: SparseViewHolder, item: EmojiCachedBean?) {

            // The sentinel shows the fixed add drawable and never a check mark; real emojis show a
            // check mark only in manage mode, reflecting isSelected.
            when (item?.name == "add") {
                    true -> {
                        Glide.with(context).load(R.mipmap.icon_default_add_emoji_1).into(helper.getImageView(R.id.ivEmojiImg))
                        helper.getView(R.id.ivCheck).visibility = View.GONE
                    }
                    false -> {
                        helper.getView(R.id.ivCheck).visibility = if (manageMode)  View.VISIBLE else View.GONE
                        helper.getView(R.id.ivCheck).isSelected = item?.isSelected ?: false

                        Glide.with(context).load(item?.image_url).apply(
                            RequestOptions()
                                .placeholder(R.drawable.shape_r_5_gray_round)
                                .error(R.drawable.shape_r_5_gray_round))
                            .into(helper.getImageView(R.id.ivEmojiImg))
                    }
                }

            }

        }
        rvEmojis.adapter = adapter
        requestEmojis(0)
    }



    override fun initLoad() {
        initStatusBar(true)
    }


    /**
     *@return  返回值 void
     *@Description 切换编辑模式
     */
    private fun toggleManageMode(v: View) {
        // v is tvManager itself, so this flips the button's own selected state and mirrors it into
        // manageMode.
        tvManager.isSelected = !v.isSelected
        manageMode = tvManager.isSelected
        adapter.notifyDataSetChanged()
        tvManager.text = getString(if (manageMode)R.string.string_cancel else R.string.string_manager)
        tvDelete.visibility = if (manageMode) View.VISIBLE else View.GONE
        // Leaving manage mode clears every selection and resets the delete button text and
        // highlight, so re-entering starts with nothing selected.
        if (manageMode.not()) {
            emojiList.forEach{it.isSelected = false}
            tvDelete.text = getString(R.string.string_emoji_delete_selected_emoji)
            tvDelete.isSelected = false
        }
    }

    /**
     *@return  返回值 void
     *@Description RecyclerView的条目回调
     */
    private fun onItemClick(view: View, position: Int) {
        //点击添加按钮或者查看大图
        if (emojiList[position].name == "add") {
            // The add tile is inert in manage mode, which also means it can never become selected
            // and be deleted.
            if (manageMode )return
            // Both branches use request code 255: without storage permission the system picker is
            // used and returns a Uri; with it AlbumActivity returns a PhotoData list limited to
            // one non-video item.
            if (ContextCompat.checkSelfPermission(this@UserEmojiActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Utils.pickImage(this@UserEmojiActivity, 255)
            }else {
                startActivityForResult<AlbumActivity>(255, "isFilterVideo" to true, "selectCount" to 1)
            }
        }
        else {
            if (manageMode) {
                    // The delete label gets the selection count appended, e.g. two selected yields
                    // the base text plus "(2)"; the button is highlighted exactly when the label
                    // differs from the bare base text, i.e. when at least one item is selected.
                    emojiList[position].isSelected = !emojiList[position].isSelected
                    tvDelete.text = getString(R.string.string_emoji_delete_selected_emoji) + selectedCountText
                    tvDelete.isSelected =  tvDelete.text != getString(R.string.string_emoji_delete_selected_emoji)
                    adapter.notifyItemChanged(position)
            } else
                startActivity<ShowPicActivity>("path" to emojiList[position].image_url)
        }
    }

    /**
     *@return  返回值 void
     *@Description 点击删除
     */
    private fun onDeleteClick(o: View) {
        // selectedIds is an empty string when nothing is flagged, so the request is only sent with
        // at least one id.
        if (selectedIds.isEmpty()) {
            showToast("请选择要删除的表情")
            return
        }
        val dialog = ExitLoginDialog(this)
        dialog.setTexts("确定删除所选表情？", getString(R.string.string_delete))
        dialog.setClickListener{ view -> onDeleteConfirmed(view)}
        dialog.show()
    }

    /**
     *@return  返回值 void
     *@Description 删除被确认
     */
    private fun onDeleteConfirmed(v: View) {
        // Code 1 in requestEmojis sends the delete request for the currently flagged items.
        requestEmojis(1)
    }


    /***********************网络请求相关*********************************/
    /**
     *@Description emoji网络请求
     *@param code 获取表情列表:0  删除所选表情:1
     */
    private fun  requestEmojis(code: Int) {
        when (code) {
            0 -> OkClientHelper.get(this,"user/emo/list", ImgEmojiData::class.java, object: ResultCallback {
                @SuppressLint("SetTextI18n")
                override fun onFailure(obj: Any?) {
                    // The parsed response is applied in onFailure, and only when its code is 200
                    // with a non-null list.
                    val data = obj as ImgEmojiData
                    val savedEmojis = data.data
                    if (data.code == 200 && savedEmojis != null) {
                        // The existing sentinel is kept and reinserted so the server list replaces
                        // everything after index 0.
                        val addEmoji = emojiList.first()
                        emojiList.clear()
                        emojiList.add(addEmoji)
                        emojiList.addAll(savedEmojis)
                        adapter.notifyDataSetChanged()
                        // The count suffix is omitted for an empty list, e.g. three emojis gives
                        // the label plus "(3)".
                        tvHeader.text = getString(R.string.string_add_emoji) + (if (savedEmojis.isEmpty()) "" else "(${savedEmojis.size})")
                        // The local cache is overwritten with the server list so the next initData
                        // starts from it.
                        DbDao.getInstance(this@UserEmojiActivity.applicationContext).replaceEmojis(savedEmojis)
                    }
                }

                override fun onSuccess(obj: Any?) {}
            })
            1 -> {
                // Captures the comma-joined ids, such as "12,15", at send time as the "emo_ids"
                // form field.
                val selectedIds = selectedIds
                OkClientHelper.post(this,"user/emo/delete",FormBody.Builder().add("emo_ids",selectedIds).build(),BaseResData::class.java,object: ResultCallback {

                    override fun onSuccess(obj: Any?) {
                        multipleLayout.showContent()
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onFailure(obj: Any?) {
                        // On code 200 the items still flagged when the response arrives are
                        // removed; any other code only shows the server message.
                        val data = obj as BaseResData
                        when(data.code == 200) {
                            true -> {
                                tvDelete.text = getString(R.string.string_emoji_delete_selected_emoji)
                                tvManager.text = getString(R.string.string_complete)
                                val toDeleteEmojis = emojiList.filter { it.isSelected }
                                emojiList.removeAll(toDeleteEmojis)
                                adapter.notifyDataSetChanged()
                                // The removed ids are deleted from the database and broadcast as
                                // an IdListEvent with action "delete".
                                val deleteIds = toDeleteEmojis.map { it.id }
                                DbDao.getInstance(this@UserEmojiActivity.applicationContext)?.deleteEmojis(deleteIds)
                                EventBus.getDefault().post(IdListEvent("delete", deleteIds, 0))
                                // Size 1 means only the add tile remains, so no count is shown;
                                // otherwise the sentinel is excluded from the count.
                                tvHeader.text =  "添加的表情" + if (emojiList.size == 1) "" else "(${emojiList.size - 1})"
                                tvDelete.isSelected = false
                            }
                            false -> showToast(data.msg)
                        }
                        multipleLayout.showContent()
                    }
                })
            }
            else -> {}
        }
    }

    /**
     *@Description 处理选图返回的图片并上传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results of the picker request 255 that completed with RESULT_OK are handled.
        if (resultCode != Activity.RESULT_OK || requestCode != 255) return
        // The system picker delivers a Uri in data.data, while AlbumActivity delivers a PhotoData
        // list under the "data" extra; the branches below tell them apart.
        val systemPhoto = data?.data
        val selectedPhoto = data?.getSerializableExtra("data") as ArrayList<PhotoData>?
        if (systemPhoto != null && selectedPhoto == null) {
                val mimeType = contentResolver.getType(systemPhoto)
                // The Uri is copied into a cache file so it can be hashed, measured and uploaded
                // by path.
                val path = UriFileUtils.saveUriToCache(this@UserEmojiActivity, systemPhoto)
                when(mimeType?.contains("image", true)) {
                    true -> {
                        // deviceId has the form "<uid>:<md5 of file>", derived from the file
                        // content.
                        val code = "${App.uid}:${Md5Utils.md5Of(File(path))}"
                        multipleLayout.showProgress()
                        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without
                        // loading pixels, giving the dimensions createEmoji sends.
                        val options = BitmapFactory.Options().apply {
                            inJustDecodeBounds =  true
                        }
                        BitmapFactory.decodeFile(path, options)
                        uploadImage(path, options.outWidth, options.outHeight, code)
                    }
                    else -> {}
                }
        } else if (selectedPhoto != null) {
                val photoData = selectedPhoto[0]
                // The compressed file is preferred when the album produced one.
                val path = photoData.compressPath?:photoData.path
                val code = "${App.uid}:${Md5Utils.md5Of(File(path))}"
                multipleLayout.showProgress()
                uploadImage(path, photoData.width, photoData.height, code)
        }
    }

    /**
     *@param path 图片路径
     *@param deviceId 图片唯一id
     *@Description 图片上传
     */
    private fun uploadImage(path: String, width: Int, height: Int, deviceId: String) {
        // Each failure path restores the content view on the UI thread, because these callbacks
        // are not assumed to run there.
        fetchOssToken { token ->
            if (token == null) {
                //上传凭证获取失败
                runOnUiThread { multipleLayout.showContent() }
                return@fetchOssToken
            }
            // The queue uploads the single path under "emoji" using the token's endpoint and
            // bucket, and every uploaded file's URL is passed on to createEmoji.
            UploadQueue(this@UserEmojiActivity,token.endpoint,token.bucketName,"emoji",token,
                object : UploadListener {
                    override fun onFileUploaded(url: String?, index: Int) {
                        createEmoji(url, width, height, deviceId)
                    }

                    override fun onComplete() {}
                    override fun onError() { runOnUiThread { multipleLayout.showContent() } }}, mutableListOf(path))

        }
    }


    /**
     *@Description 用上传后的图片地址创建表情
     */
    private fun createEmoji(url: String?, width: Int, height: Int, deviceId: String) {
        // A missing URL ends the flow by hiding the progress shown in onActivityResult.
        if (url.isNullOrEmpty()) {
            runOnUiThread { multipleLayout.showContent() }
            return
        }
        OkClientHelper.post(this@UserEmojiActivity,"user/emo/create",
            FormBody.Builder().add("image_url", url)
                .add("width", width.toString())
                .add("height", height.toString())
                .add("device_id", deviceId).build(),
            SingletonEmojiData::class.java,
            object: ResultCallback {
                override fun onSuccess(obj: Any?) {
                    multipleLayout.showContent()
                }

                @SuppressLint("SetTextI18n")
                override fun onFailure(obj: Any?) {
                    // As with the list request, the created emoji is read in onFailure and applied
                    // only on code 200.
                    val data = obj as SingletonEmojiData
                    when (data.code ==  200) {
                        true -> {
                            // Index 1 places the new emoji directly after the add tile, at the
                            // front of the user's emojis.
                            emojiList.add(1, data.data)
                            adapter.notifyDataSetChanged()
                            showToast("已添加")
                            DbDao.getInstance(this@UserEmojiActivity.applicationContext).insertEmoji(data.data)
                            // Subscribers get an "add" IdListEvent carrying the new id, with a
                            // null id list.
                            EventBus.getDefault().post(IdListEvent("add", null, data.data.id))
                            // The header count excludes the sentinel, e.g. list size 5 shows
                            // "(4)".
                            tvHeader.text = "添加的表情" + if (emojiList.size == 1) "" else "(${emojiList.size -1})"
                        }
                        false -> showToast(data.msg)
                    }
                    multipleLayout.showContent()
                }
            })
    }

    private fun onBackClick(v: View) {
        finish()
    }

    /********************************getter********************************/
    private val selectedIds : String get() = emojiList.filter { it.isSelected }.map { it.id }.joinToString(",")
    /**
     * Produces the "(n)" suffix for the delete label, or an empty string when nothing is selected.
     */
    private val selectedCountText : String get() {
        val count = emojiList.count { it.isSelected }
        return if (count == 0) "" else "(${count})"
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_emoji_manager
    }

}
