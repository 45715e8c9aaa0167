/*
 * Settings screen for push notifications. A do-not-disturb toggle turns vendor push (MiPush on
 * MIUI, HMS on EMUI) and JPush off or on, and stores its state under "isSilent". A second toggle
 * mirrors the system notification permission and opens the app's system settings page. Turning
 * push back on re-sets the JPush alias and calls syncGroupTags, which fetches the group list and
 * adds tags. While a MultipleLayout shows progress, onKeyDown swallows the back key.
 */
package com.ixnelin.moment.module.user.userInfo

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.ups.JPushUPSManager

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.ToggleLayoutView
import com.ixnelin.moment.widget.MultipleLayout
import com.huawei.hms.push.HmsMessaging
import com.xiaomi.mipush.sdk.MiPushClient

import androidx.core.app.NotificationManagerCompat

import app.net.ResultCallback
import app.util2.PrefsUtils
import app.util2.RomUtils

class SetNotifyActivity : BaseAct() {

    override fun getLayoutId(): Int = R.layout.activity_set_notify

    override fun initViews() {

    }

    override fun initData() {
        // Restores the saved silent state; with no saved value it reads false, meaning push is on.
        findViewById<ToggleLayoutView>(R.id.toggle_layout_v5)!!.isSelected = PrefsUtils.getBoolean2(this, "isSilent", false)
    }

    override fun setListeners() {

        findViewById<ImageView>(R.id.i_back_v)!!.setOnClickListener { finish() }
        // This toggle does not change its own state; onResume recomputes it when the user comes
        // back from settings.
        findViewById<ToggleLayoutView>(R.id.toggle_layout_v6)!!.setOnClickListener {
            /*  跳转系统设置 */
            val intent = Intent()
            // The activity is started from an activity context here, so the flag is not required,
            // but it is harmless.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }

        findViewById<ToggleLayoutView>(R.id.toggle_layout_v5)!!.setOnClickListener {
            /*  不扰模式  */
            val trans = findViewById<MultipleLayout>(R.id.trans_layout_v5)!!
            trans.showProgress()
            val silent = findViewById<ToggleLayoutView>(R.id.toggle_layout_v5)!!
            // The state is flipped first, so the branch below tests the new value the user just
            // chose.
            silent.isSelected = !silent.isSelected
            if (silent.isSelected) {
                /*  关闭推送 */
                if (RomUtils.isMiui()) {
                    MiPushClient.turnOffPush(applicationContext, null)
                } else if (RomUtils.isEmui()) {
                    HmsMessaging.getInstance(applicationContext).turnOffPush()
                }
                //关闭jpush推送
                JPushUPSManager.turnOffPush(applicationContext, null)

                // No result of the turn-off calls is awaited; progress simply stays up for a fixed
                // 3 seconds.
                trans.postDelayed({ trans.showContent() }, 3000)
            } else {

                /*  开启推送 */
                if (RomUtils.isMiui()) {
                    MiPushClient.turnOnPush(applicationContext, null)
                } else if (RomUtils.isEmui()) {
                    HmsMessaging.getInstance(applicationContext).turnOnPush()
                }

                //打开jpush推送
                JPushUPSManager.turnOnPush(applicationContext, null)
                //重新开启后恢复alias和tags
                JPushInterface.setAlias(applicationContext, 4373, App.token + "_" + App.uid)
                // This branch does not hide the progress itself; syncGroupTags' callback does
                // that.
                syncGroupTags(0)
            }

            // The preference is written right away, before any push or network call has finished.
            PrefsUtils.putBoolean(this, "isSilent", findViewById<ToggleLayoutView>(R.id.toggle_layout_v5)!!.isSelected)
        }
    }

    /**
     * 处理返回键
     * 如果当前处在接口请求等待阶段需要拦截返回键,否则交给默认处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed while the layout is in any state other than Content, such
            // as progress.
            if (findViewById<MultipleLayout>(R.id.trans_layout_v5)!!.getState() != MultipleLayout.ViewState.Content) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the toggle matches the permission after the user returns from
        // system settings.
        findViewById<ToggleLayoutView>(R.id.toggle_layout_v6)!!.isSelected = NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    fun syncGroupTags(group_index: Int) {
        val trans = findViewById<MultipleLayout>(R.id.trans_layout_v5)!!
        trans.showProgress()
        OkClientHelper.request(this, "lists_group", GroupListData::class.java,
            object : ResultCallback {
                // On failure no tags are added, and content is shown at once rather than after a
                // delay.
                override fun onFailure(info: Any?) {
                    trans.showContent()
                }

                override fun onSuccess(info: Any?) {
                    val data = info as GroupListData
                    if (data.code == 200) {
                        // Example: gid 5 (is_disturb 0, no local relation) and gid 7 (is_disturb
                        // 1) give the set {"mpush_dev_tag_5"}. The null from gid 7 is filtered
                        // out, and the set drops duplicates.
                        val tags = data.data.map { item ->
                            var tag: String? = null
                            // A local chat relation keyed "group"+gid can also mute a group, even
                            // when the server flag is 0.
                            var chatRelationTable = DbDao.getInstance(applicationContext)
                                .getChatRelation("group" + item.gid)
                            //is_disturb 为 1 的群聊不添加推送标签
                            if (item.is_disturb == 1 || (chatRelationTable != null && chatRelationTable.isDisturb == 1)) {
                            } else {
                                tag = "mpush_dev_tag_" + item.gid
                            }
                            tag
                        }.filter {
                            it?.isNotEmpty() ?: false
                        }.toMutableSet()

                        // An empty set skips addTags; no existing tags are removed here.
                        if (tags.isNotEmpty()) {
                            JPushInterface.addTags(applicationContext, 255, tags as MutableSet<String>?)
                        }
                    }
                    // This also runs for a non-200 code, so content returns after 3 seconds even
                    // when no tags were set.
                    trans.postDelayed({ trans.showContent() }, 3000)
                }
            })
    }


}
