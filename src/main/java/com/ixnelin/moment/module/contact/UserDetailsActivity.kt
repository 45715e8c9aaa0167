package com.ixnelin.moment.module.contact

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.GroupUserIdentityData
import com.ixnelin.moment.entity.msg.SingleMsgData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.P2PDetailsActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.contact.commonGroup.CommonGroupAct
import com.ixnelin.moment.module.contact.tags.FriendTagAct
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.ViewMoreGroupView
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.RectRelativeView
import app.event.FriendInfo
import app.event.NamedSwitchEvent
import app.event.SocketEvent
import app.event.UserLevel
import app.net.DataConverter
import app.net.ResultCallback
import app.ui.dialog.DeleteFriendsDialog
import app.ui.dialog.GroupMoreMenuDialog
import app.ui.dialog.GroupRemarkDialog
import app.ui.dialog.StringResultCallback
import app.util.ChatHelper
import app.util2.JsonPrefs
import app.util2.TimeUtils
import app.util2.PrefsUtils
import app.util2.span.CenteredImageSpan
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class UserDetailsActivity : BaseAct() {

    private var nid: String? = null
    private var uid: String? = null
    private var displayName: String? = null
    private var gid: String? = null
    private var avatar: String? = null
    private var username: String? = null
    private var isFriend: Boolean = false
    private var userBean: ExtUserBean? = null
    private var tags: String? = null

    /**
     * Static handle so other screens can finish this one. It is set in initData and cleared in
     * finish.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: UserDetailsActivity? = null

        fun getCurrentInstance(): UserDetailsActivity? {
            return instance
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_details
    }

    override fun initView() {
    }

    override fun initData() {
        instance = this
        EventBus.getDefault().register(this)
        val allowAdd = intent.getBooleanExtra("isAllowAdd", false)
        val manager = intent.getBooleanExtra("isManager", false)
        gid = intent.getStringExtra("gid")

        // The allow-add switch is offered only to group managers, and only when opened from a
        // group (gid present).
        if (manager && gid != null) findViewById<ImageView>(R.id.ivAllowAdd)!!.visibility = View.VISIBLE

        // In a group context where adding is not allowed, chat, call, username and copy are hidden
        // up front. Action 6 may show username and copy again later.
        if (!allowAdd && gid != null) {
            findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tvUsername)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.ivCopy)!!.visibility = View.GONE
        }

        intent.getIntExtra("type", 0)
        nid = intent.getStringExtra("nid")
        uid = intent.getStringExtra("uid")
        val msg = intent.getStringExtra("msg")

        // Opening your own profile uses get_user (action 5) instead of the friend-info request.
        // The online dot is forced visible and add-friend is hidden.
        if (PrefsUtils.getString2(this, "userId", "") == uid) {
            findViewById<View>(R.id.onlineDot)!!.visibility = View.VISIBLE
            setFriendMode()
            findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.GONE
            performAction(5)
        } else {
            // A non-empty nid marks a pending incoming request. The send and call buttons are
            // relabelled agree and refuse, and their click handlers route to actions 3 and 4 while
            // the user is not a friend.
            if (!nid.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvSendMsg)!!.text = getString(R.string.string_agree)
                findViewById<TextView>(R.id.tvVoiceCall)!!.text = getString(R.string.string_refuse)
                if (!msg.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvApplyMsg)!!.text = msg
                    findViewById<TextView>(R.id.tvApplyMsg)!!.visibility = View.VISIBLE
                }
            }
            performAction(0)
        }
    }

    override fun initEvent() {
        findViewById<RectRelativeView>(R.id.avatarLayout)!!.setOnClickListener(::onAvatarClick)
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(::onBackClick)
        findViewById<TextView>(R.id.tvVoiceCall)!!.setOnClickListener(::onCallClick)
        findViewById<TextView>(R.id.tvSendMsg)!!.setOnClickListener(::onMessageClick)
        findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.setOnClickListener(::onRemarkClick)
        findViewById<ImageView>(R.id.ivCopy)!!.setOnClickListener(::onCopyUsernameClick)
        findViewById<ImageView>(R.id.ivAllowAdd)!!.setOnClickListener(::onAllowAddClick)
        findViewById<ImageView>(R.id.ivMore)!!.setOnClickListener(::onDeleteFriendClick)
        findViewById<ViewMoreGroupView>(R.id.itemCommonGroup)!!.setOnClickListener(::onCommonGroupClick)
        findViewById<ViewMoreGroupView>(R.id.itemTags)!!.setOnClickListener(::onTagsClick)
        findViewById<TextView>(R.id.tvAddFriend)!!.setOnClickListener(::onRequestFriendClick)
    }

    // --- 事件响应 ---
    private fun onRequestFriendClick(v: View) {
        AnkoInternals.internalStartActivity(this, RequestNewFriendActivity::class.java, arrayOf("uid" to uid))
    }
    /**
     * Request code 0xFF is matched in onActivityResult to read back the chosen tags.
     */
    private fun onTagsClick(v: View) = AnkoInternals.internalStartActivityForResult(this, FriendTagAct::class.java, 0xFF, arrayOf("uid" to uid, "tags" to tags))
    private fun onCommonGroupClick(v: View) = AnkoInternals.internalStartActivity(this, CommonGroupAct::class.java, arrayOf("uid" to uid))
    private fun onDeleteFriendClick(v: View) {
        var dialog = GroupMoreMenuDialog(this)
        dialog.setData(
            content = getString(R.string.string_delete_friend),
            hideTitle = true
        )
        dialog.setClickListener { confirmDeleteFriend(it) }
        dialog.show()
    }
    /**
     * Deleting takes two confirmations, the menu item and then this dialog, before action 2 runs.
     */
    private fun confirmDeleteFriend(v: View) {
        val dialog = DeleteFriendsDialog(this)
        dialog.setClickListener { deleteFriend(v) }
        dialog.show()
    }
    private fun deleteFriend(v: View) = performAction(2)
    /**
     * Passes the switch's current selection. setAllowAddFriend calls the endpoint for the opposite
     * state.
     */
    private fun onAllowAddClick(v: View) = setAllowAddFriend(v.isSelected)
    private fun onCopyUsernameClick(v: View) {
        // Does nothing when the username has not loaded yet. Clipboard exceptions are swallowed
        // without a toast.
        try { this.username?.let { (this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", it)); this.showToast("复制成功") } } catch (e: Exception) {}
    }
    private fun onRemarkClick(v: View) {
        val dialog = GroupRemarkDialog(this)
        dialog.setOptions("备注设置", false, 40)
        dialog.setInitialRemark(userBean?.remark)
        dialog.setRemarkListener(object : StringResultCallback {
            // The local remark is updated before the request returns. A null result is sent as an
            // empty string, which clears the remark.
            override fun onResult(value: String?) { userBean?.remark = value; requestRemark(value ?: "") }
        })
        dialog.show()
    }
    private fun onMessageClick(v: View) {
        // 跳转到聊天界面，并销毁资料页
        if (isFriend) {
            // Other chat and detail screens are finished first so that only the new P2P chat stays
            // on top. The chat is started before this screen and the notify screen finish.
            TeamChatActivity.instance?.finish()
            P2PActivity.instance?.finish()
            P2PDetailsActivity.getInstance()?.finish()
            AnkoInternals.internalStartActivity(this, P2PActivity::class.java, arrayOf("uid" to uid, "name" to displayName))
            NewNotifyActivity.getActivity()?.finish()
            this.finish()
        } else if (!nid.isNullOrEmpty()) {
            performAction(3)
        }
    }
    private fun onCallClick(v: View) {
        // 跳转到语音通话界面
        if (isFriend) {
            // NEW_TASK together with SINGLE_TOP keeps a call screen that is already on top from
            // being stacked again.
            startActivity(Intent(this, VoiceCallActivity::class.java)
                .putExtra("id", uid).putExtra("type", "friend")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            overridePendingTransition(R.anim.act_enter_alpha, 0)
        } else if (!nid.isNullOrEmpty()) {
            // For a non-friend with a pending request, this button acts as "refuse".
            performAction(4)
        }
    }
    private fun onBackClick(v: View) = finish()
    private fun onAvatarClick(v: View) {
        // There is no viewer to open until an avatar URL has loaded.
        if (avatar.isNullOrEmpty()) return
        AnkoInternals.internalStartActivity(this, ShowPicActivity::class.java, arrayOf("path" to avatar))
        overridePendingTransition(R.anim.act_enter_alpha, 0)
    }

    // --- 逻辑处理 ---
    @SuppressLint("SetTextI18n")
    private fun performAction(action: Int) {
        // Action codes: 0 loads another user's details, 1 sends a friend request, 2 deletes the
        // friend, 3 agrees to the pending request nid, 4 refuses it, 5 loads the signed-in user's
        // own profile, and 6 loads the group relation for gid.
        when (action) {
            0 -> { // 获取详情
                OkClientHelper.get(this, "get_friend_info_rev/$uid", UserInfoData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                        // On a network failure the action buttons are hidden, but the content is
                        // still shown, so the screen does not stay in its loading state.
                        findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.GONE
                        findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.GONE
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        val h = data as UserInfoData
                        if (h.code == 200) {
                            h.data?.let { it ->
                                findViewById<TextView>(R.id.tvOnlineState)!!.setText(
                                    if (it.state=="online"){
                                        if (it.client_type_text.isNullOrEmpty()){
                                            SpannableString("在线")
                                        } else {
                                            var text = SpannableString("${it.client_type_text}在线 -")
                                            // client_type "2", "3" and "4" pick the Android, H5
                                            // and web icons. Any other value, including null,
                                            // falls back to the iOS icon.
                                            val iconRes = when (it.client_type) {
                                                "2" -> R.mipmap.icon_online_android
                                                "3" -> R.mipmap.icon_online_h5
                                                "4" -> R.mipmap.icon_online_web
                                                else -> R.mipmap.icon_online_ios // 默认 iOS/未知
                                            }
                                            // The icon span covers only the last character,
                                            // replacing the trailing "-". For example,
                                            // client_type_text "Android" gives "Android在线 -", and
                                            // the dash at index length-1 is drawn as the device
                                            // icon.
                                            text.setSpan(CenteredImageSpan(this@UserDetailsActivity, iconRes), text.length-1 , text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            text
                                        }
                                    }
                                    else {
                                        // Both values are in seconds, since currentTimeMillis is
                                        // divided by 1000. For example, now 1000 and logout 400
                                        // give a diff of 600 seconds for TimeUtils.
                                        val diff = (System.currentTimeMillis() / 1000) - it.logout_timestamp
                                        TimeUtils.formatOnlineStatus(diff)
                                    }

                                )
                                // A selected dot means offline, so the selection is the inverse of
                                // the online state.
                                findViewById<View>(R.id.onlineDot)!!.isSelected = it.state != "online"
                                this@UserDetailsActivity.userBean = it
                                this@UserDetailsActivity.username = it.username
                                this@UserDetailsActivity.avatar = it.avatar
                                Glide.with(this@UserDetailsActivity).asBitmap().load(ChatHelper.replaceCdnHosts(it.avatar)).apply(RequestOptions().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)).into(findViewById<ImageView>(R.id.ivAvatar)!!)
                                findViewById<TextView>(R.id.tvName)!!.setText(it.nickname)
                                findViewById<TextView>(R.id.tvUsername)!!.text = "鲤鱼直播号：${it.username}"
                                findViewById<TextView>(R.id.tvSign)!!.text = it.sign

                                this@UserDetailsActivity.isFriend = it.isIs_friend
                                findViewById<ImageView>(R.id.ivMore)!!.visibility = if (this@UserDetailsActivity.isFriend) View.VISIBLE else View.GONE
                                // Tag ids are joined with commas, for example ids "3" and "7"
                                // become "3,7", and passed to the tag editor. Titles below are
                                // joined with "、" for display.
                                tags = it.tags?.joinToString(",") { it1 -> it1.id }
                                if (it.isIs_friend) {
                                    findViewById<ViewMoreGroupView>(R.id.itemTags)!!.visibility = View.VISIBLE
                                    findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.visibility = View.VISIBLE
                                    findViewById<View>(R.id.friendOnlyView)!!.visibility = View.VISIBLE
                                    // Shown name rule: the remark if set, otherwise the nickname.
                                    // The same value is passed to the chat screen.
                                    displayName = if (it.remark.isNullOrEmpty()) it.nickname else it.remark
                                    if (!it.remark.isNullOrEmpty()) {
                                        findViewById<TextView>(R.id.tvNickname)!!.visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tvNickname)!!.text = getString(R.string.string_nickname) + "：${it.nickname}"
                                    }
                                    findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.setMsgCount(it.remark.ifEmpty { getString(R.string.string_un_setting) })
                                    findViewById<TextView>(R.id.tvName)!!.text = displayName
                                    findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvVoiceCall)!!.text = getString(R.string.string_call_voice)
                                    findViewById<TextView>(R.id.tvSendMsg)!!.text = getString(R.string.string_send_msg)

                                    // 数据库同步
                                    DbDao.getOrCreate(applicationContext).updateUser(uid!!, it.remark, it.nickname, it.avatar)

                                    findViewById<TextView>(R.id.tvUsername)!!.visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.ivCopy)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.GONE
                                    findViewById<ViewMoreGroupView>(R.id.itemTags)!!.setMsgCount(if (it.tags.isNullOrEmpty()) "未设置" else it.tags.joinToString("、") { it2 -> it2.title })
                                } else {
                                    setFriendMode()
                                    DbDao.getOrCreate(applicationContext).saveUser(uid!!, it.avatar, it.nickname, it.remark, true)
                                }
                            }
                            // Group relation is fetched only after a successful detail load, so
                            // action 6 reads an up-to-date isFriend when deciding whether to show
                            // the add-friend button.
                            if (gid != null) performAction(6)
                        } else {
                            this@UserDetailsActivity.showToast(h.msg)
                            findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.GONE
                            findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.GONE
                            try {
                                // On a non-200 code, the avatar and name fall back to the locally
                                // stored user. Any database exception is ignored and leaves the
                                // defaults.
                                DbDao.getOrCreate(applicationContext).findUserTable(uid!!)?.let { it ->
                                    Glide.with(this@UserDetailsActivity).asBitmap().load(ChatHelper.replaceCdnHosts(it.avatar)).apply(RequestOptions().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)).into(findViewById<ImageView>(R.id.ivAvatar)!!)
                                    findViewById<TextView>(R.id.tvName)!!.text = it.name
                                }
                            } catch (e: Exception) {}
                            // Only code 3016 reveals the error tip view.
                            if (h.code == 3016) findViewById<View>(R.id.errorTipView)!!.visibility = View.VISIBLE
                        }
                    }
                })
            }
            1 -> { // 申请好友
                // Each request action shows progress, and both of its callbacks restore the
                // content view.
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.post(this, "apply_friend/$uid", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                    }
                    override fun onSuccess(data: Any?) {
                        val h = data as BaseResData
                        if (h.code == 200) this@UserDetailsActivity.showToast("好友请求发送成功")
                        else {
                            // On code 3005 the pending nid is dropped and the details are
                            // reloaded, and the server message is still shown.
                            if (h.code == 3005) { nid = null; performAction(0) }
                            this@UserDetailsActivity.showToast(h.msg)
                        }
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()

                    }
                })
            }
            2 -> { // 删除好友
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.post(this, "del_friend/$uid", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                    }
                    override fun onSuccess(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        val h = data as BaseResData
                        if (h.code == 200) {
                            // Once the server confirms, local state is torn down in this order:
                            // the flag, the menu, the friend rows, then the stored user, its
                            // messages and its chat relation under the key "friend" + uid.
                            this@UserDetailsActivity.isFriend = false
                            this@UserDetailsActivity.findViewById<ImageView>(R.id.ivMore)!!.visibility = View.GONE
                            this@UserDetailsActivity.showToast("删除成功")
                            setFriendMode()
                            DbDao.getOrCreate(applicationContext).deleteBaseUser(uid!!)
                            DbDao.getOrCreate(applicationContext).deleteMessagesByKey("friend$uid")
                            DbDao.getOrCreate(applicationContext).deleteChatRelation("friend$uid")
                            EventBus.getDefault().post(FriendInfo(1, uid!!, null, "friend"))
                            // An open one-to-one chat is closed only when it belongs to the
                            // deleted uid.
                            P2PActivity.instance?.let { if (P2PActivity.currentUid == uid) it.finish() }
                            this@UserDetailsActivity.finish()
                        } else this@UserDetailsActivity.showToast(h.msg)
                    }
                })
            }
            3 -> { // 同意好友
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.post(this, "apply_friend_agree/$nid", FormBody.Builder().build(), SingleMsgData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                    }
                    override fun onSuccess(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        val h = data as SingleMsgData
                        if (h.code == 200) {
                            this@UserDetailsActivity.findViewById<TextView>(R.id.tvApplyMsg)!!.visibility = View.GONE
                            // Clearing nid and setting isFriend makes later taps on these buttons
                            // open the chat and call screens instead of answering the request.
                            nid = null; this@UserDetailsActivity.isFriend = true
                            findViewById<ImageView>(R.id.ivMore)!!.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSendMsg)!!.text = getString(R.string.string_send_msg)
                            findViewById<TextView>(R.id.tvVoiceCall)!!.text = getString(R.string.string_call_voice)
                            setFriendMode(true)
                            AnkoInternals.internalStartActivity(this@UserDetailsActivity, P2PActivity::class.java, arrayOf("uid" to uid, "name" to displayName))
                            this@UserDetailsActivity.finish()
                            NewNotifyActivity.getActivity()?.finish()
                            this@UserDetailsActivity.showToast("已同意")
                            // Level 6 is posted after agreeing. Refusing posts level 5, and a
                            // remark change posts level 2.
                            EventBus.getDefault().post(FriendInfo(6, uid!!))
                        } else this@UserDetailsActivity.showToast(h.msg)
                    }
                })
            }
            4 -> { // 拒绝
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.post(this, "apply_friend_refuse/$nid", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                    }
                    override fun onSuccess(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        val h = data as BaseResData
                        if (h.code == 200) {
                            this@UserDetailsActivity.findViewById<TextView>(R.id.tvApplyMsg)!!.visibility = View.GONE
                            // nid is cleared before setFriendMode, so the screen falls back to the
                            // add-friend state instead of showing agree and refuse again.
                            nid = null
                            this@UserDetailsActivity.showToast("已拒绝")
                            setFriendMode()
                            EventBus.getDefault().post(FriendInfo(5, uid!!))
                        } else this@UserDetailsActivity.showToast(h.msg)
                    }
                })
            }
            5 -> { // 自己信息
                OkClientHelper.get(this, "get_user", UserInfoData::class.java, object : ResultCallback {
                    override fun onFailure(data: Any?) {
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        this@UserDetailsActivity.showToast(DataConverter.toMessage(data))
                    }
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: Any?) {
                        val h = data as UserInfoData
                        this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        if (h.code == 200) {
                            // Your own online text is plain, with no device icon.
                            findViewById<TextView>(R.id.tvOnlineState)!!.setText(
                                if (h.data!!.state=="online"){
                                    "在线"
                                }
                                else {
                                    val diff = (System.currentTimeMillis() / 1000) - h.data.logout_timestamp
                                    TimeUtils.formatOnlineStatus(diff)
                                }

                            )
                            findViewById<View>(R.id.onlineDot)!!.isSelected = h.data!!.state != "online"
                            this@UserDetailsActivity.avatar = h.data!!.avatar
                            // The fetched own profile is cached under "userCache".
                            JsonPrefs.putObject(this@UserDetailsActivity, "userCache", h.data)
                            this@UserDetailsActivity.username = h.data!!.username
                            Glide.with(this@UserDetailsActivity).asBitmap().load(ChatHelper.replaceCdnHosts(h.data!!.avatar)).apply(RequestOptions().placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)).into(findViewById<ImageView>(R.id.ivAvatar)!!)
                            findViewById<TextView>(R.id.tvName)!!.setText(h.data!!.nickname)
                            findViewById<TextView>(R.id.tvUsername)!!.text = "鲤鱼直播号：${h.data!!.username}"
                            findViewById<TextView>(R.id.tvSign)!!.text = h.data!!.sign
                        }
                    }
                })
            }
            6 -> { // 成员关系
                OkClientHelper.get(this, "group/get_friend_info?id=$uid&gid=$gid", GroupUserIdentityData::class.java, object : ResultCallback {
                    // On failure the add-friend button stays hidden.
                    override fun onFailure(data: Any?) { findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.GONE }
                    override fun onSuccess(data: Any?) {
                        val h = data as GroupUserIdentityData
                        if (h.code == 200) {
                            findViewById<ImageView>(R.id.ivAllowAdd)!!.isSelected = h.data.user.isIs_allow
                            // No relation controls are changed when the target is the signed-in
                            // user.
                            if (h.data.user.uid != App.uid) {
                                // Username and copy come back when the target is a friend or
                                // adding is allowed. Add-friend appears only if the viewer is not
                                // already a friend.
                                if (h.data.user.isIs_friend || h.data.user.isIs_allow) {
                                    if (!this@UserDetailsActivity.isFriend) {
                                        findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.VISIBLE
                                        findViewById<View>(R.id.friendOnlyView)!!.visibility = View.GONE
                                    }
                                    findViewById<TextView>(R.id.tvUsername)!!.visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.ivCopy)!!.visibility = View.VISIBLE
                                } else findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.GONE
                            }
                        } else findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * true only shows the tag and remark rows. false hides all friend-only rows and buttons, then
     * shows agree and refuse if a request is pending. Otherwise it shows add-friend, but only
     * outside a group, because in a group action 6 decides that button.
     */
    private fun setFriendMode(friendData: Boolean = false) {
        if (friendData) {
            findViewById<ViewMoreGroupView>(R.id.itemTags)!!.visibility = View.VISIBLE
            findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.visibility = View.VISIBLE
        } else {
            findViewById<ViewMoreGroupView>(R.id.itemTags)!!.visibility = View.GONE
            findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.visibility = View.GONE
            findViewById<ViewMoreGroupView>(R.id.itemCommonGroup)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.GONE
            if (!nid.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvVoiceCall)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSendMsg)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVoiceCall)!!.text = getString(R.string.string_refuse)
                findViewById<TextView>(R.id.tvSendMsg)!!.text = getString(R.string.string_agree)
            } else if (gid == null) {
                findViewById<TextView>(R.id.tvAddFriend)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.friendOnlyView)!!.visibility = View.GONE
            }
        }
    }

    // allow: current state of the switch; the request toggles it
    private fun setAllowAddFriend(allow: Boolean) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.post(this, if (allow) "group/allow_add_friend_off" else "group/allow_add_friend_on",
            FormBody.Builder().add("gid", gid.toString()).add("id", uid.toString()).build(), BaseResData::class.java, object : ResultCallback {
                override fun onFailure(data: Any?) { this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent() }
                override fun onSuccess(data: Any?) {
                    val h = data as BaseResData
                    if (h.code == 200) {
                        // The switch flips only after a 200 response. The posted event carries the
                        // new, flipped state.
                        this@UserDetailsActivity.findViewById<ImageView>(R.id.ivAllowAdd)!!.isSelected = !this@UserDetailsActivity.findViewById<ImageView>(R.id.ivAllowAdd)!!.isSelected
                        EventBus.getDefault().post(NamedSwitchEvent(this@UserDetailsActivity.uid, this@UserDetailsActivity.findViewById<ImageView>(R.id.ivAllowAdd)!!.isSelected))
                    } else this@UserDetailsActivity.showToast(h.msg)
                    this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()

                }
            })
    }

    /**
     * An empty content clears the remark. The name then reverts to the nickname and the nickname
     * line is hidden.
     */
    private fun requestRemark(content: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.post(this, "remark_friend", FormBody.Builder().add("friend_uid", this.uid!!).add("remark", content).build(), BaseResData::class.java, object : ResultCallback {
            override fun onFailure(data: Any?) { this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent(); this@UserDetailsActivity.showToast(DataConverter.toMessage(data)) }
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: Any?) {
                this@UserDetailsActivity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                val h = data as BaseResData
                if (h.code != 200) this@UserDetailsActivity.showToast(h.msg)
                else {
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvNickname)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNickname)!!.text = getString(R.string.string_nickname) + "：${this@UserDetailsActivity.userBean?.nickname}"
                        findViewById<TextView>(R.id.tvName)!!.text = content
                    } else {
                        findViewById<TextView>(R.id.tvNickname)!!.visibility = View.GONE
                        findViewById<TextView>(R.id.tvNickname)!!.text = ""
                        findViewById<TextView>(R.id.tvName)!!.text = this@UserDetailsActivity.userBean?.nickname.toString()
                    }
                    // Both the user row and the base-user record are updated, so the stored remark
                    // matches what is shown.
                    DbDao.getOrCreate(this@UserDetailsActivity).updateUser(this@UserDetailsActivity.uid!!, content)
                    this@UserDetailsActivity.userBean?.remark = content
                    DbDao.getOrCreate(applicationContext).updateBaseUser(this@UserDetailsActivity.userBean!!)
                    // Listeners receive the remark, or the nickname when the remark is cleared, as
                    // the name to display.
                    EventBus.getDefault().post(FriendInfo(2, this@UserDetailsActivity.uid!!, content.ifEmpty { this@UserDetailsActivity.userBean?.nickname ?: null.toString() }))
                    findViewById<ViewMoreGroupView>(R.id.itemRemark)!!.setMsgCount(content.ifEmpty { getString(R.string.string_un_setting) })
                }
            }
        })
    }

    /**
     * Handlers run on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketEvent) {
        when (event.type) {
            "addFriend" -> if (event.bean?.uid == uid) { this@UserDetailsActivity.nid = null; findViewById<View>(R.id.friendOnlyView)!!.visibility = View.VISIBLE; performAction(0) }
            "removeFriend" -> if ((event.bean?.uid ?: null) == uid) performAction(0)
            "init" -> if (PrefsUtils.getString2(this, "userId", "") != uid) performAction(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Result code 5 carries the new remark in "content". It is applied locally and
                // then sent to the server.
                5 -> data?.getStringExtra("content")?.let { this.userBean?.remark = it; requestRemark(it) }
                // "tags" holds the new id list and "tagTitle" holds the display text. An empty or
                // missing title shows 未设置.
                0xFF -> { this@UserDetailsActivity.tags = data?.getStringExtra("tags"); findViewById<ViewMoreGroupView>(R.id.itemTags)!!.setMsgCount(data?.getStringExtra("tagTitle").let { if (it.isNullOrEmpty()) "未设置" else it }) }
            }
        }
    }

    /**
     * The instance is cleared in finish, not in onDestroy, so getCurrentInstance returns null as
     * soon as finishing begins.
     */
    override fun finish() {
        super.finish()
        instance = null
    }

    /**
     * Pairs with the register call in initData, so events stop once the view is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the relative offline time on return, so a text like "5 minutes ago" does not
        // go stale. It applies only to other users whose cached state is offline.
        if (PrefsUtils.getString2(this, "userId", "") != uid && userBean?.state == "offline") {
            findViewById<TextView>(R.id.tvOnlineState)!!.setText(TimeUtils.formatOnlineStatus((System.currentTimeMillis() / 1000) - userBean!!.logout_timestamp))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(event: UserLevel) {
        if (this@UserDetailsActivity.uid == event.uid) {
            // Level 1 means online. Any other level marks the user offline with a logout time of
            // now, in seconds.
            if (event.level == 1) {
                findViewById<TextView>(R.id.tvOnlineState)!!.setText("在线")
                findViewById<View>(R.id.onlineDot)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.onlineDot)!!.isSelected = false
                this@UserDetailsActivity.userBean?.state = "online"
            } else {
                this@UserDetailsActivity.userBean?.state = "offline"
                this@UserDetailsActivity.userBean?.logout_timestamp = (System.currentTimeMillis() / 1000).toInt()
                findViewById<View>(R.id.onlineDot)!!.isSelected = true
                findViewById<TextView>(R.id.tvOnlineState)!!.setText("刚刚在线")
            }
        }
    }
}
