/*
 * Shows the avatar, name and member count of a group named by the "gid" extra and lets the user
 * join it. initData calls requestGroup(0) to load the details into groupDetails, and the join
 * button calls requestGroup(1) only after that has worked. In both requests the parsed response
 * object is handled in onFailure, where code 200 counts as success, while onSuccess only toasts
 * the converted object. A successful join posts a GroupCreatedEvent and a MsgPositionEvent, adds a
 * JPush tag for the group, stores a local notice message and closes the screen. Code 201 leaves
 * the screen open with a pending-review toast.
 */
package com.ixnelin.moment.module.other

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.event.GroupCreatedEvent
import app.event.MsgPositionEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.util.ChatHelper
import app.util2.JsonPrefs
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.CreateGroupData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ScanGroupDetailsActivity : BaseAct() {
    override fun getLayoutId(): Int = R.layout.activity_scan_group_details

    override fun setupViews() {
    }

    private var groupId: String? = null
    /**
     * Stays null until the detail request returns code 200 with non-null data. It gates joining
     * and supplies the group name and avatar for the join messages.
     */
    private var groupDetails: GroupDetailsBean? = null
    override fun initData() {
        groupId = intent.getStringExtra("gid")
        // Details load once, at startup. If that load fails, groupDetails stays null and the join
        // button does nothing.
        requestGroup(0)
    }

    override fun bindListeners() {
        findViewById<ImageView>(R.id.back_btn)!!.setOnClickListener { this.onBackClick(it) }
        findViewById<TextView>(R.id.group_submit_btn)!!.setOnClickListener { this.onJoinClick(it) }
    }
    private fun onBackClick(view: View) {
        finish()
    }
    private fun onJoinClick(view: View) {
        // Taps made before the details have loaded are dropped.
        if (groupDetails != null) {
            requestGroup(1)
        }
    }

    /**
     * target 0 loads the group details and target 1 posts a join request; any other value does
     * nothing.
     */
    fun requestGroup(target: Int) {
        when (target) {
            0 -> {
                OkClientHelper.get(
                    this@ScanGroupDetailsActivity,
                    "get_group/$groupId",
                    CreateGroupData::class.java, object : ResultCallback {
                        override fun onSuccess(obj: Any?) {
                            showToast(DataConverter.convert(obj))
                        }
                        @SuppressLint("SetTextI18n")
                        override fun onFailure(any: Any?) {
                            // The response arrives as an instance of the class passed to get and
                            // is cast back to it. Any code other than 200 shows the server's
                            // message.
                            val data: CreateGroupData = any as CreateGroupData
                            if (data.code == 200) {
                                val baseUserBean: GroupDetailsBean? = data.data
                                if (baseUserBean != null) {
                                    groupDetails = baseUserBean
                                    // The avatar URL goes through ChatHelper.replaceCdnHosts, and
                                    // the default group avatar is shown while it loads and if
                                    // loading fails.
                                    Glide.with(this@ScanGroupDetailsActivity)
                                        .load(ChatHelper.replaceCdnHosts(baseUserBean.avatar))
                                        .apply(
                                            RequestOptions().error(R.mipmap.icon_default_group_avatar)
                                                .placeholder(R.mipmap.icon_default_group_avatar)
                                        )
                                        .into(findViewById<CustomRoundImageView>(R.id.group_avatar)!!)
                                    // For example, a group named "Team" with num 8 is shown as
                                    // Team(8).
                                    findViewById<TextView>(R.id.group_name)!!.text =
                                        baseUserBean.groupname + "(" + baseUserBean.num + ")"
                                }
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
            1 -> {
                //加群
                findViewById<MultipleLayout>(R.id.multiple_layout)!!.showProgress()
                OkClientHelper.post(
                    this@ScanGroupDetailsActivity,
                    "join_group/$groupId",
                    okhttp3.FormBody.Builder().build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(obj: Any?) {
                            showToast(DataConverter.convert(obj))
                            findViewById<MultipleLayout>(R.id.multiple_layout)!!.showContent()
                        }
                        override fun onFailure(any: Any?) {
                            findViewById<MultipleLayout>(R.id.multiple_layout)!!.showContent()
                            val data: BaseResData = any as BaseResData
                            // 200 means the user is now a member. 201 means the application waits
                            // for review, so nothing is stored and the screen stays open.
                            if (data.code == 200) {
                                showToast("加群成功")
                                org.greenrobot.eventbus.EventBus.getDefault().post(GroupCreatedEvent("group-$groupId"))
                                // The cached user under "userCache" supplies the nickname for the
                                // join text; the !! below throws if no user is cached.
                                val load: BaseUserBean? = JsonPrefs.getObject(this@ScanGroupDetailsActivity, "userCache", ExtUserBean::class.java)
                                // This event carries a "txt" message with unread_count 0. Its
                                // timestamp is in whole seconds, so 12_345_678 ms becomes 12_345.
                                org.greenrobot.eventbus.EventBus.getDefault().post(
                                    MsgPositionEvent(MsgBean().apply {
                                        type = "group"
                                        timestamp = (System.currentTimeMillis() / 1000).toInt()
                                        to = groupId
                                        to_name = groupDetails?.groupname
                                        to_avatar = groupDetails?.avatar
                                        content = load!!.nickname + "加入群聊"
                                        content_type = "txt"
                                        sub_type = "txt"
                                        unread_count = 0
                                    })
                                )

                                // Adds the tag "mpush_dev_tag_" plus the group id to this device
                                // through JPush.
                                JPushInterface.addTags(applicationContext, 16776961, setOf("mpush_dev_tag_$groupId"))

                                // The stored copy is saved under "group" plus the group id as a
                                // "notice" message, unlike the "txt" message in the posted event.
                                val dao = DbDao.getOrCreate(applicationContext)
                                dao.insertMessage(
                                    "group" + groupId,
                                    MsgBean().apply {
                                        type = "group"
                                        timestamp = (System.currentTimeMillis() / 1000).toInt()
                                        to = groupId
                                        to_name = groupDetails?.groupname
                                        to_avatar = groupDetails?.avatar
                                        content = load!!.nickname + "加入群聊"
                                        content_type = "notice"
                                        sub_type = "notice"
                                        mid = gid + System.currentTimeMillis()
                                        unread_count = 0
                                        avatar = ""
                                        name = ""
                                    }
                                )
                                // The screen closes only after the code 200 steps above have run.
                                finish()
                            } else if (data.code == 201) {
                                showToast("已提交申请，等待审核")
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
        }
    }
}
