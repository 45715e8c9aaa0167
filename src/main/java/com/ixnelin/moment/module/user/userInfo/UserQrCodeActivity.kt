/*
 * Shows a user's QR code and lets them save it. initData fills two name labels from the cached
 * ExtUserBean and then calls loadQrCode. loadQrCode shows a progress view while it asks the server
 * for the code. On a 200 reply it stores qr_url, and Glide draws the image into ivQrCode. The
 * download button and the permission callback both end in saveQrCode, which acts only once a
 * successful load has set qrUrl.
 */
package com.ixnelin.moment.module.user.userInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.net.DataConverter
import app.net.ResultCallback
import app.util2.JsonPrefs
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.SingleData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.downloadPic
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import okhttp3.FormBody

class UserQrCodeActivity : BaseAct() {

    /**
     * Read from the "uid" intent extra in initData and sent as the gid form field; it stays null
     * when that extra is absent.
     */
    private var userId: String? = null
    /**
     * Set only by a 200 reply in loadQrCode. While it is null, saveQrCode does nothing, so a tap
     * before loading finishes, or after a failed load, saves nothing.
     */
    private var qrUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_user_qr_code

    override fun initViews() {
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        userId = intent.getStringExtra("uid")
        // Any exception from reading the cache or setting the labels is swallowed, leaving the
        // layout's own texts, and the QR request below still runs.
        try {
            val userInfo =
                JsonPrefs.getObject<ExtUserBean>(this, "userCache", ExtUserBean::class.java)
            findViewById<TextView>(R.id.textNickName)!!.text =
                "鲤鱼直播号：${userInfo.username}"
            findViewById<TextView>(R.id.tvNickName)!!.text = userInfo.nickname
        } catch (e: Exception) {
        }
        loadQrCode(0)
    }

    override fun bindListeners() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.linearDown)!!.setOnClickListener {
            // Storage permission is requested only when needsPermission() returns true;
            // otherwise the image is saved straight away.
            if (needsPermission()) {
                if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 0
                    )
                } else {
                    saveQrCode()
                }
            } else {
                saveQrCode()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 0 is the request code passed to requestPermissions in bindListeners. grantResults can be
        // empty when the request is interrupted, so its size is checked before index 0, the only
        // permission asked for, is read.
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode()
            }
        }
    }

    fun saveQrCode() {
        // Any hint text downloadPic hands to the lambda is shown as a toast.
        qrUrl?.let { downloadPic(this, it) { hint -> showToast(hint) } }
    }

    fun loadQrCode(index: Int) {
        val multiple = findViewById<MultipleLayout>(R.id.layoutMultiple)!!
        multiple.showProgress()
        // The form sends type=1 and gid. If userId is null, Kotlin's toString turns it into the
        // text "null".
        OkClientHelper.request(
            this, "get_qrcode",
            FormBody.Builder().add("type", "1")
                .add("gid", userId.toString()).build(),
            SingleData::class.java,
            object : ResultCallback {
                override fun onFailure(t: Any?) {
                    // Both callbacks switch the layout back from the progress view set above.
                    multiple.showContent()
                    showToast(DataConverter.toMessage(t))
                }

                override fun onSuccess(t: Any?) {
                    // The cast relies on the response having been parsed into SingleData, the
                    // class handed to request.
                    val data = t as SingleData
                    multiple.showContent()
                    // Any other code leaves qrUrl and the image unchanged and only shows the
                    // server's msg.
                    if (data.code == 200) {
                        qrUrl = data.data.qr_url
                        Glide.with(this@UserQrCodeActivity)
                            .load(data.data.qr_url)
                            .apply(RequestOptions())
                            .into(findViewById<ImageView>(R.id.ivQrCode)!!)
                    } else
                        showToast(data.msg)
                }
            })
    }

}
