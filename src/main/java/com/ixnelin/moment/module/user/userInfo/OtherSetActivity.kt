/*
 * Settings screen that ties each switch and row to a stored preference, a push-service call or a
 * system settings page. initView restores the switch states from PrefsUtils, onResume refreshes
 * the notification switch from the system, and initEvent installs the click handlers, which mostly
 * flip a view's isSelected and store the new value. Logout runs through performAction(0), which
 * shows progress, releases the voice-call engine, posts "login_out" and then calls logout() to
 * wipe push registration, caches, token, socket and database instance. Some preference keys end
 * with App.uid, so those settings are kept per user.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.ups.JPushUPSManager
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.ChatRelationTable
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.chat.clearChatMessages
import com.ixnelin.moment.module.match.showOdds
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.server.AgoraServer
import com.ixnelin.moment.server.SocketThread
import com.huawei.hms.push.HmsMessaging
import com.xiaomi.mipush.sdk.MiPushClient
import app.event.LoginSuccessEvent
import app.event.SocketEvent
import app.net.ResultCallback
import app.ui.dialog.ExitLoginDialog
import app.util.ChatHelper
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import app.util2.RomUtils
import app.util2.overlay.OverlaySettingsOpener
import kotlinx.android.synthetic.main.activity_other_setting.*
import okhttp3.FormBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.ceil

class OtherSetActivity : BaseAct() {

  override fun getLayoutId(): Int {
    return R.layout.activity_other_setting
  }

  override fun initData() {
  }

  override fun initEvent() {
    backButton.setOnClickListener {
      finish()
    }
    // The logout is only carried out after the user confirms in the dialog.
    logoutButton.setOnClickListener {
      val dialog = ExitLoginDialog(this)
      dialog.setClickListener {
        // 展示进度条
        performAction(0)
      }
      dialog.show()

    }
    // The switch is not toggled here; it opens the app's system details page, and onResume updates
    // its state when the user comes back.
    notificationSwitch.setOnClickListener {
      // Open the app's system settings page
      val intent = Intent()
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
      intent.data = Uri.fromParts("package", packageName, null)
      startActivity(intent)
    }
    silentSwitch.setOnClickListener { it ->
      multipleLayout.showProgress()
      // After this line it.isSelected holds the new state, and selected means silent, so the first
      // branch turns push off.
      silentSwitch.isSelected = !it.isSelected
      if (it.isSelected) {
        // At most one vendor channel is switched, depending on the ROM, while JPushUPSManager is
        // switched in both cases.
        if (RomUtils.isXiaomi()) {
          MiPushClient.turnOffPush(applicationContext, null)
        } else if (RomUtils.isHuawei()) {
          HmsMessaging.getInstance(applicationContext).turnOffPush();
        }
        JPushUPSManager.turnOffPush(applicationContext, null)
        // The off calls get a null callback, so the progress view is cleared on a fixed 3000 ms
        // timer instead of on a result.
        multipleLayout.postDelayed({
          multipleLayout.showContent()
        }, 3000)

      } else {
        if (RomUtils.isXiaomi()) {
          MiPushClient.turnOnPush(applicationContext, null)
        } else if (RomUtils.isHuawei()) {
          HmsMessaging.getInstance(applicationContext).turnOnPush();
        }
        JPushUPSManager.turnOnPush(applicationContext, null)
        // When unmuting, the alias is registered again as token and uid joined by "_", e.g. "abc"
        // and "42" give "abc_42".
        JPushInterface.setAlias(applicationContext, 4373, App.token + "_" + App.uid)
        multipleLayout.showContent()
      }

      // The silent flag is stored under one key for all users, without the uid, and is copied into
      // showOdds.
      PrefsUtils.putBoolean(this, "isSilent", silentSwitch.isSelected)
      showOdds = silentSwitch.isSelected
    }
    modelEarSwitch.setOnClickListener {
      modelEarSwitch.isSelected = !modelEarSwitch.isSelected
      // The key carries the uid, e.g. uid 42 gives "modelEar42", the same key initView reads back.
      PrefsUtils.putBoolean(this, "modelEar" + App.uid, it.isSelected)
    }
    enterSendSwitch.setOnClickListener {
      enterSendSwitch.isSelected = !enterSendSwitch.isSelected
      PrefsUtils.putBoolean(this, "enterSendMsg" + App.uid, it.isSelected)
    }

    clearChatGroup.setOnClickListener {
      val dialog = ExitLoginDialog(this)
      // The logout dialog is reused here as a generic confirm dialog with custom text.
      dialog.setTexts("确定清除所有个人和群的聊天记录？", getString(R.string.string_confirm))
      dialog.setClickListener {
        // 执行删除操作
        DbDao.getInstance(this).clearChatByDuration(0, mode = 2)
        EventBus.getDefault().post(SocketEvent("clearMsg", null))
        applicationContext.clearChatMessages()
      }
      dialog.show()
    }
    floatingSwitch.setOnClickListener { it ->
      floatingSwitch.isSelected = !floatingSwitch.isSelected
      PrefsUtils.putBoolean(this, "floatingEnable", it.isSelected)
    }
    overlayGroup.setOnClickListener {

      // Any exception from startActivity, such as no activity handling the intent, is caught so
      // the tap just does nothing.
      try {
        // On API 25 and above the standard overlay permission page opens for this package; below
        // that the vendor opener is used when supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          startActivity(
            Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION").setData(
              Uri.parse(
                "package:" + packageName
              )
            )
          )
        } else {
          if (OverlaySettingsOpener.isSupported()) {
            // API 23 and 24 use the standard page, while older versions go to the vendor opener.
            if (isAtLeastM()) {
              //android M
              startActivity(
                Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION").setData(
                  Uri.parse(
                    "package:" + packageName
                  )
                )
              )
            } else {
              OverlaySettingsOpener.open(this)
            }
          } else {
            if (isAtLeastM()) {
              //android M
              Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION").also {
                it.data = Uri.parse("package:" + packageName)
                // Only this branch sets FLAG_ACTIVITY_NEW_TASK; below API 23 without vendor
                // support nothing is opened.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(it)
              }
            }
          }
        }
      } catch (e: Exception) {

      }
    }
  }

  override fun initView() {
    initStatusBar(true)
    // Floating defaults to on when no value is stored, while the other switches default to off.
    floatingSwitch.isSelected = PrefsUtils.getBoolean2(this, "floatingEnable", true)
    val modeEarIsEnable = PrefsUtils.getBoolean2(this, "modelEar${App.uid}", false)
    val enterSendMsgIsEnable = PrefsUtils.getBoolean2(this, "enterSendMsg${App.uid}", false)
    modelEarSwitch.isSelected = modeEarIsEnable
    enterSendSwitch.isSelected = enterSendMsgIsEnable
    silentSwitch.isSelected = PrefsUtils.getBoolean2(this, "isSilent", false)
  }

  @SuppressLint("MissingPermission")
  override fun onResume() {
    super.onResume()
    // Read on every resume so the switch follows changes made on the system settings page.
    notificationSwitch.isSelected = NotificationManagerCompat.from(this).areNotificationsEnabled()

  }

  @SuppressLint("CheckResult")
  private fun performAction(type: Int) {
    multipleLayout.showProgress()
    when (type) {
      0 -> {
        // Release errors are ignored so the logout request is still sent.
        if (VoiceCallActivity.agoraServer != null) {
          try {
            AgoraServer.get2().release()
          } catch (e: Exception) {

          }
        }
        // Both callbacks end in logout(), so local sign-out happens whatever the server answers.
        OkClientHelper.post(
          this,
          "login_out",
          FormBody.Builder().build(),
          BaseResData::class.java,
          object :
            ResultCallback {
            override fun onSuccess(result: Any?) {
              logout()

            }

            override fun onFailure(result: Any?) {
              val baseResData = result as BaseResData
              if (baseResData.code == 200) {
                logout()
              } else {
                logout()
              }
            }
          })
      }

      1 -> {
        multipleLayout.showProgress()
        OkClientHelper.get(this, "lists_group",
          GroupListData::class.java,
          object : ResultCallback {
            override fun onSuccess(result: Any) {
              multipleLayout.showContent()
            }

            override fun onFailure(result: Any?) {
              val groupListData = result as GroupListData
              if (groupListData.code == 200) {
                // A group yields "mpush_dev_tag_<gid>" only when the server's is_disturb is not 1
                // and the local relation row is missing or its isDisturb is not 1; mapNotNull
                // drops the rest.
                val groupIds = groupListData.data.mapNotNull { groupBean ->
                  var tag: String? = null
                  val chatMsgs: ChatRelationTable? =
                    DbDao.getInstance(applicationContext)
                      .getChatRelation("group" + groupBean.gid)
                  if (groupBean.is_disturb != 1) {
                    if (chatMsgs != null) {
                      if (chatMsgs.isDisturb != 1) {
                        tag = "mpush_dev_tag_" + groupBean.gid
                      }
                    } else {
                      tag = "mpush_dev_tag_" + groupBean.gid
                    }
                  }
                  tag
                }
                if (!groupIds.isNullOrEmpty()) {
                  lifecycleScope.launch(Dispatchers.IO) {
                    val tags = groupIds.joinToString()
                    // Ratio of the joined tag string's length to 5000 characters, e.g. 12000
                    // characters gives 2.4, so ceil gives 3 batches.
                    val str = (tags.length / 5000f)
                    if (str > 1) {
                      val ceil = ceil(str).toInt()
                      // 拆分成 ceil份
                      val subStep = groupIds.size / ceil
                      for (i in 0 until ceil) {
                        if (ceil - 1 == i) {
                          // 最后一组
                          launch {
                            // Batch i waits 2000·i ms, so three batches are sent at 0, 2 and 4
                            // seconds.
                            delay(2000L * i)
                            JPushInterface.addTags(
                              applicationContext,
                              255,
                              groupIds.subList(i * subStep, groupIds.size).toSet()
                            )
                          }
                        } else {
                          launch {
                            delay(2000L * i)
                            JPushInterface.addTags(
                              applicationContext,
                              255,
                              groupIds.subList(i * subStep, (i + 1) * subStep).toSet()
                            )
                          }
                        }
                      }

                    }

                  }
                }
              }

              // The progress view is hidden 3 seconds later whatever the result.
              multipleLayout.postDelayed({
                multipleLayout.showContent()
              }, 3000)

            }
          })
      }

      else -> {

      }
    }

  }

  /**
   * Clears stored tag strings and notifications, drops the uid, removes the push alias and tags,
   * empties the caches and the token, then closes the socket and the database instance.
   */
  private fun logout() {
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
    DbDao.clearInstance()
    // Subscribers get LoginSuccessEvent(false) before this screen finishes.
    EventBus.getDefault().post(LoginSuccessEvent(false))
    finish()
  }
}
