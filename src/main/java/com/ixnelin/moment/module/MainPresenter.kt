/*
 * MainPresenter fires a series of REST requests through OkClientHelper and hands each response to
 * a ResultCallback that, on code 200, copies the payload into PrefsUtils or JsonPrefs, AppConfig,
 * the DbDao database or SingletonLiveData, and then posts EventBus events for the rest of the app.
 * The activity is the state every request shares: it is the Context for preferences and the
 * database, and its lifecycleScope owns the coroutines. Some calls depend on each other:
 * loadGroups starts loadFollowList with its own isStart flag, and syncChatHistory runs its two
 * fetches side by side before it closes its dialog. Every failure handler except
 * BallScoreCallback's is empty, so a failed request leaves earlier stored values in place.
 */
package com.ixnelin.moment.module

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.common.ui.AppConfig
import app.ui.dialog.SyncMessageDialog
import app.event.FriendInfo
import app.event.ItemsEvent
import app.event.SocketEvent
import app.event.SwitchEvent
import app.net.ResultCallback
import app.util2.Utils
import app.util2.JsonPrefs
import app.util2.writeLogAsync
import app.util2.PrefsUtils
import app.chat.util.UpdateListener
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.ChatRelationTable
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.RecentChatListTable
import com.ixnelin.moment.entity.AppChatStatusData
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.ClearChatData
import com.ixnelin.moment.entity.CollectionData
import com.ixnelin.moment.entity.ConfigData
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.ImgEmojiData
import com.ixnelin.moment.entity.SyncRecentData
import com.ixnelin.moment.entity.UpdateData
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.entity.live.LiveListData
import com.ixnelin.moment.entity.msg.SyncMsgData
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.live.procotol.SingletonLiveData
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus

/**
 * The activity serves both as the Android Context for preferences and DbDao and as the lifecycle
 * owner for coroutines. The view only receives onUpdate from checkUpdate.
 */
class MainPresenter(private val activity: AppCompatActivity, private val view: UpdateListener) {
    /**
     * Holds the SyncMessageDialog shown by syncChatHistory, so the coroutine that runs later can
     * dismiss it on the main thread. Each call to syncChatHistory replaces the reference.
     */
    private var dialog: Dialog? = null

    /**
     * Applies the server config only when code is 200. A null original_domain or new_domain leaves
     * the matching AppConfig field as it was, while the three PrefsUtils ints are always
     * overwritten.
     */
    fun loadConfig() {
        OkClientHelper.get(activity, "config", ConfigData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data2 = data as ConfigData
                if (data2.code == 200) {
                    PrefsUtils.putInt(activity.applicationContext,"group_member_limit",data2.data.group_member_limit)
                    AppConfig.isLoggedIn = data2.data.isDomain_replace
                    data2.data.original_domain?.let {
                        AppConfig.accessToken = it
                    }
                    data2.data.new_domain?.let {
                        AppConfig.deviceId = it
                    }
                    PrefsUtils.putInt(activity.applicationContext,"forward_msg_count", data2.data.forward_message_count)
                    PrefsUtils.putInt(activity.applicationContext,"forward_chat_count", data2.data.forward_chat_count)
                }
            }

            override fun onFailure(data: Any?) {
            }
        })
    }

    /**
     * The query fixes genre=1. The callback is a named class that carries isStart and the
     * presenter, so loadGroups can pass its flag through.
     */
    fun loadFollowList(isStart: Boolean = false) {
        OkClientHelper.getWithQuery(activity,"get_match_follow_list?genre=1",BallScoreData::class.java,
            BallScoreCallback(isStart,this))
    }

    /**
     * On success and on failure alike, a true isStart ends with a JPush tag query, so a startup
     * run asks JPush for its tags whether or not league_tag was refreshed.
     */
    class BallScoreCallback(private val isStart: Boolean,private val mainPresenter: MainPresenter ) : ResultCallback {
        override fun onSuccess(data: Any?) {
            val data2 = data as BallScoreData
            if (data2.code == 200) {
                if (!data2.data.isNullOrEmpty()) {
                    // Only items with state >= 0 become tags of the form "p_1_" plus tournament_id.
                    // For example, tournament ids 305 and 12 give "p_1_305,p_1_12". A null or empty
                    // list leaves the stored league_tag unchanged.
                    val tags =
                        data2.data.filter { it.state >= 0 }
                            .map { item -> "p_1_${item.tournament_id}" }
                    PrefsUtils.putString(
                        mainPresenter.activity,
                        "league_tag",
                        tags.joinToString(",")
                    )
                }
            }
            // This check sits outside the code == 200 block, so a non-200 reply still triggers the
            // tag query.
            if (isStart) {
                // getAllTags returns its result asynchronously. The second argument is the
                // sequence number that JPush hands back with that result.
                JPushInterface.getAllTags(AppConfig.appContext, 0x00F1)
            }
        }

        override fun onFailure(data: Any?) {
            if (isStart) {
                JPushInterface.getAllTags(AppConfig.appContext, 0x00F1)
            }
        }
    }

    /**
     * Stores the whole data object as JSON under app_cache_status. A non-200 reply keeps the
     * previous cached object.
     */
    fun loadChatStatus() {
        OkClientHelper.get(activity, "chatroom_status", AppChatStatusData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data2 = data as AppChatStatusData
                if (data2.code == 200) {
                    JsonPrefs.putObject(activity.applicationContext,"app_cache_status",data2.data)
                }
            }

            override fun onFailure(data: Any?) {
            }
        })
    }

    /**
     * The clear duration is stored with putLong2 under clearChatDuration and is written only on
     * code 200.
     */
    fun loadClearTime() {
        OkClientHelper.get(activity,"get_clear_time",ClearChatData::class.java,object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data2 = data as ClearChatData
                if (data2.code == 200) {
                    PrefsUtils.putLong2(activity,"clearChatDuration",data2.data.time)
                }
            }

            override fun onFailure(data: Any?) {
            }
        })
    }

    /**
     * The fetch runs on the IO dispatcher after a one-second delay. Because the coroutine belongs
     * to the activity's lifecycleScope, destroying the activity during the delay cancels the
     * request before it is sent.
     */
    fun loadCollection() {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            OkClientHelper.fetch(activity,"retrieve/favorite",CollectionData::class.java, CollectionCallback(this@MainPresenter))
        }
    }
    /**
     * Mirrors the server's favorites into the local database: rows are upserted first, then any
     * row whose id the server no longer lists is deleted.
     */
    class CollectionCallback(private val mainPresenter: MainPresenter): ResultCallback {
        override fun onSuccess(data: Any?) {
            val data2 = data as CollectionData

            if (data2.code == 200) {
                // Each item gets key = mid. For "file" items, fileName is read from the JSON in
                // remark, and remark that is not JSON or lacks fileName yields "".
                data2.data.forEach { item ->
                    item.key = item.mid
                    if (item.content_type == "file") {
                        item.fileName = try {
                            val obj = JSONObject(item.remark)
                            obj.getString("fileName")
                        } catch (e: Exception) {
                            ""
                        }
                    }
                }
                data2.data?.let {
                    // Inserting before deleting means the delete keeps exactly the returned ids.
                    // For example, local ids 1 and 3 with server ids 1 and 2 become 1, 2, 3 and
                    // then 1, 2.
                    DbDao.getOrCreate(mainPresenter.activity).insertCollections(it)
                }

                data2.data?.let {
                    DbDao.getOrCreate(mainPresenter.activity).deleteCollectionsNotIn(it.map { item -> item.id })
                }
            }
        }

        override fun onFailure(data: Any?) {

        }

    }

    /**
     * replaceEmojis is given the full server list on code 200. Any other reply leaves the stored
     * emojis untouched.
     */
    fun loadEmojiList() {
        OkClientHelper.get(activity,"user/emo/list",ImgEmojiData::class.java,object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data2 = data as ImgEmojiData
                if (data2.code == 200) {
                    DbDao.getOrCreate(activity.applicationContext)
                        .replaceEmojis(data2.data)
                }
            }

            override fun onFailure(data: Any?) {
            }
        })
    }

    /**
     * Unlike the other loaders, this one does not check code; any non-null data.list is processed.
     * All database work runs on a new raw Thread, off the callback's thread.
     */
    fun loadFriendList() {
        OkClientHelper.get(activity,"get_friend_list", FriendArraysData::class.java,object : ResultCallback{
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: Any?) {
                val data2 = data as FriendArraysData
                data2.data?.list?.let { users ->
                    try {
                        // The same user list goes through both insertBaseUsers and
                        // insertBaseUsersSafe, and then each friend is reconciled with the chat
                        // relation and recent-chat tables under the list id "friend" + uid.
                        Thread {
                            kotlin.run {
                                DbDao.getOrCreate(activity.applicationContext)
                                    .insertBaseUsers(users)
                                DbDao.getOrCreate(activity.applicationContext)
                                    .insertBaseUsersSafe(users)

                                users.forEach { user ->
                                    DbDao.getOrCreate(activity.applicationContext)
                                        .updateChatRelation("friend${user.uid}") {
                                            // isDisturb here is the one visible inside the
                                            // updateChatRelation block. When it differs from the
                                            // server's is_disturb, FriendInfo(8, uid) is posted so
                                            // listeners can react to that friend.
                                            if (isDisturb != user.is_disturb) {
                                                EventBus.getDefault()
                                                    .post(FriendInfo(8, user.uid))
                                            }
                                        }

                                    // Each user's recent-chat update has its own try, so an
                                    // exception for one friend does not stop the loop for the
                                    // rest.
                                    try {
                                        DbDao.getOrCreate(activity.applicationContext)
                                            .getRecentChatByListId("friend${user.uid}")?.let { recent ->
                                                if (recent.bean != null && ((recent.bean.isOnline == 1) != (user.state == "online"))) {
                                                    recent.bean.isOnline = if (user.state == "online") 1 else 0
                                                    DbDao.getOrCreate(activity.applicationContext).updateRecentChat(recent)
                                                }
                                            }
                                    } catch (e: Exception) {
                                    }
                                }

                                // Posted once, after every friend has been processed.
                                EventBus.getDefault().post(SocketEvent("clearMsg", null))
                            }
                        }.start()
                    } catch (e: Exception) {
                    }

                }
            }

            override fun onFailure(data: Any?) {

            }
        })
    }
    /**
     * The lists_group cache is cleared just before the get on the same path. Everything below,
     * including the follow-list load, happens only on code 200.
     */
    fun loadGroups(isStart: Boolean = false) {
        OkClientHelper.clearCache("lists_group")
        OkClientHelper.get(activity,"lists_group", GroupListData::class.java, object : ResultCallback{
            override fun onSuccess(data: Any?) {
                val data2 = data as GroupListData
                if (data2.code == 200) {
                    try {
                        // Each group becomes "group-" + gid, so gids 7 and 9 give ["group-7",
                        // "group-9"] with type 2. An exception while building or posting the event
                        // is swallowed, so the steps after it still run.
                        EventBus.getDefault()
                            .post(
                                ItemsEvent(
                                data2.data.map { item -> "group-${item.gid}" }.toTypedArray(),
                                2
                            )
                            )
                    } catch (_: Exception) {
                    }
                    // Only groups with is_disturb other than 1 become push tags. Gids 5
                    // (is_disturb 0) and 6 (is_disturb 1) store "mpush_dev_tag_5". A null or empty
                    // list also posts ItemsEvent(null, 0).
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        data2.data?.let { list ->
                            val tags = list.map { item ->
                                if (item.is_disturb == 1) {
                                    null
                                } else {
                                    "mpush_dev_tag_${item.gid}"
                                }
                            }.filterNotNull()
                            PrefsUtils.putString(
                                activity,
                                "group_tags",
                                tags.joinToString(",")
                            )
                        }

                        if (data2.data.isNullOrEmpty()) {
                            EventBus.getDefault().post(ItemsEvent(null, 0))
                        }
                    }

                    // The local do-not-disturb state is reconciled only when the call is not part
                    // of startup. The work runs on a raw Thread and uses the list id "group" +
                    // gid, the same form SyncMessagesCallback uses for keys.
                    if (!isStart) {
                        Thread {
                            kotlin.run {
                                data2.data?.let { list ->
                                    for (item in list) {
                                        DbDao.getOrCreate(
                                            activity.applicationContext
                                        )
                                            .getChatRelation("group${item.gid}")?.also { tab ->
                                                if (tab.isDisturb != item.is_disturb) {
                                                    // An existing relation row is only switched on. When
                                                    // the server says 1 and the row says 0, the row is
                                                    // updated; when the server says 0 and the row says
                                                    // 1, the row keeps 1.
                                                    if (item.is_disturb == 1 && tab.isDisturb != 1) {
                                                        tab.isDisturb = item.is_disturb
                                                        DbDao.getOrCreate(
                                                            activity.applicationContext
                                                        )
                                                            .updateChatRelationRow(tab)
                                                    }
                                                }
                                            } ?: run {
                                            // A missing relation row is created only for a group
                                            // the server marks as 1, so unmuted groups get no row.
                                            if (item.is_disturb == 1) {
                                                DbDao.getOrCreate(
                                                    activity.applicationContext
                                                )
                                                    .insertChatRelation(
                                                        ChatRelationTable().apply {
                                                            from = "group${item.gid}"
                                                            isDisturb = item.is_disturb
                                                        }
                                                    )
                                            }
                                        }
                                        DbDao.getOrCreate(activity.applicationContext)
                                            .getRecentChatByListId(
                                                "group${item.gid}"
                                            )?.also { tab ->
                                                if (tab.bean != null && tab.bean.is_disturb != item.is_disturb) {
                                                    tab.bean.is_disturb = item.is_disturb
                                                    DbDao.getOrCreate(
                                                        activity.applicationContext
                                                    )
                                                        .updateRecentChat(tab)
                                                }
                                            }
                                    }
                                }
                            }
                        }.start()
                    }
                    // The follow list is chained after a successful group load with the same
                    // isStart. A failed or non-200 group response never reaches this call.
                    loadFollowList(isStart)


                }
            }

            override fun onFailure(data: Any?) {

            }
        })
    }

    /**
     * The path includes 99 as given. LiveListCallback passes match_list to the SingletonLiveData
     * instance only on code 200.
     */
    fun loadLiveList() {
        OkClientHelper.get(activity,"get_match_lists/99",LiveListData::class.java,LiveListCallback())
    }

    class LiveListCallback:ResultCallback {
        override fun onSuccess(data: Any?) {
            val obj = data as LiveListData
            if (obj.code == 200) {
                SingletonLiveData.getInstance().setLiveMatchEntities(obj.data.match_list)
            }
        }

        override fun onFailure(data: Any?) {

        }

    }

    /**
     * Appending the current time in milliseconds makes each request URL different, so an HTTP
     * cache cannot answer with an older copy of the JSON.
     */
    fun loadSplashConfig() {
        OkClientHelper.getRaw("https://static.example/config/res_config.json?"+System.currentTimeMillis(),String::class.java,object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data1 = data as String
                // The raw body is saved before parsing, so the cached text is written even if it
                // does not parse as a string array.
                PrefsUtils.putString(activity,"cached_splash_config",data1)
                val host = com.alibaba.fastjson.JSON.parseArray(data1, String::class.java)
                // Preload every resource URL listed in the config
                for (url in host) {
                    // asFile().preload() makes Glide download each URL into its disk cache without
                    // showing it.
                    com.bumptech.glide.Glide.with(activity).asFile().load(url).preload()
                }
            }

            override fun onFailure(data: Any?) {

            }
        })
    }

    /**
     * The dialog is shown first and the is_first_login flag for the current App.uid is cleared.
     * Then the message fetch, with day defaulting to "7", and the partner fetch run as sibling
     * child coroutines on IO.
     */
    fun syncChatHistory(day:String?,uid:String?) {
        dialog = SyncMessageDialog(activity).also {
            it.setSyncInfo(day,uid)
            it.show()
        }
        PrefsUtils.putBoolean(activity,"is_first_login${App.uid}",false)

        activity.lifecycleScope.launch(Dispatchers.IO) {
            val jobA = launch {
                OkClientHelper.fetch(activity,"retrieve/chat/message?day=${day ?: "7"}",SyncMsgData::class.java,SyncMessagesCallback())
            }

            val jobB = launch {
                OkClientHelper.fetch(activity,"retrieve/chat/partners",SyncRecentData::class.java,SyncPartnersCallback(this@MainPresenter))
            }

            // Both jobs must finish before the completion toast and the dismissal, which are
            // switched to the main dispatcher because they touch UI.
            jobA.join()
            jobB.join()

            launch(Dispatchers.Main) {
                Toast.makeText(activity,"同步完成",Toast.LENGTH_SHORT).show()
                dialog?.dismiss()
            }
        }

    }

    /**
     * Normalizes synced messages before storing them, giving each one the conversation key used
     * elsewhere, such as "friend" + uid or "group" + gid.
     */
    class SyncMessagesCallback: ResultCallback {
        override fun onSuccess(data: Any?) {
            val obj = data as SyncMsgData
            if (obj.code == 200) {
                obj.data?.let {
                    it.forEach { item ->
                        item.apply {
                            // For friend messages the key uses the other party. With App.uid "10",
                            // from "42" and to "10" give "friend42", and from "10" with to "42"
                            // gives the same key. For other types it is type + to, for example
                            // "group88".
                            key = "$type${
                                if (type == "friend") {
                                    if (from != App.uid) {
                                        from
                                    } else {
                                        to
                                    }
                                } else {
                                    to
                                }
                            }"
                            isVoicePlay = false
                            avatar = from_avatar

                            // A revoked message keeps its row, but its content is replaced by the
                            // fixed recall text and its content and sub type become "notice".
                            if (revoked_at > 0) {
                                content = "此消息已撤回"
                                content_type = "notice"
                                sub_type = "notice"
                            }

                            // Messages from others prefer from_name_ios and fall back to from_name
                            // when it is null or empty. The user's own messages always use
                            // from_name.
                            nickname = if (from != App.uid) {
                                from_name_ios
                            } else {
                                from_name
                            }.let { name ->
                                if (name.isNullOrEmpty()) {
                                    from_name
                                } else {
                                    name
                                }
                            }
                        }
                    }
                }

                DbDao.getOrCreate(AppConfig.appContext).insertChatMessages(obj.data)
            }
        }

        override fun onFailure(data: Any?) {

        }
    }


    /**
     * Adds recent-chat rows only for partners that have none locally. For example, local
     * "friend42" plus partners friend 42 and group 7 inserts only "group7".
     */
    class SyncPartnersCallback(private val presenter: MainPresenter): ResultCallback {
        override fun onSuccess(data: Any?) {
            val obj = data as SyncRecentData
            if (obj.code == 200) {
                val listIds = DbDao.getOrCreate(presenter.activity).getAllListIds()
                // Skip partners that already have a local recent-chat row
                val partners = if (!listIds.isNullOrEmpty()) {
                    obj.data.partners?.filter { !listIds.contains("${it.type}${it.id}") }
                } else {
                    obj.data.partners
                }
                if (!partners.isNullOrEmpty()) {
                    DbDao.getOrCreate(presenter.activity)
                        .insertRecentChats(
                            partners.map { item ->
                                RecentChatListTable().apply {
                                    // The partner object becomes the row's bean, with readMid set
                                    // to its mid. For friend partners the bean's name is replaced
                                    // by nickname.
                                    bean = item.apply {
                                        readMid = mid
                                    }
                                    role = item.role
                                    updateTime = item.last_message_time.toLong()
                                    listId = "${item.type}${item.id}"
                                    if (bean.type == "friend") {
                                        bean.name = item.nickname
                                    }
                                }
                            }
                        )
                }
            }

            // Sits outside the code check, so every successful response posts FriendInfo(11, "")
            // even when nothing was inserted.
            EventBus.getDefault().post(FriendInfo(11,""))
        }

        override fun onFailure(data: Any?) {

        }

    }

    /**
     * Everything inside runs only when data is non-null. App.uid is set here and is read later
     * when sync keys and per-user preference names are built.
     */
    fun loadUserInfo() {
        OkClientHelper.get(activity, "get_user", UserInfoData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val data2 = data as UserInfoData
                data2.data?.also {
                    JsonPrefs.putObject(activity, "userCache", data2.data)
                    // Role 2 with a non-zero is_assistant maps to mode 5; otherwise the role
                    // itself is used. For example, role 2 with is_assistant 1 gives 5, and role 2
                    // with is_assistant 0 gives 2.
                    AppConfig.setMode(if (it.role == 2 && it.is_assistant != 0) 5 else data2.data.role)
                    AppConfig.mode = it.country_type
                    // The CDN URLs are overwritten only by non-empty values, so an empty field
                    // keeps the previous URL.
                    if (!TextUtils.isEmpty(it.qiniu_url_1)) AppConfig.imageCdnUrl = it.qiniu_url_1
                    if (!TextUtils.isEmpty(it.qiniu_url_2)) AppConfig.asiaCdnUrl = it.qiniu_url_2
                    App.uid = it.uid
                    PrefsUtils.putString(activity, "userId", it.uid)
                    // When no token is held yet, the JPush registration ID is used if it is
                    // non-empty. The alias below is set only when some token exists, in the form
                    // token + "_" + uid.
                    if (TextUtils.isEmpty(App.token)) {
                        val PPID: String = JPushInterface.getRegistrationID(activity.applicationContext)
                        if (!TextUtils.isEmpty(PPID)) App.token = PPID
                    }
                    EventBus.getDefault().post(SwitchEvent(it.is_pclogin == 1))
                    if (!TextUtils.isEmpty(App.token)) {
                        JPushInterface.setAlias(activity.applicationContext, 4373, "${App.token}_${it.uid}")
                    }
                    // clear_msg == 1 wipes local chats through clearChatByDuration(0L, mode = 2),
                    // then sends clearMsg.
                    if (it.clear_msg == 1) {
                        writeLogAsync("MainAct :  接口响应清除本地记录 ", System.currentTimeMillis())
                        DbDao.getOrCreate(activity.applicationContext).clearChatByDuration(0L, mode = 2)
                        EventBus.getDefault().post(SocketEvent("clearMsg", null))
                    }
                    // Posted on every response that has user data, whether or not local chats were
                    // cleared.
                    EventBus.getDefault().post(SocketEvent("offlineUser", null))
                }
            }
            override fun onFailure(data: Any?) {
            }
        })
    }

    /**
     * flavor is fixed, so the request path is "get_version?channel=lyzb".
     */
    fun checkUpdate() {
        val flavor = "lyzb"
        val suffix = if (flavor.isEmpty()) "" else "?channel=$flavor"
        OkClientHelper.get(activity, "get_version$suffix", UpdateData::class.java, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val update = data as UpdateData
                // onUpdate fires only for a 200 response whose ver compares greater, part by
                // numeric part, than the installed version name.
                if (update.data != null && update.code == 200
                    && Utils.compareVersions(update.data.ver, Utils.getAppVersionName(activity)) > 0) {
                    view.onUpdate(update)
                }
            }

            override fun onFailure(data: Any?) {

            }
        })
    }

    /**
     * Sends nothing while App.token is null or empty. Otherwise it posts channel=jpush and
     * reg_id=token and ignores the reply.
     */
    fun reportRegId() {
        if (!TextUtils.isEmpty(App.token)) {
            OkClientHelper.post(activity, "set_reg_id",
                FormBody.Builder().add("channel", "jpush").add("reg_id", App.token!!).build(),
                BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(data: Any?) {

                    }

                    override fun onFailure(data: Any?) {
                    }
                })
        }
    }


    fun clear() {

    }

}
