/*
 * Decides what happens at launch. Before privacy consent is recorded, it stores a first-open
 * timestamp and shows PrivacyDialog: the agree button starts SDK setup and the other button closes
 * the screen. Otherwise it goes straight to the chat-status request. startApp sets up the
 * web-view, push, crash-reporting and analytics SDKs on a background thread and fires
 * requestChatStatus at once, without waiting for that thread. Both chat-status callbacks end in
 * proceedToNext, which either finishes a duplicate launcher instance or opens MainActivity,
 * forwarding any shared file or text.
 */
package com.ixnelin.moment.module.user.login

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AppChatStatusData
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.net.OkClientHelper
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import app.ui.dialog.PrivacyDialog
import app.util.initApplication
import app.util.initContext
import app.net.ResultCallback
import app.common.ui.AppConfig
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import app.util2.UriFileUtils

class SplashActivity : BaseEmptyActivity() {
    override fun getLayoutId() = R.layout.activity_splash

    override fun initData() {
    }

    override fun initView() {
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The default is false, so a fresh install always gets the dialog.
        if (!PrefsUtils.getBoolean2(this, "privacy_status", false)) {
            PrefsUtils.putLong2(this, "first_day_open_time", System.currentTimeMillis())
            PrivacyDialog(this).apply {
                setClickListener {
                    when (it.id) {
                        R.id.tvAgree -> startApp()
                        R.id.tvConnected -> finish()
                    }
                }
                show()
            }
        } else {
            requestChatStatus(0)
        }
    }

    override fun initListener() {}

    fun startApp() {
        // Setup runs off the main thread, and nothing here waits for it, so MainActivity may open
        // before these SDKs finish initializing.
        Thread {
            initApplication(application)
            initContext(applicationContext)
            QbSdk.setDownloadWithoutWifi(true)
            QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {

                }

                override fun onViewInitFinished(initialized: Boolean) {

                }

            })
            QbSdk.setTbsListener(object : TbsListener {
                override fun onDownloadFinish(code: Int) {

                }

                override fun onDownloadProgress(progress: Int) {

                }

                override fun onInstallFinish(code: Int) {

                }

            })
            JPushInterface.init(applicationContext)
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            if (processInfos != null) {
                // Looks for this process's own entry whose name equals the package name. Only
                // there does it set AppConfig's context, open the database when App.uid is
                // non-null, and start crash reporting.
                for (processInfo in processInfos) {
                    if (processInfo.pid == Process.myPid() && packageName == processInfo.processName
                    ) {
                        AppConfig.setAppContext(applicationContext)
                        if (App.uid != null)
                            DbDao.getOrCreate(applicationContext)

                        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
                        break
                    }
                }
            }
            UMConfigure.init(applicationContext, 1, "")
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        }.start()

        requestChatStatus(0)
    }

    private fun proceedToNext() {
        // When the app is already running and the launcher sends MAIN with LAUNCHER again, this
        // extra splash is not the task root. It simply finishes, and the existing task comes to
        // the front.
        val needFinish =
            !isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action
        if (needFinish) {
            finish()
            return
        }
        val action = intent.action
        val type = intent.type
        var text: String? = null
        val ok = Intent.ACTION_SEND == action && type != null
        var sharePath: String? = null
        // For ACTION_SEND, the stream extra is copied into the cache. EXTRA_TEXT is read only if
        // that copy throws and the type is text/plain. sharePath, type and text stay null when
        // nothing was shared.
        if (ok) {
            try {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                sharePath = UriFileUtils.saveUriToCache(this, uri)
            } catch (_: Exception) {
                if ("text/plain" == type) {
                    text = intent.getStringExtra(Intent.EXTRA_TEXT)
                }
            }
        }
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this,
            MainActivity::class.java,
            arrayOf(
                "sharePath" to sharePath,
                "type" to type,
                "shareText" to text
            )
        )
        finish()
    }

    fun requestChatStatus(i: Int) {
        OkClientHelper.getWithContext(applicationContext, "chatroom_status", AppChatStatusData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                proceedToNext()
            }

            override fun onFailure(data: Any?) {
                data as AppChatStatusData
                // On code 200 the status data is cached under "app_cache_status", and night mode
                // is enabled when status is 0. Other codes skip both but still move on to the next
                // screen.
                if (data.code == 200) {
                    JsonPrefs.putObject(applicationContext, "app_cache_status", data.data)
                    AppConfig.setNightMode(data.data.status == 0)
                }

                proceedToNext()
            }
        })
    }

}
