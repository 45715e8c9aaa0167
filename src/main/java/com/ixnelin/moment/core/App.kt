/*
 * Sets up process-wide state at startup: it restores the cached user, theme and server addresses
 * from preferences into static fields and UrlConfig, then creates the message notification channel
 * and registers ActivityTracker for lifecycle callbacks. Third-party SDKs (X5 web kernel, JPush,
 * Bugly, Umeng) start only after the stored privacy flag is true, through initSdks. Inside
 * initSdks, the database, initMainProcess and Bugly start only when the current process is the one
 * named after the package. The companion object holds session values such as uid, which other
 * classes read directly; BaseSensorActivity, for example, builds a preference key from App.uid.
 */
package com.ixnelin.moment.core

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import app.common.ui.AppConfig
import app.net.UrlConfig
import app.util.initApplication
import app.util.initContext
import app.util.releaseApplication
import app.util2.ActivityTracker
import app.util2.JsonPrefs
import app.util2.PrefsUtils

import com.alibaba.fastjson.JSON
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.AppChatStatusData
import com.ixnelin.moment.entity.HostMainData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class App : Application() {
    companion object {
        /**
         * Set in onCreate from the cached user. It stays null when no user is cached, and then
         * initSdks does not open the database.
         */
        @JvmField
        var uid: String? = null
        @JvmField
        var token: String? = null
        var cacheEnabled = false
        @JvmField
        var callChannel: String? = null
        @JvmField
        var pushToken: String? = null

        @JvmField
        var launchCount = 0
        /**
         * Loaded only when the certEnable flag for the cached uid is set; otherwise it stays 0.
         */
        @JvmField
        var lastActiveTime: Long = 0
        var userToken: String? = null
        var userName: String? = null
        var hostUrl: String? = null

        fun reportEvent(event: String?) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        val appContext = applicationContext
        // AppConfig gets the context before any of the preference reads and SDK setup below.
        AppConfig.appContext = appContext
        // push_name defaults to jpush, so a fresh install records push_version 0; any other stored
        // name records 1.
        val push = PrefsUtils.getString2(appContext, "push_name", "jpush") == "jpush"
        if (push) {
            PrefsUtils.putInt(applicationContext, "push_version", 0)
        } else {
            PrefsUtils.putInt(applicationContext, "push_version", 1)
        }
        val appStatus: AppChatStatusData.AppChatStatusBean? = JsonPrefs.getObject(appContext, "app_cache_status", AppChatStatusData.AppChatStatusBean::class.java)
        if (appStatus != null) {
            // Night mode is on only for status 0. With no cached status, the current AppConfig
            // value is left unchanged.
            AppConfig.isNightMode = appStatus.status == 0
        }

        val tempUser: ExtUserBean? = JsonPrefs.getObject(appContext, "userCache", ExtUserBean::class.java)
        if (tempUser != null) {
            uid = tempUser.uid
            val cert = PrefsUtils.getBoolean2(applicationContext, "certEnable$uid", false)
            if (cert) {
                lastActiveTime = PrefsUtils.getLong2(applicationContext, "autoLockTime$uid", 0)
            }
        }
        // host_cached holds HostMainData as JSON. Each address replaces its UrlConfig value only
        // when it is non-empty and differs, so blank fields keep the current address.
        val ip = PrefsUtils.getString2(applicationContext, "host_cached", null)
        if (ip != null && !TextUtils.isEmpty(ip)) {
            val hostData = JSON.parseObject(ip, HostMainData::class.java)
            if (!TextUtils.isEmpty(hostData.aa) && hostData.aa != UrlConfig.apiUrl) {
                UrlConfig.apiUrl = hostData.aa
            }
            if (!TextUtils.isEmpty(hostData.aw) && hostData.aw != UrlConfig.wsUrl) {
                UrlConfig.wsUrl = hostData.aw
            }
            if (hostData.android_room_ws != null && hostData.android_room_ws.isNotEmpty()) {
                if (hostData.android_room_ws != UrlConfig.wsImUrl) UrlConfig.wsImUrl = hostData.android_room_ws
            }
            if (hostData.bws != null && hostData.bws.isNotEmpty()) {
                if (hostData.bws != UrlConfig.wsBackupUrl) UrlConfig.wsBackupUrl = hostData.bws
            }
        }
        // Until the privacy flag is stored as true, only the notification channel and activity
        // tracking are set up.
        val privacyStatus = PrefsUtils.getBoolean2(this, "privacy_status", false)
        if (privacyStatus) {
            initSdks()
        }
        createNotificationChannels()
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
    }

    fun createNotificationChannels() {
        // Notification channels exist only from Android O (API 26); on older versions nothing is
        // created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannelGroup(NotificationChannelGroup("MyGroupId", "新消息通知"))
            // Messages use channel id high_system, with high importance, lights and vibration,
            // placed in the MyGroupId group created above.
            val messageChannel = NotificationChannel("high_system", "新消息通知", NotificationManager.IMPORTANCE_HIGH)
            messageChannel.group = "MyGroupId"
            messageChannel.enableLights(true)
            messageChannel.enableVibration(true)
            nm.createNotificationChannel(messageChannel)
        }
    }

    fun initSdks() {
        initContext(applicationContext)
        initApplication(this)
        // X5 WebView kernel setup runs off the main thread
        Thread {
            QbSdk.setDownloadWithoutWifi(true)
            QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(p0: Boolean) {
                }

                override fun onCoreInitFinished() {
                }
            })
            QbSdk.setTbsListener(object : TbsListener {
                override fun onDownloadFinish(p0: Int) {
                }

                override fun onInstallFinish(p0: Int) {
                }

                override fun onDownloadProgress(p0: Int) {
                }
            })
        }.start()
        JPushInterface.init(this)

        // The loop finds this pid's entry and compares its name with the package name. This way
        // the database, initMainProcess and Bugly start only in the main process. If
        // runningAppProcesses is null, none of them start.
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningApps = manager.runningAppProcesses
        if (runningApps != null) {
            for (processInfo in runningApps) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    if (packageName == processInfo.processName) {
                        if (uid != null) {
                            // The database is opened only when a user was restored in onCreate.
                            DbDao.getOrCreate(applicationContext)
                        }
                        initMainProcess()
                        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
                        break
                    }
                }
            }
        }
        UMConfigure.init(applicationContext, UMConfigure.DEVICE_TYPE_PHONE, "")
        // Page views are collected automatically rather than reported by hand.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        releaseApplication()
    }

    fun initMainProcess() {
    }
}
