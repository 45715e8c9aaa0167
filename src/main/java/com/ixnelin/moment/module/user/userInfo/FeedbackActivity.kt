/*
 * Collects a feedback text, an optional contact and up to three picked images, then uploads the
 * images together with a local log file to object storage and posts the resulting URLs with the
 * text to the "feedback" endpoint. mData holds image paths, with an empty string as the "add
 * image" slot; the adapter, the picker result and the upload all read or change that list.
 * Submitting runs as a chain: fetchOssToken, then UploadQueue collects URLs into a JSON array,
 * then onComplete calls submitFeedback, then the server code decides whether the form resets and
 * the screen closes. transLayout shows progress for the whole chain.
 */
package com.ixnelin.moment.module.user.userInfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.ixnelin.moment.R
import com.ixnelin.moment.core.SuperActivity
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.fetchOssToken
import com.ixnelin.moment.net.OkClientHelper

import app.common.ui.AppConfig
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import app.net.UploadListener
import app.net.UploadQueue
import app.util2.Utils
import app.util2.UriFileUtils

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.FormBody

import java.io.File

class FeedbackActivity : SuperActivity() {

    lateinit var adapter: BaseHeaderQuickAdapter<String>

    /**
     * Image paths for the grid; an empty entry stands for the add tile and, when present, is kept
     * last.
     */
    private val mData by lazy { ArrayList<String>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(onLayoutId())
        // 初始化RecyclerView
        onRecyclerView()
        // 初始化适配器
        onAdapter()
        // 初始化点击事件
        onClick()
    }

    fun onLayoutId(): Int {
        return R.layout.activity_feedback
    }

    private fun onClick() {
        ivLogoBack.setOnClickListener { finish() }
        // The empty entry opens the picker with request code 0, which onActivityResult handles;
        // any other entry is a path opened in ShowPicActivity under the "path" key.
        adapter.setOnItemClickListener { view, position ->
            if (TextUtils.isEmpty(mData[position])) {
                // 选择图片
                Utils.pickImage(this, 0)
            } else {
                // 查看图片
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ShowPicActivity::class.java, arrayOf("path" to mData[position]))
            }
        }
        tvSubmit.setOnClickListener {
            // When Utils.isInputValid(etContent, 0) returns true, the click stops with a prompt to
            // enter a suggestion and nothing is uploaded.
            if (Utils.isInputValid(etContent, 0)) {
                showToast("请输入您的建议")
                return@setOnClickListener
            }
            uploadImagesThenSubmit()
        }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 100 through an HTML string resource; on N and
                // later the flagged fromHtml overload is used, otherwise the one-argument form.
                tvCurrentLength.text = (if (isAtLeastN())
                    Html.fromHtml(String.format(getString(R.string.string_current_input_count), s?.length, 100), Html.FROM_HTML_MODE_LEGACY)
                else
                    Html.fromHtml(String.format(getString(R.string.string_current_input_count), s?.length, 100)))
            }
        })
    }

    private fun onRecyclerView() {
        rvImages.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    private fun onAdapter() {
        // Seeds the add tile so the picker is reachable before any image is chosen.
        mData.add("")
        adapter = object : BaseHeaderQuickAdapter<String>(this, R.layout.item_feebback_img, mData) {

            // Tiles are 77dp squares, converted to pixels once for this adapter.
            private val itemSize = Utils.dpToPx(this@FeedbackActivity, 77f).toInt()

            override fun convert(holder: SparseViewHolder?, item: String?) {
                holder!!.itemView.tag as Int
                val layoutParams = RelativeLayout.LayoutParams(itemSize, itemSize)
                holder.getView(R.id.ivClose).visibility = if (TextUtils.isEmpty(item)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                holder.getView(R.id.ivClose).setOnClickListener {
                    // remove drops the first entry equal to this path; if the list was full and
                    // had no add tile, a new empty slot is appended so picking is possible again.
                    mData.remove(item)
                    if (!mData.contains(""))
                        mData.add("")
                    adapter.notifyDataSetChanged()
                }
                holder.getView(R.id.ivImg).layoutParams = layoutParams
                // Errors while loading fall back to icon_default_feedback_2.
                com.bumptech.glide.Glide.with(this@FeedbackActivity).load(item!!)
                        .apply(com.bumptech.glide.request.RequestOptions().centerCrop().error(R.mipmap.icon_default_feedback_2))
                        .into(holder.getImageView(R.id.ivImg))

            }
        }

        rvImages.adapter = adapter
    }

    /**
     * 把图片上传给oss
     */
    private fun uploadImagesThenSubmit() {
        transLayout.showProgress()
        val imageJsonArray = JSONArray()
        // Without a token the progress is hidden and a server-error toast shown. Otherwise the
        // upload list is every non-empty image path plus gqjLog.log from filesDir, so the log is
        // sent even when no image was picked.
        fetchOssToken {
            // 获取ossToken
            if (it == null) {
                transLayout.showContent()
                showToast("服务器异常，请稍后再试")
            } else {
                // 获取到ossToken，上传至oss
                UploadQueue(this, it.endpoint, it.bucketName, "feedback", it,
                        object : UploadListener {
                            override fun onError() {
                                runOnUiThread { transLayout.showContent() }
                            }

                            // The position is ignored, so URLs enter the array in the order
                            // uploads report back.
                            override fun onFileUploaded(url: String, position: Int) {
                                imageJsonArray.add(url)
                            }

                            override fun onComplete() {
                                submitFeedback(imageJsonArray.toJSONString())
                            }

                        }, mData.filter { data -> data.isNotEmpty() } + File(AppConfig.appContext.filesDir, "gqjLog.log").absolutePath)
            }
        }
    }

    private fun submitFeedback(images: String) {
        val formBody = FormBody.Builder()
                .add("content", etContent.text.toString().trim())
                .add("contact", etContact.text.toString().trim())
                .add("imgs", images)
                .build()

        OkClientHelper.instance.post(this, "feedback", formBody, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(obj: Any?) {
                transLayout.showContent()
            }

            // The outcome is decided here from the cast BaseResData. A code of 200 clears both
            // fields, resets mData to a single add tile, deletes the log, thanks the user and
            // finishes. Any other code shows the server message and keeps the form.
            override fun onFailure(obj: Any?) {
                val data = obj as BaseResData
                transLayout.showContent()
                when (data.code) {
                    200 -> {
                        // 提交成功
                        etContact.setText("")
                        etContent.setText("")
                        mData.clear()
                        mData.add("")
                        adapter.notifyDataSetChanged()
                        // A failed delete is swallowed so the success path still reaches finish().
                        try {
                            File(AppConfig.appContext.filesDir, "gqjLog.log").delete()
                        } catch (e: Exception) {
                        }
                        showToast("您的反馈我们已经收到")
                        finish()
                    }
                    else -> {
                        showToast(data.msg)
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 0 matches Utils.pickImage(this, 0).
            0 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val uri = data?.data
                    // Only a non-null cached path changes the list.
                    val path = UriFileUtils.saveUriToCache(this@FeedbackActivity, uri)
                    if (path != null) {
                        // Inserts before the add tile. Example: [""] becomes [p1, ""]; after a
                        // third pick the list is [p1, p2, p3, ""], its size is 4, and the tile is
                        // removed, capping the list at three images.
                        mData.add(mData.size - 1, path)
                        if (mData.size == 4) {
                            mData.removeAt(mData.size - 1)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
