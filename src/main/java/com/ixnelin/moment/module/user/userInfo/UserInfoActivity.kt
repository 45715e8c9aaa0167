/*
 * Shows the signed-in user's profile and lets the user change avatar, nickname and signature, copy
 * the account name or phone, open the QR code page and cancel the account. initData first fills
 * the rows from the JSON cached under "userCache", then refreshes them from get_user. Results from
 * the camera, album, crop and editor screens come back through onActivityResult, which updates
 * userInfo and sends the change with updateUser. An avatar goes from camera or album to
 * CropActivity, then to an object-storage upload, then to update_user. While mlRoot shows
 * progress, finish does nothing, so each request path here calls showContent when it ends.
 */
package com.ixnelin.moment.module.user.userInfo

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.fetchOssToken
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.ViewMoreGroupView
import app.util.ChatHelper
import app.common.ui.AppConfig
import app.ui.dialog.DeleteFriendsDialog
import app.ui.dialog.SelectPhotoDialog
import app.event.LoginSuccessEvent
import com.ixnelin.moment.event.UserInfoUpdateEvent
import app.net.ResultCallback
import app.net.UploadListener
import app.net.UploadQueue
import app.net.toMessage
import app.util2.UriFileUtils
import app.util2.Utils
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import kotlinx.android.synthetic.main.activity_userinfo.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class UserInfoActivity : BaseAct() {

    /**
     * Set in initData from the cache and replaced by a successful get_user. Signature and nickname
     * edits change this object before calling updateUser, so any database write there reads the
     * new values.
     */
    private lateinit var userInfo : ExtUserBean
    /**
     * Absolute path of the file the camera writes to; the request-0 result is handled from this
     * path, not from the returned intent.
     */
    var photoPath : String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

    /**
     * On M or later without the permission, this only requests it with code 2 and does not start
     * the camera; in every other case the camera starts at once.
     */
    private fun checkCameraPermission() {
        if (isAtLeastM()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA), 2
                )
            } else {
                launchCamera()
            }
        } else {
            launchCamera()
        }
    }

    /**
     * Creates the target file and records its path first, then starts capture with request code 0.
     */
    private fun launchCamera() {
        val photoFile = Utils.createImageFile(this@UserInfoActivity)
        photoPath = photoFile.absolutePath
        Utils.takePhoto(
            this@UserInfoActivity,
            0,
            photoFile
        )
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.mIvBack)!!.setOnClickListener { finish() }

        // The camera and album choices lead to request 0 or 1, and both then open CropActivity
        // with request 3 in onActivityResult.
        findViewById<RelativeLayout>(R.id.mRlAvatar)!!.setOnClickListener {
            val chooseDialog = SelectPhotoDialog(this@UserInfoActivity)
            chooseDialog.setClickListener {
                when (it.getId()) {
                    R.id.tvCamera -> {
                        checkCameraPermission()

                    }

                    R.id.tvAlbum -> {
                        Utils.pickImage(this@UserInfoActivity, 1)
                    }
                }
            }
            chooseDialog.show()

        }

        // Request code 5 passes type 0 and the current nickname; the edited text comes back as the
        // "content" extra.
        findViewById<ViewMoreGroupView>(R.id.mMgvNickName)!!.setOnClickListener {

            AnkoInternals.internalStartActivityForResult(
                this,
                EditNickName2Activity::class.java,
                5,
                arrayOf("type" to 0, "name" to userInfo.nickname)
            )
        }

        // The uid comes from the "userId" preference, not from userInfo, and is an empty string
        // when that preference is missing.
        findViewById<RelativeLayout>(R.id.mRlQrCode)!!.setOnClickListener {

                AnkoInternals.internalStartActivity(
                    this,
                    UserQrCodeActivity::class.java,
                    arrayOf("uid" to PrefsUtils.getString2(this, "userId", ""))
                )

        }

        findViewById<ViewMoreGroupView>(R.id.mMgvSign)!!.setOnClickListener {
            AnkoInternals.internalStartActivityForResult(
                this@UserInfoActivity,
                EditSignActivity::class.java,
                4,
                arrayOf("sign" to userInfo.sign)
            )

        }
        // Any exception here is swallowed, so a failed copy shows no toast.
        findViewById<ViewMoreGroupView>(R.id.mMgvAccount)!!.setOnClickListener {
            try {
                val myClipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                var clip: ClipData =
                    ClipData.newPlainText("Label", userInfo.username)
                myClipboard.setPrimaryClip(clip)
                showToast("复制成功")
            } catch (e: java.lang.Exception) {

            }

        }

        // Works like the account row, but a null or empty phone copies nothing and shows no toast.
        findViewById<ViewMoreGroupView>(R.id.mMgvPhone)!!.setOnClickListener {
            try {
                if (!TextUtils.isEmpty(userInfo.phone)) {
                    val myClipboard =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    var clip: ClipData =
                        ClipData.newPlainText("Label", userInfo.phone)
                    myClipboard.setPrimaryClip(clip)
                    showToast("复制成功")
                }
            } catch (e: java.lang.Exception) {

            }

        }

        // The dialog's click listener sends cancel_user through requestUserAction(2); logout runs
        // only if that reply has code 200.
        findViewById<ViewMoreGroupView>(R.id.mMgvCancelAccount)!!.setOnClickListener {
            val dialog = DeleteFriendsDialog(this)
            dialog.setTexts("是否注销账号？", null)
            dialog.setClickListener {
                requestUserAction(2)
            }
            dialog.show()

        }
    }

    /**
     * If reading the cache throws, the screen closes and get_user is never sent. Otherwise cached
     * values are shown at once and later replaced by the fetched ones.
     */
    override fun initData() {
        try {

            userInfo = JsonPrefs.getObject(this@UserInfoActivity, "userCache", ExtUserBean::class.java)
            showUserInfo(userInfo)
        } catch (e: Exception) {
            finish()
            return
        }
        requestUserAction(1)


    }

    override fun afterViews() {
        initStatusBar(true)
    }

    // Keep the screen open while a request is in progress
    override fun finish() {
        // This covers every call to finish in this class, including the back arrow and logout.
        if (mlRoot.state == MultipleLayout.ViewState.Progress) {
            return
        }
        super.finish()
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, album, crop or editor screen changes
     * nothing. Codes: 0 camera, 1 album, 3 crop, 4 signature, 5 nickname.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera has written to the file made in launchCamera, so the crop screen gets
                // photoPath and data is not read.
                0 -> {
                    AnkoInternals.internalStartActivityForResult(
                        this@UserInfoActivity,
                        CropActivity::class.java,
                        3,
                        arrayOf("path" to photoPath)
                    )
                }

                // The picked Uri is first copied into a cache file, and CropActivity receives that
                // file's path.
                1 -> {
                    data?.let {
                        AnkoInternals.internalStartActivityForResult(
                            this@UserInfoActivity,
                            CropActivity::class.java,
                            3,
                            arrayOf(
                                "path" to UriFileUtils.saveUriToCache(
                                    this@UserInfoActivity,
                                    it.data
                                )
                            )
                        )
                    }
                }

                3 -> {
                    data?.let {
                        // The cropped path arrives as the "result" extra; if it is null or empty,
                        // uploadAvatar only shows a toast.
                        uploadAvatar(it.getStringExtra("result"))
                    }
                }

                4 -> {
                    data?.let {
                        it.getStringExtra("content")?.let { content ->
                            findViewById<ViewMoreGroupView>(R.id.mMgvSign)!!.setMsgCount(
                                content.ifEmpty {
                                    getString(R.string.string_un_setting)
                                }
                            )
                            userInfo.sign = content
                            // The positional true is tip, so a 200 reply posts
                            // UserInfoUpdateEvent; updateDb stays false, and the signature is not
                            // written to DbDao.
                            updateUser(FormBody.Builder().apply {
                                add("sign", content)
                            }.build(), true)
                        }

                    }

                }

                5 -> {
                    data?.let {
                        it.getStringExtra("content")?.let { content ->
                            findViewById<ViewMoreGroupView>(R.id.mMgvNickName)!!.setMsgCount(content)
                            // userInfo is set first so that, with updateDb true, a 200 reply
                            // writes the new nickname to DbDao.
                            userInfo.nickname = content
                            updateUser(FormBody.Builder().apply {
                                add("nickname", content)
                            }.build(), updateDb = true)
                        }
                    }
                }
            }

        }

    }

    /**
     * Uploads the one cropped file with "avatar" as the directory argument, and then saves the
     * returned URL through update_user.
     */
    private fun uploadAvatar(path: String?) {
        if (path.isNullOrEmpty()) {
            showToast("裁剪异常")
            return
        }

        // Progress blocks finish until updateUser, onError or a missing token calls showContent.
        mlRoot.showProgress()

        fetchOssToken { ossToken ->
            if (ossToken == null) {
                // A null token ends the flow here with no upload and no message; only the progress
                // view is cleared.
                runOnUiThread { mlRoot.showContent() }
                return@fetchOssToken
            }
            ossToken.let { token ->
                UploadQueue(
                    this,
                    token.endpoint,
                    token.bucketName,
                    "avatar",
                    token,
                    object : UploadListener {
                        override fun onFileUploaded(str: String?, index: Int) {
                            // Once the activity is finishing, no UI work is done and progress is
                            // left as it is.
                            if (isFinishing) return
                            runOnUiThread {
                                Glide.with(this@UserInfoActivity).load(str).into(findViewById<ImageView>(R.id.mIvAvatar)!!)
                                // This uses tip true and updateDb false, so the database gets the
                                // new URL directly below instead of from the reply.
                                updateUser(
                                    FormBody.Builder().apply {
                                        add("avatar", str.toString())
                                    }.build()
                                )

                                // This write happens before the server has answered update_user;
                                // userInfo.avatar is also set only after the request is sent.
                                DbDao.getInstance(applicationContext).updateUser(userInfo.uid, str.toString(), userInfo.nickname)
                                userInfo.avatar = str
                            }
                        }

                        override fun onError() {
                            if (isFinishing) return
                            runOnUiThread { mlRoot.showContent() }
                        }

                        override fun onComplete() {}
                    },
                    arrayListOf(path)
                )
            }
        }
    }



    /**
     * Fills the avatar and the four text rows but does not assign userInfo, so callers do that
     * themselves.
     */
    private fun showUserInfo(userBean: ExtUserBean) {

        // The URL passes through ChatHelper.replaceCdnHosts first, and a failed load shows the
        // default avatar icon.
        Glide.with(this).load(ChatHelper.replaceCdnHosts(userBean.avatar))
            .apply(RequestOptions().centerCrop().error(R.mipmap.icon_default_avatar))
            .into(findViewById<ImageView>(R.id.mIvAvatar)!!)

        findViewById<ViewMoreGroupView>(R.id.mMgvNickName)!!.setMsgCount(userBean.nickname)

        findViewById<ViewMoreGroupView>(R.id.mMgvPhone)!!.setMsgCount(userBean.phone)

        findViewById<ViewMoreGroupView>(R.id.mMgvAccount)!!.setMsgCount(userBean.username)

        findViewById<ViewMoreGroupView>(R.id.mMgvSign)!!.setMsgCount(userBean.sign)


    }

    // 1 loads the user, 2 cancels the account
    fun requestUserAction(action: Int) {
        // Both actions show progress, and each of their callbacks calls showContent, which lets
        // finish work again.
        mlRoot.showProgress()
        when (action) {
            1 -> {


                OkClientHelper.get(this@UserInfoActivity, "get_user", UserInfoData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        mlRoot.showContent()
                    }

                    // The parsed UserInfoData is handled here. Only code 200 updates the cache,
                    // userInfo and the rows; with any other code the cached data stays on screen.
                    override fun onFailure(data: Any?) {
                        val result = data as UserInfoData
                        mlRoot.showContent()
                        if (result.code == 200) {
                            JsonPrefs.putObject(this@UserInfoActivity, "userCache", result.data)
                            userInfo = result.data
                            showUserInfo(result.data)
                            try {
                                // The mode is the role, except that role 2 with a non-zero
                                // is_assistant becomes 5. Role 2 with is_assistant 1 gives 5, role
                                // 2 with is_assistant 0 gives 2, and role 3 gives 3 whatever
                                // is_assistant is. Exceptions from setMode are ignored.
                                AppConfig.setMode(if (result.data.role == 2) {
                                    if (result.data.is_assistant != 0) 5 else result.data.role
                                } else result.data.role)
                            } catch (e: Exception) {}
                        }
                    }

                })


            }

            2 -> {


                OkClientHelper.post(
                    this@UserInfoActivity,
                    "cancel_user",
                    FormBody.Builder().build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(data: Any?) {
                            mlRoot.showContent()
                        }

                        override fun onFailure(data: Any?) {
                            // showContent runs before logout because logout ends with finish,
                            // which does nothing while progress is still shown.
                            mlRoot.showContent()
                            val result = data as BaseResData
                            if (result.code == 200) {
                                logout()
                            } else {
                                // Any other code keeps the session and shows the server's message.
                                showToast(result.msg)
                            }
                        }
                    })

            }

        }

    }

    /**
     * Runs only after cancel_user returns code 200. It clears push, preference, socket and
     * database state, then closes the screen.
     */
    private fun logout() {

        // Local session state is cleared before LoginSuccessEvent is posted, so listeners observe
        // the logged-out state.
        PrefsUtils.putString(this, "group_tags", null)
        PrefsUtils.putString(this, "league_tag", null)
        JPushInterface.clearAllNotifications(applicationContext)
        App.uid = null
        JPushInterface.deleteAlias(applicationContext, 4369)
        JPushInterface.cleanTags(applicationContext, 65520)
        ChatHelper.cachedUrls.clear()

        JsonPrefs.clearPrefs(this, "userCache")
        PrefsUtils.putString(this, "token", "")
        SocketThread.getInstance().destroySocket()

        DbDao.getInstance(this).clearAll()
        EventBus.getDefault().post(LoginSuccessEvent(false))

        finish()

    }

    /**
     * Posts the form fields to update_user. tip decides whether a 200 reply posts
     * UserInfoUpdateEvent. updateDb only takes effect when tip is true, and it writes userInfo's
     * uid, avatar and nickname to DbDao.
     */
    fun updateUser(requestBody: FormBody, tip: Boolean = true, updateDb: Boolean = false) {

        OkClientHelper.post(
            this,
            "update_user",
            requestBody,
            BaseResData::class.java,
            object : ResultCallback {
                // This path shows the message taken from data and clears progress, with no event
                // and no database write.
                override fun onSuccess(data: Any?) {
                    showToast(data.toMessage())
                    findViewById<MultipleLayout>(R.id.mlRoot)!!.showContent()
                }

                override fun onFailure(data: Any?) {
                    val result = data as BaseResData
                    // A non-200 reply shows the server message; the userInfo fields and rows the
                    // caller already changed are not restored.
                    if (result.code != 200) {

                        showToast(result.msg)
                    } else {
                        if (tip) {
                            EventBus.getDefault().post(UserInfoUpdateEvent())

                            if (updateDb) {
                                val dbDao = DbDao.getInstance(applicationContext)

                                dbDao.updateUser(
                                    userInfo.uid,
                                    userInfo.avatar,
                                    userInfo.nickname
                                )
                            }
                        }

                    }
                    // Runs for every reply in this callback, which is what ends progress after an
                    // avatar upload.
                    mlRoot.showContent()

                }
            })
                }
}
