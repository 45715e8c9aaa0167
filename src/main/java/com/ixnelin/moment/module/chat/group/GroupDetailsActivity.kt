/*
 * Drives a group chat's settings screen: it loads the group's details from the server, mirrors
 * them into the local database and the views, and sends each setting change back to the server.
 * handleGroupAction is the hub: type 1 reloads details, and it runs on every onResume, on
 * PositionedEvent with type "group" and on ReconnectEvent. The other types delete, leave, pin or
 * mute the group; delete and leave also clear local rows and close the chat screen. Fields such as
 * isOwner, groupInfo, memberList and adminUids are written by the detail load and read later by
 * click handlers. Avatar changes run camera or album, then crop, upload and save, chained through
 * onActivityResult request codes.
 */
package com.ixnelin.moment.module.chat.group

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.ChatRelationTable
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.group.GroupInfoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastM
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.module.chat.fetchOssToken
import com.ixnelin.moment.module.chat.deleteMultiChats
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.module.user.userInfo.CropActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.ToggleLayoutView
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.ViewMoreGroupView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.event.FriendInfo
import app.event.ItemsEvent
import app.event.PositionedEvent
import app.event.GroupEvent
import app.event.GroupLabelEvent
import app.event.ReconnectEvent
import app.util.ChatHelper
import app.net.UploadQueue
import app.net.UploadListener
import app.net.ResultCallback
import app.util2.JsonPrefs
import app.util2.Utils
import app.util2.PrefsUtils
import app.util2.UriFileUtils
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.GroupNoticeDialog
import app.ui.dialog.GroupRemarkDialog
import app.ui.dialog.StringResultCallback
import app.ui.dialog.OperatorGroupDialog2
import app.ui.dialog.SelectPhotoDialog
import okhttp3.FormBody
import org.greenrobot.eventbus.ThreadMode

class GroupDetailsActivity : BaseAct()  {
    /**
     * Member grid adapter. It is assigned in initData and must exist before initListener attaches
     * its item click listener; the detail load refills memberList and then notifies it.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    /**
     * Absolute path of the file created for a camera shot. It is set in openCamera before the
     * camera starts and read back when request code 2 returns, to hand the file to the crop
     * screen.
     */
    private var photoPath: String? = null
    /**
     * True when the server reports is_owner or the group role is 2. It picks which management rows
     * are shown, how many members the grid holds, and whether the notice, name and avatar can be
     * edited. It stays false until the first detail load.
     */
    private var isOwner = false
    /**
     * Group id from the "gid" intent extra. Many calls use groupId!!, so the screen relies on that
     * extra being present.
     */
    private var groupId: String? = null
    /**
     * Group object from the latest detail response. It is null until that response arrives, so
     * pinning is ignored and avatar and QR taps carry no data before then.
     */
    private var groupInfo: GroupDetailsBean? = null
    /**
     * Passed to the member detail and all-members screens; the detail load sets it.
     */
    private var isAllowAdd = false
    /**
     * Notice object from the detail response, forwarded unchanged to the announcement editor.
     */
    private var notice: MsgBean? = null

    private var memberTotal = 0//群组成员总数
    /**
     * Cells shown in the member grid: real members first, then up to two menu cells for add and
     * delete.
     */
    private val memberList by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Uids treated as admins: manager_uid plus every supervise_uid. A member tap checks this list
     * to tell the member screen whether that user is an admin.
     */
    private val adminUids = arrayListOf<String>()
    /**
     * Opens the camera, asking for CAMERA permission first when isAtLeastM() is true and it is not
     * yet granted. The request code 6 used here is the one onRequestPermissionsResult checks, so a
     * later grant still opens the camera.
     */
    private fun checkCameraAndOpen() {
        if (isAtLeastM()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 6)
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    /**
     * Creates the target image file and records its path before starting the capture with request
     * code 2. Without that path, onActivityResult would have no file to pass on to cropping.
     */
    private fun openCamera() {
        val photoFile = Utils.createImageFile(this)
        photoPath = photoFile.absolutePath
        Utils.takePhoto(this, 2, photoFile)
    }

    /**
     * Opens the camera only for request 6 when the first result is a grant. An empty result array
     * or a denial does nothing, and the user can tap again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 6 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        }
    }

    /**
     * Runs one group operation by type: 0 deletes the group, 1 loads details, 2 leaves, 3 toggles
     * pinning and 4 toggles mute. Any other value does nothing. Types 0, 2, 3 and 4 show the
     * loading state on tl_root and hide it again in both failure and success callbacks.
     */
    fun handleGroupAction(type: Int) {
        when (type) {
            0 -> {//删除群
                // Loading is shown before the request; each callback path restores content, so the
                // screen is never left blocked.
                findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
                OkClientHelper.post(this, "delete_group/$groupId", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                    }

                    override fun onSuccess(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                        val result = obj as BaseResData
                        // Only code 200 counts as success. Any other code shows the server message
                        // and keeps all local data.
                        if (result.code == 200) {
                            // Listeners learn of the removal first. Then the group's messages,
                            // cached details and chat relation row, all keyed "group<gid>" or by
                            // gid, are deleted, the open team chat is closed and this screen
                            // finishes.
                            org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(0, groupId!!, null, "group"))

                            DbDao.getOrCreate(applicationContext).deleteMessagesByKey("group$groupId")

                            TeamChatActivity.instance?.finish()
                            DbDao.getOrCreate(applicationContext).deleteGroupDetails(groupId!!)
                            DbDao.getOrCreate(applicationContext).deleteChatRelation("group$groupId")
                            // Removes the per-group tag mpush_dev_tag_<gid> from this device's
                            // JPush tags.
                            JPushInterface.deleteTags(applicationContext, 4082,setOf("mpush_dev_tag_$groupId"))
                            finish()
                        } else {
                            showToast(result.msg)
                        }
                    }
                })
            }

            1 -> {//获取群详情
                // Fetches group details. The response rebuilds the header, the toggles, the
                // role-specific rows and the member grid. Failures are ignored, so the last shown
                // values stay.
                OkClientHelper.get(this, "detail_group/$groupId", GroupInfoData::class.java, object : ResultCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(obj: Any?) {
                        (obj as GroupInfoData).data?.let { data ->
                            memberList.clear()
                            // Cleared first so that a repeated load, for example from onResume,
                            // does not append duplicate members.
                            notice = data.noticeBean
                            data.group?.let { item ->
                                com.bumptech.glide.Glide.with(this@GroupDetailsActivity).load(ChatHelper.replaceCdnHosts(item.avatar)).apply(RequestOptions().centerCrop().error(R.mipmap.icon_default_group_avatar)).into(
                                    findViewById<CustomRoundImageView>(R.id.cv_head)!!
                                )
                                // Upserts the local group row. With no row yet, the server item is
                                // saved with the owner flag and the manager ids. Otherwise only
                                // avatar, name and managerId are overwritten, so other locally
                                // kept fields on the row survive.
                                val bean = DbDao.getOrCreate(applicationContext).getGroupDetails(item.gid)
                                if (bean == null) {
                                    DbDao.getOrCreate(applicationContext).saveGroupDetails(item.apply {
                                        setIs_owner(data.isIs_owner)
                                        // Supervisor uids are stored comma-joined: ["a","b"]
                                        // becomes "a,b", and a null list becomes "".
                                        managerId = data.supervise_uid?.joinToString(",") ?: ""
                                    })
                                } else {
                                    if (!TextUtils.isEmpty(bean.nearbyNoticeMid)) {
                                        bean.nearbyNoticeMid = bean.nearbyNoticeMid
                                    }

                                    bean.avatar = item.avatar
                                    bean.groupname = item.groupname
                                    bean.managerId = data.supervise_uid?.joinToString(",") ?: ""
                                    DbDao.getOrCreate(applicationContext).saveGroupDetails(bean)
                                }
                                groupInfo = item

                                // isAllowAdd is true whenever add_friend is anything other than
                                // "on", including null.
                                isAllowAdd = item.add_friend != "on"
                                findViewById<TextView>(R.id.tv_groupId)!!.text = item.gaccount
                                findViewById<ViewMoreGroupView>(R.id.vvv_group_notice)!!.setMsgCount(item.groupnotice)
                                findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname)!!.setMsgCount(item.groupname)
                                // Toggles mirror the server flags: forbid_talk 1 selects the
                                // first, add_friend "on" the second, agree_join 1 the third.
                                findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.isSelected = item.forbid_talk == 1
                                findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.isSelected = item.add_friend == "on"
                                findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.isSelected = item.agree_join == 1

                                // The local chat relation's mute flag is rewritten only when it
                                // differs from the server's, which avoids a database write on
                                // every load.
                                val table: ChatRelationTable? = DbDao.getOrCreate(applicationContext).getChatRelation("group$groupId")
                                if (table != null) {
                                    if (table.isDisturb != item.is_disturb) {
                                        table.isDisturb = item.is_disturb
                                        DbDao.getOrCreate(applicationContext).updateChatRelationRow(table)
                                    }
                                }
                                findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.isSelected = item.is_disturb == 1


                                // Rebuilt on each load so that demoted admins drop out of the
                                // list.
                                adminUids.clear()
                                adminUids.add(data.manager_uid)
                                data.supervise_uid?.also { list ->
                                    adminUids.addAll(list)
                                }


                                // Role 1 relabels the quit button as dissolve. The quit click also
                                // checks role 1 together with isOwner before offering deletion.
                                if (groupInfo?.role == 1) {
                                    findViewById<TextView>(R.id.tv_quit)!!.text = "解散群"
                                }
                            }
                            memberTotal = data.total
                            // Both labels show the full member count from the server, not the
                            // trimmed grid size.
                            findViewById<TextView>(R.id.tv_all_users)!!.text = String.format(getString(R.string.string_group_all_user), data.total)
                            findViewById<TextView>(R.id.tv_details)!!.text = "详细资料(${data.total})"
                            // Role 2 gets the same management rows as the owner. The join-approval
                            // entry appears only when agree_join is 1, and the allow-add-friend
                            // entry only when add_friend is "on".
                            if (data.isIs_owner || groupInfo?.role == 2) {
                                isOwner = true
                                findViewById<LinearLayout>(R.id.ll_ll1)!!.visibility = View.VISIBLE
                                findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.visibility = View.VISIBLE
                                findViewById<ViewMoreGroupView>(R.id.vvv_notice_admin)!!.visibility = View.VISIBLE
                                if (data.group.add_friend == "on"){
                                    findViewById<ViewMoreGroupView>(R.id.vvv_allow_add_friend)!!.visibility = View.VISIBLE
                                }
                                findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.visibility = View.VISIBLE
                                findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.visibility = View.VISIBLE
                                if (data.group.agree_join == 1) {
                                    findViewById<RelativeLayout>(R.id.rl_join_agree)!!.visibility = View.VISIBLE
                                }
                                // Pending join requests show as a badge capped at "99+": 5 shows
                                // "5", 150 shows "99+", and 0 hides the badge.
                                if (data.group.apply_count > 0) {
                                    findViewById<TextView>(R.id.tv_info_dot3)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_info_dot3)!!.text = if (data.group.apply_count > 99) "99+" else data.group.apply_count.toString()
                                } else {
                                    findViewById<TextView>(R.id.tv_info_dot3)!!.visibility = View.GONE
                                }
                            }else{
                                // Non-managers have every management row hidden, the transfer row
                                // included, and the button labelled as leave.
                                isOwner = false
                                findViewById<LinearLayout>(R.id.ll_ll1)!!.visibility = View.GONE
                                findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.visibility = View.GONE
                                findViewById<ViewMoreGroupView>(R.id.vvv_notice_admin)!!.visibility = View.GONE
                                findViewById<ViewMoreGroupView>(R.id.vvv_allow_add_friend)!!.visibility = View.GONE
                                findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.visibility = View.GONE
                                findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_join_agree)!!.visibility = View.GONE
                                findViewById<TextView>(R.id.tv_quit)!!.text = "退出群"
                                findViewById<TextView>(R.id.tv_info_dot3)!!.visibility = View.GONE
                                findViewById<ViewMoreGroupView>(R.id.vvv_manager_transfer)!!.visibility = View.GONE

                            }
                            // Transfer appears only for is_owner. A role 2 user without that flag
                            // keeps it hidden from the branch above.
                            if (data.isIs_owner) {
                                findViewById<ViewMoreGroupView>(R.id.vvv_manager_transfer)!!.visibility = View.VISIBLE
                            }

                            data.members?.let { list ->

                                memberList.addAll(if (isOwner || groupInfo!!.role == 2) {
                                    if (list.size > 8) {
                                        list.subList(0, 8)
                                    } else {
                                        list
                                    }
                                } else {
                                    if (list.size > 10) {
                                        list.subList(0, 10)
                                    } else {
                                        list
                                    }
                                })


                                if (isOwner || groupInfo!!.role == 2) {
                                    // Menu cells carry isGroupMenu, an icon resource and state
                                    // "add" or "delete". The grid click handler routes on exactly
                                    // these values.
                                    memberList.add(ExtUserBean().apply {
                                        nickname = ""
                                        isGroupMenu = true
                                        resource = R.mipmap.icon_group_add_user_3
                                        state = "add"
                                    })
                                    memberList.add(ExtUserBean().apply {
                                        nickname = ""
                                        isGroupMenu = true
                                        state = "delete"
                                        resource = R.mipmap.icon_group_delete_user_3
                                    })
                                }

                                // Only real members have an empty state, so menu cells are
                                // skipped. A member gets remark set to the local display name only
                                // when that name differs from the nickname, and convert shows
                                // remark first.
                                memberList.filter { TextUtils.isEmpty(it.state) }.forEach {
                                    DbDao.getOrCreate(applicationContext).getUserDisplayName(it.uid)?.let { item ->
                                        if (it.nickname != item) {
                                            it.remark = item
                                        }
                                    }
                                }

                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure(obj: Any?) {
                    }
                })
            }

            2 -> {//退出群
                findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
                OkClientHelper.post(this, "leave_group/$groupId", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                    }

                    override fun onSuccess(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                        val result = obj as BaseResData
                        if (result.code == 200) {
                            DbDao.getOrCreate(applicationContext).deleteMessagesByKey("group$groupId")
                            DbDao.getOrCreate(applicationContext).deleteGroupDetails(groupId!!)
                            DbDao.getOrCreate(applicationContext).deleteChatRelation("group$groupId")
                            TeamChatActivity.instance?.finish()
                            org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(0, groupId!!, null, "group"))
                            org.greenrobot.eventbus.EventBus.getDefault().post(ItemsEvent(arrayOf("group-$groupId"), 1))
                            JPushInterface.deleteTags(applicationContext, 4082,setOf("mpush_dev_tag_$groupId"))
                            finish()
                        } else {
                            showToast(result.msg)
                        }
                    }
                })


            }

            3 -> {  //聊天置顶
                findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
                // Pinning is toggled on the server with type "2" and the group id. The switch
                // flips only after a 200 reply, so it shows the confirmed state.
                OkClientHelper.post(this, "top_chat", FormBody.Builder().add("type", "2").add("id", groupId.toString()).build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                    }

                    override fun onSuccess(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                        val result = obj as BaseResData
                        if (result.code == 200) {
                            findViewById<ToggleLayoutView>(R.id.ttt_top_chat)!!.isSelected = !findViewById<ToggleLayoutView>(R.id.ttt_top_chat)!!.isSelected
                            org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(3, groupId!!))
                        } else {
                            showToast(result.msg)
                        }
                    }
                })
            }

            4 -> {//消息免打扰
                findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
                // The mute request follows the same type "2" form. On failure or a non-200 reply
                // the throttle key is removed from ChatHelper.cachedUrls, so the user can tap
                // again at once.
                OkClientHelper.post(this, "disturb_chat", FormBody.Builder().add("type", "2").add("id", groupId.toString()).build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(obj: Any?) {
                        ChatHelper.cachedUrls.remove("mpush_dev_tag_$groupId")
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                    }

                    override fun onSuccess(obj: Any?) {
                        findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                        val result = obj as BaseResData
                        if (result.code == 200) {
                            // The flip comes before the tag update below, so the selected state
                            // read there is already the new mute state.
                            findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.isSelected = !findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.isSelected
                            org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(4, groupId!!))
                            // The group's push tag follows the mute state; its result drops the throttle key.
                            if (PrefsUtils.getInt2(this@GroupDetailsActivity, "push_version", 0) == 0) {
                                // Muted removes the group tag and unmuted adds it back.
                                if (findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.isSelected) JPushInterface.deleteTags(applicationContext, 4082, setOf("mpush_dev_tag_$groupId"))
                                else JPushInterface.addTags(applicationContext, 65327, setOf("mpush_dev_tag_$groupId"))
                            }
                        } else {
                            ChatHelper.cachedUrls.remove("mpush_dev_tag_$groupId")
                            showToast(result.msg)
                        }
                    }
                })

            }
        }
    }

    /**
     * Reloads details whenever a PositionedEvent of type "group" arrives on the main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun groupChangeEvent(event: PositionedEvent) {
        if (event.type == "group") {
            handleGroupAction(1)
        }
    }


    /**
     * Loading stays visible across token fetch, upload and saving. A null token ends it at once,
     * and a failed upload ends it in onError.
     */
    private fun uploadGroupAvatar(filePath: String) {
        findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
        fetchOssToken { token ->
            if (token != null) {
                // Uploads the single cropped file under the "avatar" folder using the fetched
                // token's endpoint and bucket. Callbacks are wrapped in runOnUiThread so that view
                // updates run on the UI thread whatever thread the queue calls back on.
                UploadQueue(this, token.endpoint, token.bucketName, "avatar", token, object : UploadListener {
                    override fun onError() {
                        runOnUiThread {
                            findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                        }
                    }

                    // The new avatar is drawn and stored in groupInfo before the server is told. A
                    // null url skips the save, and loading then stays shown.
                    override fun onFileUploaded(url: String?, index: Int) {
                        runOnUiThread {
                            com.bumptech.glide.Glide.with(this@GroupDetailsActivity).load(ChatHelper.replaceCdnHosts(url)).apply(RequestOptions().centerCrop().error(R.mipmap.icon_default_group_avatar)).into(
                                findViewById<CustomRoundImageView>(R.id.cv_head)!!
                            )
                            groupInfo?.let { item ->
                                item.avatar = url
                            }
                            if (url != null) {
                                saveGroupAvatar(url)
                            }
                        }
                    }

                    override fun onComplete() {
                    }
                }, arrayListOf(filePath))
            } else {
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
            }
        }

    }

    /**
     * Records the uploaded url as the group portrait. Success broadcasts it so other screens can
     * refresh; either outcome ends the loading state that the upload began.
     */
    private fun saveGroupAvatar(filePath: String) {
        OkClientHelper.post(this, "group_portrait", FormBody.Builder().add("gid", groupId!!).add("avatar", filePath).build(), BaseResData::class.java, object : ResultCallback {
            override fun onFailure(obj: Any?) {
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
            }

            override fun onSuccess(obj: Any?) {
                val result = obj as BaseResData
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                if (result.code == 200) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(FriendInfo(13, groupId!!, filePath))
                } else {
                    showToast(result.msg)
                }
            }
        })

    }

    /**
     * Posts one update_group form and runs a follow-up chosen by type on a 200 reply. Type 1
     * broadcasts the new name and needs a non-null remark; 2 flips the join-approval row's
     * visibility; 3 flips the allow-add-friend row's; any other type, such as 0, only reports
     * errors.
     */
    private fun updateGroup(map: FormBody, type: Int, remark: String? = null) {
        findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
        OkClientHelper.post(this, "update_group", map, BaseResData::class.java, object : ResultCallback {
            override fun onFailure(obj: Any?) {
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
            }

            override fun onSuccess(obj: Any?) {
                val result = obj as BaseResData
                if (result.code == 200) {
                    when (type) {
                        1 -> org.greenrobot.eventbus.EventBus.getDefault().post(GroupEvent(groupId!!, remark!!))
                        // Visibility is flipped, not set from the request, so it stays correct
                        // only while the row's visibility matches the toggle state before the tap.
                        2 -> findViewById<RelativeLayout>(R.id.rl_join_agree)!!.visibility = if (findViewById<RelativeLayout>(R.id.rl_join_agree)!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        3 -> findViewById<ViewMoreGroupView>(R.id.vvv_allow_add_friend)!!.visibility =
                            if (findViewById<ViewMoreGroupView>(R.id.vvv_allow_add_friend)!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                } else {
                    showToast(result.msg)
                }
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_details
    }

    /**
     * Registers for events, reads the group id and draws cached state before any network reply:
     * auto-clean, pin, mute and the user's own group nickname. It then builds the member adapter
     * over memberList.
     */
    override fun initData() {
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        groupId = intent.getStringExtra("gid")
        // The auto-clean list is one comma-joined string per user, and membership is a substring
        // test. Any exception while reading leaves the toggle off.
        findViewById<ToggleLayoutView>(R.id.ttt_auto_clean)!!.isSelected = try {
            PrefsUtils.getString2(this, "devautoCleanArrays" + App.uid, "").contains("group" + groupId)
        } catch (e: Exception) {
            false
        }
        val tableUser = DbDao.getOrCreate(this.applicationContext).findUserTable(App.uid!!)
        val item1 = DbDao.getOrCreate(this.applicationContext).getGroupDetails(groupId!!)
        val relationTable = DbDao.getOrCreate(this.applicationContext).getChatRelation("group$groupId")

        // Pin and mute start from the local relation row. The detail load later corrects the mute
        // flag.
        relationTable?.also {
            findViewById<ToggleLayoutView>(R.id.ttt_top_chat)!!.isSelected = it.isTop == 1
            findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.isSelected = it.isDisturb == 1
        }

        // The nickname row shows the user's group remark when set, otherwise the user's own name.
        // When no cached group row exists, it stays empty until a remark is saved.
        if (item1 != null) {
            if (!TextUtils.isEmpty(item1.user_remark)) {
                findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.setMsgCount(item1.user_remark)
            } else {
                findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.setMsgCount(tableUser?.name)
            }
        }
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_group_user, memberList) {
            override fun convert(holder: SparseViewHolder?, item: ExtUserBean?) {
                // Menu cells show their fixed icon, and members load a circle-cropped avatar with
                // a default image for placeholder and error.
                item!!.let { bean ->
                    if (bean.isGroupMenu) {
                        holder?.getImageView(R.id.ivAvatar)?.setImageResource(bean.resource)
                    } else {
                        com.bumptech.glide.Glide.with(this@GroupDetailsActivity).asBitmap().load(ChatHelper.replaceCdnHosts(bean.avatar)).apply(
                            RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar)
                        ).into(holder!!.getImageView(R.id.ivAvatar))
                    }
                    // Name priority is remark, then a non-empty user_remark, then nickname. A
                    // member with remark null, user_remark "" and nickname "Li" shows "Li".
                    holder?.getTextView(R.id.tvName)?.text = bean.remark ?: if (TextUtils.isEmpty(bean.user_remark)) bean.nickname else bean.user_remark
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_photos)!!.adapter = adapter
    }

    /**
     * Wires every row. Most taps open another screen with gid. Toggles call handleGroupAction or
     * updateGroup, and the quit and clear rows confirm first through OperatorGroupDialog2.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener { finish() }
        // Exceptions inside the handler are swallowed, so a bad position or a missing field ends
        // the tap silently.
        adapter.setOnItemClickListener { _, position ->
            try {
                if (memberList[position].isGroupMenu) {
                    // The add cell is blocked once memberTotal reaches the group_member_limit
                    // preference, 1000 by default. With 1000 members and no stored limit, the
                    // toast appears and no screen opens.
                    if (memberList[position].state == "add" && memberTotal >= PrefsUtils.getInt2(this.applicationContext,"group_member_limit",1000)) {
                        showToast("群聊人数已达上限,无法添加新成员")
                    } else {
                        // The operate screen gets type 0 for add and 1 for delete. Role falls back
                        // to 1 when details have not loaded.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, GroupOperateMemberActivity::class.java, arrayOf(
                            "type" to if (memberList[position].state == "add") 0 else 1,
                            "gid" to groupId,
                            "role" to if (groupInfo != null) groupInfo!!.role else 1
                        ))
                    }
                } else {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                        this, UserDetailsActivity::class.java, arrayOf(
                        "uid" to memberList[position].uid,
                        "isManager" to isOwner,   //群主
                        "isAdmin" to adminUids.contains(memberList[position].uid),   //是否管理员
                        "isAllowAdd" to isAllowAdd,
                        "gid" to groupId
                    ))
                }
            } catch (e: Exception) {

            }
        }

        findViewById<TextView>(R.id.tv_all_users)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this,
                GroupAllUserActivity::class.java,
                arrayOf(
                "gid" to groupId,
                "isAllowAdd" to isAllowAdd
            ))
        }
        findViewById<ViewMoreGroupView>(R.id.vvv_group_notice)!!.setOnClickListener {
            // Managers edit the notice on a screen started with request code 0, whose result
            // updates the row. Others see a read-only dialog, and only when a notice exists.
            if (isOwner) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(
                    this,
                    GroupAnnounceActivity::class.java,
                    0,
                    arrayOf(
                    "content" to groupInfo?.groupnotice,
                    "gid" to groupId,
                    "isOwner" to isOwner,
                    "userRemark" to groupInfo?.user_remark,
                    "notice" to notice
                ))
            } else {
                if (!groupInfo?.groupnotice.isNullOrEmpty()) {
                    val dialog = GroupNoticeDialog(this)
                    dialog.setContent(groupInfo?.groupnotice)
                    dialog.show()
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_qrcode)!!.setOnClickListener { org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ShowQRCodeActivity::class.java, arrayOf("gid" to groupId, "groupId" to groupInfo?.gaccount, "groupName" to groupInfo?.groupname)) }
        findViewById<ViewMoreGroupView>(R.id.vvv_notice_admin)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, GroupForbiddenUserActivity::class.java, arrayOf("gid" to groupId))
        }
        findViewById<ViewMoreGroupView>(R.id.vvv_allow_add_friend)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, AllowAddFriendListAct::class.java, arrayOf("gid" to groupId))
        }


        // Mute is refused while the isSilent preference is true. When push_version is 0, a second
        // tap is refused while the group's key is still in cachedUrls. The key is added for every
        // accepted tap, before the request.
        findViewById<ToggleLayoutView>(R.id.ttt_no_disturb)!!.setOnClickListener {   //消息免打扰
            if (PrefsUtils.getBoolean2(this,"isSilent",false)) {
                showToast("无效操作")
                return@setOnClickListener
            }
            if (PrefsUtils.getInt2(this,"push_version",0) == 0 && ChatHelper.cachedUrls.contains("mpush_dev_tag_$groupId") ) {
                showToast("操作太频繁")
                return@setOnClickListener
            }
            ChatHelper.cachedUrls.add("mpush_dev_tag_$groupId")
            handleGroupAction(4)
        }
        findViewById<ToggleLayoutView>(R.id.ttt_top_chat)!!.setOnClickListener {
            if (groupInfo != null) {
                handleGroupAction(3)
            }
        }
        findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.setOnClickListener {
            // The switch flips before the request, and `it` is that view, so the form sends the
            // new state. A switch turned on sends "on" and, after 200, updateGroup type 3 flips
            // the allow-add-friend row.
            findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.isSelected = !findViewById<ToggleLayoutView>(R.id.ttt_user_status)!!.isSelected
            updateGroup(FormBody.Builder().add("gid", groupId!!)
                .add("add_friend", if (it.isSelected) "on" else "off")
                .build(), 3)
        }
        findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.setOnClickListener {
            findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.isSelected = !findViewById<ToggleLayoutView>(R.id.ttt_notice_all)!!.isSelected
            // Type 0 triggers no follow-up in updateGroup, so only the switch itself changes.
            updateGroup(FormBody.Builder().add("gid", groupId!!)
                .add("forbid_talk", if (it.isSelected) "1" else "0")
                .build(), 0)
        }
        findViewById<TextView>(R.id.tv_quit)!!.setOnClickListener {
            // Only a user who is both isOwner and role 1 is offered deletion. Everyone else, role
            // 2 included, is offered leaving.
            if (isOwner && groupInfo?.role == 1) {
                OperatorGroupDialog2(this).apply {
                    setTipText("确定解散群聊？", true)
                    setOnConfirmListener {
                        handleGroupAction(0)
                    }
                    show()
                }
            } else {
                OperatorGroupDialog2(this).apply {
                    setMessageText("退出后，将不再接收此群的消息")
                    setOnConfirmListener {
                        handleGroupAction(2)
                    }
                    show()
                }
            }
        }
        findViewById<ViewMoreGroupView>(R.id.vvv_chat_history)!!.setOnClickListener {
            OperatorGroupDialog2(this).apply {
                setOnConfirmListener {
                    // Clears the group's local messages, posts a PositionedEvent with "group", and
                    // asks deleteMultiChats to drop the chat. For gid 42 the JSON sent is
                    // [{"type":2,"id":42}], the same type 2 used by the pin and mute forms.
                    DbDao.getOrCreate(this@GroupDetailsActivity.applicationContext).deleteMessagesByKey("group$groupId")
                    org.greenrobot.eventbus.EventBus.getDefault().post(PositionedEvent(1, groupId, "group"))
                    this@GroupDetailsActivity.applicationContext.deleteMultiChats("[{\"type\":2,\"id\":$groupId}]")
                    showToast("清除成功")
                }
                show()
            }
        }
        findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname)!!.setOnClickListener {
            // Only managers may rename. The dialog result updates the row at once, then sends it
            // through updateGroup type 1, which broadcasts the name on success.
            if (isOwner) {
                GroupRemarkDialog(this).apply {
                    setInitialRemark(groupInfo?.groupname)
                    setOptions("群昵称设置", true, 14)
                    setRemarkListener(object : StringResultCallback {
                        override fun onResult(text: String?) {
                            this@GroupDetailsActivity.findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname)!!.setMsgCount(text)
                            updateGroup(FormBody.Builder().add("gid", groupId!!).add("groupname", text.toString()).build(), 1, text)
                        }
                    })
                    show()
                }
            } else {
                showToast("只有群主能修改群名称")
            }
        }
        findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.setOnClickListener {
            findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.isSelected = !findViewById<ToggleLayoutView>(R.id.ttt_agree_join)!!.isSelected
            updateGroup(FormBody.Builder().add("gid", groupId!!).add("agree_join", if (it.isSelected) "1" else "0").build(), 2)
        }

        findViewById<RelativeLayout>(R.id.rl_join_agree)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, JoinGroupAgreeActivity::class.java, arrayOf("gid" to groupId))
        }
        findViewById<ViewMoreGroupView>(R.id.vvv_search_history)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, SearchChatHistoryActivity::class.java, 1, arrayOf("id" to "group$groupId"))
        }
        // Prefills the dialog with the current text. A null result is sent as "", which clears the
        // remark.
        findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.setOnClickListener {
            GroupRemarkDialog(this).apply {
                setInitialRemark(this@GroupDetailsActivity.findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.text)
                setRemarkListener(object : StringResultCallback {
                    override fun onResult(text: String?) {
                        requestGroupRemark(text ?: "")
                    }
                })
                show()
            }
        }
        findViewById<ToggleLayoutView>(R.id.ttt_auto_clean)!!.setOnClickListener {
            // The view is flipped, then `it.isSelected` reads the new state. Enabling appends
            // ",group<gid>", so "" becomes ",group42". Disabling removes that segment, so
            // ",group42,group7" becomes ",group7".
            findViewById<ToggleLayoutView>(R.id.ttt_auto_clean)!!.isSelected = !it.isSelected
            if (it.isSelected) {
                PrefsUtils.putString(
                    this,
                    "devautoCleanArrays" + App.uid,
                    PrefsUtils.getString2(this, "devautoCleanArrays" + App.uid, "") + ",group" + groupId
                )
            } else {
                PrefsUtils.putString(this, "devautoCleanArrays" + App.uid, PrefsUtils.getString2(this, "devautoCleanArrays" + App.uid, "").replace(",group" + groupId, ""))
            }

        }

        findViewById<RelativeLayout>(R.id.rl_avatar)!!.setOnClickListener {
            // Managers choose a new avatar from the camera (permission flow) or the album (request
            // code 3). Others just view the current avatar, with the transition animation turned
            // off.
            if (isOwner) {
                SelectPhotoDialog(this).apply {
                    setClickListener {
                        when (it.id) {
                            R.id.tvCamera -> {
                                checkCameraAndOpen()
                            }

                            R.id.tvAlbum -> {
                                Utils.pickImage(this@GroupDetailsActivity, 3)
                            }
                        }
                    }
                    show()
                }
            } else {
                groupInfo?.let { item ->
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ShowPicActivity::class.java, arrayOf("path" to item.avatar))
                    overridePendingTransition(0, 0)
                }
            }
        }

        findViewById<CustomRoundImageView>(R.id.cv_head)!!.setOnClickListener {
            groupInfo?.let { item ->
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ShowPicActivity::class.java, arrayOf("path" to item.avatar))
                overridePendingTransition(0, 0)
            }
        }

        findViewById<ViewMoreGroupView>(R.id.vvv_manager_transfer)!!.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, GroupTransferActivity::class.java, arrayOf("gid" to groupId))
        }
    }

    /**
     * The member grid uses 5 columns, matching the 10-cell limit set by the detail load.
     */
    override fun initView() {
        initStatusBar(true)
        findViewById<RecyclerView>(R.id.rv_photos)!!.layoutManager = GridLayoutManager(this, 5)
    }


    /**
     * Runs the result chain for RESULT_OK only. 0 takes the edited notice, 1 passes a search
     * result back and closes, 2 and 3 open cropping with request 7, 5 renames through updateGroup
     * type 1, and 7 uploads the cropped file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                0 -> {
                    data?.let {
                        groupInfo?.groupnotice = it.getStringExtra("content")
                        findViewById<ViewMoreGroupView>(R.id.vvv_group_notice)!!.setMsgCount(it.getStringExtra("content"))
                    }
                }

                1 -> {
                    data?.let {
                        setResult(RESULT_OK, it)
                        finish()
                    }
                }

                2 -> {
                    // The camera result relies on photoPath from openCamera, because the captured
                    // file is not taken from the returned intent.
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(
                        this,
                        CropActivity::class.java, 7,
                        arrayOf("path" to photoPath)
                    )
                }

                3 -> {
                    data?.let {

                        // Album images are first copied to a cache file through UriFileUtils, and
                        // the crop screen gets that path.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(
                            this,
                            CropActivity::class.java, 7,
                            arrayOf("path" to UriFileUtils.saveUriToCache(this, it.data))
                        )

                    }
                }

                5 -> {
                    data?.let {
                        val content = it.getStringExtra("content")
                        content?.let {
                            findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname)!!.setMsgCount(it)
                            updateGroup(FormBody.Builder().add("gid", groupId!!).add("groupname", it).build(), 1, it)
                        }
                    }
                }

                7 -> {
                    data?.let {
                        // The crop screen returns the final file path under "result". A missing
                        // value ends the chain without uploading.
                        val result = it.getStringExtra("result")
                        result?.let { path ->
                            uploadGroupAvatar(path)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in initData, so the bus holds no reference to a destroyed screen.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Saves the user's own display remark in this group. On 200 it updates the cached group row,
     * the stored sender names and listeners. An empty remark makes the row fall back to the cached
     * user's nickname.
     */
    private fun requestGroupRemark(remark: String) {
        findViewById<MultipleLayout>(R.id.tl_root)!!.showLoading()
        OkClientHelper.post(this, "remark_group", FormBody.Builder().add("gid", groupId.toString()).add("user_remark", remark).build(), BaseResData::class.java, object : ResultCallback {
            override fun onFailure(obj: Any?) {
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
            }

            override fun onSuccess(obj: Any?) {
                val result = obj as BaseResData
                findViewById<MultipleLayout>(R.id.tl_root)!!.showContent()
                if (result.code == 200) {
                    DbDao.getOrCreate(applicationContext).getGroupDetails(groupId!!)?.also { bean ->
                        bean.user_remark = remark
                        DbDao.getOrCreate(applicationContext).updateGroupDetails(bean)
                    }

                    // Existing messages from this user in this group take the new name through
                    // updateFromNameAsync.
                    DbDao.getOrCreate(applicationContext).updateFromNameAsync(App.uid!!, groupId!!, remark)
                    org.greenrobot.eventbus.EventBus.getDefault().post(GroupLabelEvent(groupId!!, remark))



                    if (!TextUtils.isEmpty(remark)) {
                        findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.setMsgCount(remark)
                        groupInfo?.user_remark = remark
                    } else {
                        // The fallback reads ExtUserBean from the "userCache" JSON preference and
                        // shows its nickname in place of the cleared remark.
                        JsonPrefs.getObject(this@GroupDetailsActivity, "userCache", ExtUserBean::class.java).also { bean ->
                            findViewById<ViewMoreGroupView>(R.id.vvv_group_nickname2)!!.setMsgCount(bean.nickname)
                            groupInfo?.user_remark = bean.nickname
                        }
                    }

                } else {
                    showToast(result.msg)
                }
            }
        })
    }


    /**
     * Reloads details every time the screen returns, so changes made on member, notice or transfer
     * screens appear.
     */
    override fun onResume() {
        super.onResume()
        handleGroupAction(1)
    }

    /**
     * Reloads details on each ReconnectEvent.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorJoinEvent(event: ReconnectEvent) {
        handleGroupAction(1)
    }
}
