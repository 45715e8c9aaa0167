/*
 * Shows a group's QR code together with its name and ID, and saves the QR image on request.
 * initData fills the labels from intent extras and posts a get_qrcode request. When the reply
 * carries code 200, its qr_url is stored in qrUrl and loaded into the image view. Tapping the
 * share area saves that image, first asking for storage write permission when needsPermission and
 * isPermissionDenied call for it. The grant result comes back through request code 0.
 */
package com.ixnelin.moment.module.chat.group

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.net.DataConverter
import app.net.ResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.SingleData
import com.ixnelin.moment.extension.downloadPic
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.FormBody

class ShowQRCodeActivity : BaseAct() {

    private var groupId: String? = null
    /**
     * Stays null until a reply with code 200 arrives; saving before then shows a failure toast.
     */
    private var qrUrl: String? = null

    override fun initView() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_code
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        val groupName = intent.getStringExtra("groupName")
        groupId = intent.getStringExtra("gid")
        val groupIdText = intent.getStringExtra("groupId")
        // The displayed ID prefers the "groupId" extra and falls back to the "gid" used for the
        // request.
        if (!groupIdText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.group_id)!!.text = "群ID：${groupIdText}"
        } else {
            findViewById<TextView>(R.id.group_id)!!.text = "群ID：${groupId}"
        }
        findViewById<TextView>(R.id.tv_user_name)!!.text = groupName ?: ""
        // Sends the QR request once each time initData runs.
        loadQrCode(0)
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.backBtn)!!.setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.share_container)!!.setOnClickListener {
            // The request code 0 used here must match the check in onRequestPermissionsResult.
            if (needsPermission()) {
                //检查读写权限是否没有被允许
                if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //如果权限没有就需要申请读写权限
                    androidx.core.app.ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                } else {
                    //如果有权限就保存
                    saveQrCode()
                }
            } else {
                //不需要申请权限就直接保存
                saveQrCode()
            }
        }
    }

    //权限申请后回调方法
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) { //判断是否是读写权限
            // An empty result array saves nothing, and only a grant of the first requested
            // permission triggers saving.
            if (grantResults.isNotEmpty()) {
                //申请成功就保存
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrCode()
                }
            }
        }

    }

    private fun saveQrCode() {
        // downloadPic reports failures through the lambda, which shows the error text as a toast.
        qrUrl?.let {
            downloadPic(this, it) { error -> showToast(error) }
        } ?: run { showToast("网络异常, 图片保存失败") }
    }

    // 加载群二维码
    fun loadQrCode(retryCount: Int) {
        // The form carries type "2" and the group id; a missing gid is sent as the text "null"
        // because toString is called on a null String.
        val body = FormBody.Builder()
            .add("type", "2")
            .add("gid", groupId.toString()) // 群ID
            .build()
        OkClientHelper.postRequest(
            this, "get_qrcode", body, SingleData::class.java,
            object : ResultCallback {
                override fun onSuccess(entity: Any?) {
                    showToast(DataConverter.convert(entity))
                }

                // The QR URL is read from this callback's entity, cast to SingleData, and applied
                // only when its code is 200.
                override fun onFailure(entity: Any?) {
                    val data = entity as SingleData
                    if (data.code == 200) {
                        qrUrl = data.data.qr_url
                        // centerCrop scales the QR image to fill the view.
                        com.bumptech.glide.Glide.with(this@ShowQRCodeActivity).load(data.data.qr_url)
                            .apply(com.bumptech.glide.request.RequestOptions().centerCrop())
                            .into(findViewById<ImageView>(R.id.ivQrcode)!!)
                    }
                }
            })
    }
}
