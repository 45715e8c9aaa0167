/*
 * Runs the login screen. initData clears the previous session's stored values, may show a
 * permission prompt, fills in the last account and starts step 1. Tapping login checks the privacy
 * box and both fields, then runLoginStep(0) posts the form. The parsed reply reaches the
 * callback's onFailure, which stores the new session, reopens the database, posts
 * LoginSuccessEvent and connects the socket. On a first login for a uid it goes on to step 4,
 * whose dialog or DayOptionListener ends the screen through closeActivity. A phone-state
 * permission request (code 256) is followed by a storage request (code 257).
 */
package com.ixnelin.moment.module.user.login

import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.ui.AppConfig
import app.event.LoginSuccessEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.ui.dialog.PermissionAlertDialog
import app.ui.dialog.SyncDaysDialog
import app.util.ChatHelper
import app.util2.DebugLogger
import app.util2.DeviceInfo
import app.util2.Utils
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.ConfigData
import com.ixnelin.moment.entity.SingleData
import com.ixnelin.moment.entity.SyncPermissionData
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.other.PrivacyWebAct
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.server.AgoraServer
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.widget.CustomCheckImageView
import com.ixnelin.moment.widget.MultipleLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Keeps only oaid as its own state; the session itself goes into App, PrefsUtils and JsonPrefs.
 */
class LoginActivity : BaseEmptyActivity() {

    /**
     * Set asynchronously by the UMConfigure.getOaid callback in initView. While it is still null,
     * step 0 falls back to DeviceInfo.getDeviceId and then to an empty string.
     */
    private var oaid: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Clears the old session before anything reads it: group tags, the recent cache, offline time,
     * last active time, the stored token and App.uid. It then fills in the cached account and
     * starts step 1.
     */
    override fun initData() {
        PrefsUtils.putString(this, "group_tags", null)
        PrefsUtils.putString(this, "league_tag", null)
        // The prompt appears only while "alert_permission" reads false. On confirm it requests the
        // first missing permission. If phone state is missing, storage is requested later from
        // onRequestPermissionsResult. If only storage is missing, it is requested here with code
        // 257.
        if (!PrefsUtils.getBoolean2(this, "alert_permission", false)) {
            val dialog = PermissionAlertDialog(this)
            dialog.setOnConfirmListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(
                            this@LoginActivity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            256
                        )
                    } else if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(
                            this@LoginActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            257
                        )
                    }
                }
            })
            dialog.show()
        }
        PrefsUtils.putString(applicationContext, "recent_cached", "")
        ChatHelper.cachedUrls.clear()
        // App.token doubles as the push registration id sent in step 0. It is filled from JPush
        // only when empty, and it stays empty if JPush returns nothing.
        if (TextUtils.isEmpty(App.token)) {
            val registrationID = JPushInterface.getRegistrationID(applicationContext)
            DebugLogger.log("Mozator", "注册id  $registrationID")
            if (!TextUtils.isEmpty(registrationID)) {
                App.token = registrationID
            }
        }
        PrefsUtils.putLong2(this, "offline_time", 0L)
        // Releases the call engine when VoiceCallActivity still holds one. Any exception is
        // swallowed so that a failed release does not stop the login screen from loading.
        if (VoiceCallActivity.agoraServer != null) {
            try {
                AgoraServer.get2().release()
            } catch (_: Exception) {
            }
        }
        App.lastActiveTime = 0L
        PrefsUtils.putString(this, "token", "")
        App.uid = null
        // Step 0 saves this value only after a successful login, so it is the last account that
        // got in. The cursor is placed after its trimmed length.
        val cacheAccount: String? = PrefsUtils.getString2(this, "cacheAccount", null)
        if (cacheAccount != null) {
            val edAccount: EditText = findViewById(R.id.etAccount)!!
            edAccount.setText(cacheAccount)
            edAccount.setSelection(edAccount.text.toString().trim().length)
        }
        DbDao.getInstance()
        // Step 1 only stores the push type. Nothing waits for it, so the user can log in before it
        // returns.
        runLoginStep(1)
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // The oaid may arrive after the user has already tapped login. In that case that request
        // sends a fallback device id instead.
        UMConfigure.getOaid(this.applicationContext) {
            oaid = it
        }
        // Restores the privacy box state; the listener set in setListeners writes it back on each
        // change.
        findViewById<CustomCheckImageView>(R.id.iv_privacy)!!.isSelected =
            PrefsUtils.getBoolean2(this, "login_privacy_enable", false)
    }

    override fun setListeners() {
        findViewById<RelativeLayout>(R.id.rl_quick_bind)!!.setOnClickListener {
            AnkoInternals.internalStartActivity(this, SignActivity::class.java, arrayOf())
        }
        findViewById<TextView>(R.id.tv_forget)!!.setOnClickListener {
            AnkoInternals.internalStartActivity(this, ResetPwdActivity::class.java, arrayOf())
        }
        // The checks run in order: privacy box, then account, then password. The first one that
        // fails shows its prompt, and no request is sent.
        findViewById<RelativeLayout>(R.id.rl_login)!!.setOnClickListener {
            //判断协议是否勾选
            if (!findViewById<CustomCheckImageView>(R.id.iv_privacy)!!.isSelected) {
                showToast("请同意使用协议和隐私政策")
                return@setOnClickListener
            }
            // A true result from Utils.isInputValid(field, 0) counts as missing input here.
            if (Utils.isInputValid(findViewById<EditText>(R.id.etAccount)!!, 0)) {
                showToast("请输入手机号或鲤鱼直播号")
                return@setOnClickListener
            }
            if (Utils.isInputValid(findViewById<EditText>(R.id.etPwd)!!, 0)) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            runLoginStep(0)
        }
        // The icon's selected state means the password is currently visible. If it is selected,
        // masking is turned back on; otherwise the text is shown. The state is flipped at the end.
        findViewById<ImageView>(R.id.iv_show)!!.setOnClickListener {
            val et: EditText = findViewById(R.id.etPwd)!!

            if (it.isSelected) {
                et.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text. Any failure is ignored.
            try {
                val edtext: EditText = findViewById(R.id.etPwd)!!
                edtext.setSelection(edtext.text.toString().length)
            } catch (_: Exception) {
            }
            it.isSelected = !it.isSelected
        }
        findViewById<TextView>(R.id.textViewRele)!!.setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                PrivacyWebAct::class.java,
                arrayOf(
                    "title" to "用户协议",
                    "url" to "https://pages.app.example/user_protocol.html"))
        }
        findViewById<TextView>(R.id.textViewPrivacy)!!.setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                PrivacyWebAct::class.java,
                arrayOf(
                    "title" to "隐私政策",
                    "url" to "https://pages.app.example/privacy.html"))
        }
        findViewById<ImageView>(R.id.back_view)!!.setOnClickListener {
            finish()
        }
        findViewById<CustomCheckImageView>(R.id.iv_privacy)!!.setOnStateChangeListener {
            PrefsUtils.putBoolean(this, "login_privacy_enable", it)
        }
    }

    // 0 登录, 1 推送类型, 3 配置, 4 同步权限
    fun runLoginStep(step: Int) {
        // Any other step value, such as 2, matches no branch and does nothing. Only steps 0 and 4
        // show the progress view or finish the activity.
        when (step) {
            0 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                // Account and password are trimmed before sending. device_info combines brand,
                // model and release with slashes, for example brand "google", model "Pixel 6" and
                // release "13" give "google/Pixel 6/13".
                val formBuilder = FormBody.Builder()
                    .add("username", findViewById<EditText>(R.id.etAccount)!!.text.toString().trim())
                    .add("password", findViewById<EditText>(R.id.etPwd)!!.text.toString().trim())
                    .add("reg_id", App.token.toString())
                    .add("device_id", oaid ?: DeviceInfo.getDeviceId(this) ?: "")
                    .add("device_info", android.os.Build.BRAND + "/" + android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE)

                // The reply is parsed as UserInfoData and handed to onFailure, which handles both
                // rejected and accepted logins. onSuccess only shows a message.
                OkClientHelper.post(
                    this,
                    "login",
                    formBuilder.build(),
                    UserInfoData::class.java,
                    object : ResultCallback {
                        override fun onFailure(t: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            // Any code other than 200 shows the server's msg and stops. The
                            // progress view has already been hidden, so the form can be used
                            // again.
                            val userInfoData: UserInfoData = t as UserInfoData
                            if (userInfoData.code != 200) {
                                showToast(userInfoData.msg)
                                return
                            }
                            MobclickAgent.onEvent(applicationContext, "__login", HashMap<String, String>().apply {
                                put("userid", userInfoData.data.uid)
                            })
                            JPushInterface.setAlias(applicationContext, 4373, App.token + "_" + userInfoData.data.uid)
                            try {
                                // Role 2 with a nonzero is_assistant gives mode 5. Any other role
                                // is passed through as it is: role 2 with is_assistant 0 gives 2,
                                // role 3 gives 3. A failure leaves the previous mode in place.
                                AppConfig.setMode(if (userInfoData.data.role == 2 && userInfoData.data.is_assistant != 0) 5 else userInfoData.data.role)
                            } catch (_: Exception) {
                            }
                            // App.uid is set before the per-uid keys below are built from it,
                            // including autoLockTime and the second is_first_login read.
                            App.uid = userInfoData.data.uid
                            // Written only while the flag is not already true. It becomes true
                            // only when "<uid>gqj_dev.db" does not exist yet, and the check runs
                            // before DbDao.getOrCreate below.
                            if (!PrefsUtils.getBoolean2(this@LoginActivity, "is_first_login${userInfoData.data.uid}", false)) {
                                try {
                                    PrefsUtils.putBoolean(this@LoginActivity, "is_first_login${userInfoData.data.uid}", !this@LoginActivity.getDatabasePath("${userInfoData.data.uid}gqj_dev.db").exists())
                                } catch (_: Exception) {
                                }
                            }
                            // Saving the account here is what lets initData fill it in on the next
                            // visit.
                            PrefsUtils.putString(this@LoginActivity, "cacheAccount", findViewById<EditText>(R.id.etAccount)!!.text.toString().trim())
                            // Restores this uid's auto-lock time, for example the key
                            // "autoLockTime42" for uid "42". It defaults to 0 when missing.
                            App.lastActiveTime = PrefsUtils.getLong2(applicationContext, "autoLockTime${App.uid}", 0L)
                            PrefsUtils.putString(this@LoginActivity, "userId", userInfoData.data.uid)
                            PrefsUtils.putString(this@LoginActivity, "token", userInfoData.data.token)
                            JsonPrefs.putObject(this@LoginActivity, "userCache", userInfoData.data)
                            // The database is reset and rebuilt only after App.uid, userId, token
                            // and userCache have all been written for the new account.
                            DbDao.clearInstance()
                            DbDao.getOrCreate(applicationContext)
                            PrefsUtils.putBoolean(this@LoginActivity, "syncRecent", true)
                            // LoginSuccessEvent is posted and the socket connects before the
                            // screen decides whether to close or run step 4.
                            EventBus.getDefault().post(LoginSuccessEvent(true))
                            SocketThread.getInstance().connect()
                            // The flag is cleared before step 4 starts. The sync prompt therefore
                            // runs once each time the flag is set to true.
                            if (PrefsUtils.getBoolean2(this@LoginActivity, "is_first_login${App.uid}", false)) {
                                PrefsUtils.putBoolean(this@LoginActivity, "is_first_login${App.uid}", false)
                                runLoginStep(4)
                            } else {
                                closeActivity(this@LoginActivity)
                            }
                        }

                        // This path only shows the converted message and hides the progress view.
                        // The screen stays open.
                        override fun onSuccess(t: Any?) {
                            showToast(DataConverter.toMessage(t))
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }
                    })
            }
            // The settings are stored only when code is 200. A null original_domain or new_domain
            // leaves the matching AppConfig value unchanged.
            3 -> {
                OkClientHelper.get(this, "config", ConfigData::class.java, object : ResultCallback {
                    override fun onFailure(t: Any?) {
                        val configData: ConfigData = t as ConfigData
                        if (configData.code == 200) {
                            PrefsUtils.putInt(applicationContext, "group_member_limit", configData.data.group_member_limit)
                            AppConfig.isLoggedIn = configData.data.isDomain_replace
                            val url0 = configData.data.original_domain
                            url0?.let {
                                AppConfig.setAccessToken(it)
                            }
                            val url1 = configData.data.new_domain
                            url1?.let {
                                AppConfig.setDeviceId(it)
                            }
                        }
                    }

                    override fun onSuccess(t: Any?) {}
                })
            }
            // Only "jpush" and "mpush" are accepted, and they set push_version to 0 and 1. Any
            // other value, an empty one or a non-200 code leaves push_name and push_version as
            // they were.
            1 -> {
                OkClientHelper.get(this, "push_type", SingleData::class.java, object : ResultCallback {
                    override fun onFailure(t: Any?) {
                        val singleData = t as SingleData
                        if (singleData.code == 200 && !TextUtils.isEmpty(singleData.data.push_type) && (singleData.data.push_type == "jpush" || singleData.data.push_type == "mpush")) {
                            PrefsUtils.putString(applicationContext, "push_name", singleData.data.push_type)
                            if (singleData.data.push_type == "jpush") {
                                PrefsUtils.putInt(applicationContext, "push_version", 0)
                            } else {
                                PrefsUtils.putInt(applicationContext, "push_version", 1)
                            }
                        }
                    }

                    override fun onSuccess(t: Any?) {}
                })
            }
            // Shows progress while asking the server whether history sync is allowed. Every branch
            // below hides it again, and each one either finishes the screen or leaves that to the
            // dialog.
            4 -> {
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.get(this, "retrieve/allow", SyncPermissionData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        closeActivity(this@LoginActivity)
                    }

                    override fun onFailure(t: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        val syncPermissionData = t as SyncPermissionData
                        // A null data object or a false isAllow closes the screen without showing
                        // the dialog.
                        if (syncPermissionData.data != null && syncPermissionData.data.isAllow) {
                            SyncDaysDialog(this@LoginActivity).also {
                                it.setDays(syncPermissionData.data.day_options)
                                // Picking a day goes through DayOptionListener, which posts the
                                // event and closes the screen. The dialog's click listener closes
                                // it without posting anything.
                                it.setDayListener(DayOptionListener(this@LoginActivity))
                                it.setClickListener {
                                    closeActivity(this@LoginActivity)
                                }
                                it.show()
                            }
                        } else {
                            closeActivity(this@LoginActivity)
                        }

                    }
                })
            }
        }
    }

    /**
     * Follows up only on the phone-state request (256). Storage is then asked for if it is still
     * denied, whatever the phone-state result was. A result for 257 triggers nothing more.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 256 && isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                257
            )
        }
    }

    /**
     * Any status other than PERMISSION_GRANTED counts as denied.
     */
    fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
    }


    companion object {
        /**
         * Gives DayOptionListener and the callbacks one way to end a given LoginActivity instance.
         */
        fun closeActivity(activity: LoginActivity) {
            activity.finishActivity()
        }
    }

    /**
     * Public so the companion's closeActivity can reach finish on the instance it is given.
     */
    fun finishActivity() {
        finish()
    }
}
