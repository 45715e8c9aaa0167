/*
 * Handles JPush callbacks. It filters or clears notifications as they arrive, routes a tapped
 * notification to the match, voice-call, friend-request or chat screen, reports the registration
 * id to the backend, and keeps the device's push tags and alias in step with tags saved in
 * preferences. Tag and alias calls are asynchronous: each request carries a sequence number, and
 * its result comes back in onTagOperatorResult or onAliasOperatorResult, where that number picks
 * the follow-up. Most failures are retried after 2 seconds, while a successful getAllTags result
 * (241) drives a diff that adds missing tags through addTag and removes extra ones. Tapped
 * notifications reach parseMobPush only when MainActivity is alive; otherwise the raw extras go to
 * MainActivity as "pushData". State is shared through App fields, preferences, and the static
 * instance and current-id fields of the chat activities.
 */
package com.ixnelin.moment.broadcast

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import app.util.ChatHelper
import app.event.SocketEvent
import app.util2.ActivityTracker
import app.util2.PrefsUtils
import app.util2.RomUtils
import com.alibaba.fastjson.JSON

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService

import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.NotifyVoiceData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.contact.NewNotifyActivity
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.net.OkClientHelper
import com.xiaomi.mipush.sdk.MiPushClient

import org.greenrobot.eventbus.EventBus

import okhttp3.FormBody

import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.ceil

/**
 * 自定义接收器
 *
 */
class JPushReceiver : JPushMessageService() {

    /**
     * 有消息来时触发该方法。
     *
     * @param context Context
     * @param customMessage 消息实体
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {}

    /**
     * 通知栏消息点击后触发该方法。
     *
     * 这里是打开Activity指定地址
     *
     * @param context Context
     * @param notificationMessage 消息实体
     */
    override fun onNotifyMessageOpened(
        context: Context?,
        notificationMessage: NotificationMessage?
    ) {
        // Clears the system notification manager, and on MIUI the Xiaomi push client as well. Any
        // exception is swallowed, including the cast failing on a null context, so the routing
        // below still runs.
        try {
            //清空应用程序通知
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (RomUtils.isMiui()) {
                MiPushClient.clearNotification(context)
            }
            notificationManager.cancelAll()
        } catch (ignored: Exception) {
        }

        //清掉已显示的通知
        JPushInterface.clearLocalNotifications(context)
        // JPush keeps its own records of local and pushed notifications, so these are cleared
        // separately from the system manager.
        JPushInterface.clearAllNotifications(context)

        // A null MainActivity.instance means the home screen is not up. The extras are then handed
        // to it under "pushData" instead of being parsed here.
        if (MainActivity.instance == null) {
            //首页未启动时先打开首页，并把推送数据交给首页
            context?.startActivity(
                Intent(context, MainActivity::class.java)
                    .putExtra("pushData", notificationMessage?.notificationExtras)
                    .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
            )
        } else {
            //打开自定义的Activity
            val extras = notificationMessage?.notificationExtras
            if (extras != null) {
                // The extras are a JSON string, and parseMobPush picks the target screen from its
                // keys.
                parseMobPush(context!!, extras)
            }
        }
    }

    /**
     * 收到通知时触发该方法。
     *
     * @param context Context
     * @param notificationMessage 消息实体
     */
    override fun onNotifyMessageArrived(
        context: Context?,
        notificationMessage: NotificationMessage?
    ) {
        // Missing extras become an empty JSON object, so every key check below simply fails.
        val data = notificationMessage?.notificationExtras ?: "{}"
        val json = JSONObject(data)
        val localMid = App.userName
        // A notification counts as the user's own when its "from" equals App.uid.
        val fromMe = json.has("from") && json.getString("from") == App.uid
        // Removes the notification from JPush and the system tray and resets the badge when it is
        // the user's own, or when its "mid" is not greater than App.userName in plain string
        // order. For example, mid "104" against "105" gives compareTo < 0 and is cleared.
        if (fromMe || (localMid != null && json.has("mid") && json.getString("mid").compareTo(localMid) <= 0)) {
            JPushInterface.clearNotificationById(context, notificationMessage?.notificationId ?: 0)
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(notificationMessage?.notificationId ?: 0)
            JPushInterface.setBadgeNumber(context, 0)
        }

        //如果应用在前台运行，有通知来的时候清除所有通知栏消息
        if (ActivityTracker.appInForeground && ActivityTracker.getTopActivity() != null) {
            JPushInterface.clearAllNotifications(context)
            JPushInterface.clearLocalNotifications(context)
        }
    }

    /**
     * 消息未展示
     *
     * @param context Context
     * @param notificationMessage 消息实体
     */
    override fun onNotifyMessageUnShow(
        context: Context?,
        notificationMessage: NotificationMessage?
    ) {

    }

    /**
     * 注册成功后触发的方法。
     *
     * @param context Context
     * @param registrationId 保存在极光服务器上唯一的用户ID
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        // The registration id is stored and reported only while App.token is empty; later calls
        // leave it unchanged.
        if (TextUtils.isEmpty(App.token)) {
            App.token = registrationId
            if (context != null) {
                updateRegisterId(context)
            }
        }
    }

    /**
     * Left empty, so multi-action button clicks are ignored.
     */
    override fun onMultiActionClicked(context: Context?, intent: Intent?) {

    }

    /**
     * 标签/别名操作后返回
     *
     * @param context Context
     * @param jPushMessage 结果集
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // The sequence number identifies which request this result answers, and 241 is the
        // getAllTags query. Error 6012 is excluded from every branch, so such results reach only
        // the cache clearing at the end.
        if (jPushMessage?.sequence == 241 && jPushMessage.errorCode != 6012) {
            // On a failed query, getAllTags is re-issued after 2 seconds, but only while a user id
            // is set.
            if (jPushMessage.errorCode != 0) {
                if (App.uid != null) {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(2000)
                        JPushInterface.getAllTags(context, 241)
                    }
                }
            } else {
                //比对本地标签与已上传标签，补传缺少的，删除多余的
                CoroutineScope(Dispatchers.IO).launch {
                    // localTags holds the tags the query returned for this device. tempGroupTags
                    // is the wanted set, read from the comma-separated "group_tags" and
                    // "league_tag" preferences with empty pieces dropped.
                    val localTags = jPushMessage.tags
                    val localMyGroup = PrefsUtils.getString2(context, "group_tags", "")
                    val leagueTag = PrefsUtils.getString2(context, "league_tag", "")
                    val tempGroupTags = (localMyGroup.split(",") + leagueTag.split(",")).filter {
                        it.isNotEmpty()
                    }

                    // If no tags are bound yet, the local list is uploaded, cut to its first 999
                    // entries when it exceeds 1000. addTag then splits it further by byte size.
                    if (localTags == null || localTags.isEmpty()) {
                        if (!tempGroupTags.isNullOrEmpty()) {
                            val tagList =
                                if (tempGroupTags.size > 1000) tempGroupTags.subList(
                                    0,
                                    999
                                ) else tempGroupTags
                            addTag(context, tagList)
                        }
                        return@launch
                    }

                    // If no tags are wanted locally, every bound tag is removed; that result comes
                    // back under 65433.
                    if (tempGroupTags.isEmpty()) {
                        JPushInterface.cleanTags(context, 65433)
                        return@launch
                    }

                    // Missing tags are added only while fewer than 1000 are bound, and the batch
                    // is trimmed so the total stays at most 1000. For example, 995 bound tags and
                    // 10 missing ones adds the first 5.
                    if (localTags.size < 1000) {

                        val upTags = tempGroupTags.subtract(localTags.toSet())

                        if (upTags.isNotEmpty()) {
                            val finalTags = if (localTags.size + upTags.size > 1000) {
                                upTags.toList().subList(0, 1000 - localTags.size)
                            } else upTags.toList()
                            addTag(context, finalTags)
                        }
                    }

                    // addTag has already issued all its batches when this runs, and the deletion
                    // of bound tags absent locally waits a further second in a child coroutine.
                    val deleteTags = localTags.subtract(tempGroupTags.toSet())
                    if (deleteTags.isNotEmpty()) {
                        launch {
                            delay(1000)
                            JPushInterface.deleteTags(
                                context,
                                4082,
                                deleteTags
                            )
                        }
                    }

                }
            }
        } else if (jPushMessage?.sequence == 255 && jPushMessage.errorCode != 6012 && jPushMessage.errorCode != 6014 && jPushMessage.errorCode != 6018) {
            if (jPushMessage.errorCode != 0) {
                val tags = jPushMessage.tags
                if (tags.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(2000)
                        JPushInterface.addTags(
                            context,
                            255,
                            jPushMessage.tags
                        )
                    }
                }
            }
        } else if (jPushMessage?.sequence == 65433 && jPushMessage.errorCode != 6012) {
            // A failed cleanTags (65433) is retried with the same sequence after 2 seconds.
            if (jPushMessage.errorCode != 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(2000)
                    JPushInterface.cleanTags(context, 65433)
                }
            }
        } else if (jPushMessage?.sequence == 65520 && jPushMessage.errorCode != 6012) {
            // A failed 65520 result is retried as cleanTags under 65433, so its next result lands
            // in the branch above.
            if (jPushMessage.errorCode != 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(2000)
                    JPushInterface.cleanTags(context, 65433)
                }
            }
        } else if (jPushMessage?.sequence == 65327 && jPushMessage.errorCode != 6012) {
            // Failed 65327 adds are retried only when the stored "token" preference is non-empty.
            // On success, or when that token is empty, the result's tags are removed from
            // ChatHelper.cachedUrls.
            if (jPushMessage.errorCode != 0 && !TextUtils.isEmpty(
                    PrefsUtils.getString2(
                        context,
                        "token",
                        null
                    )
                )
            ) {
                val tags = jPushMessage.tags
                if (tags.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(2000)
                        JPushInterface.addTags(
                            context,
                            65327,
                            jPushMessage.tags
                        )
                    }
                }
            } else {
                ChatHelper.cachedUrls.removeAll(jPushMessage.tags)
            }
        } else if (jPushMessage?.sequence == 4082 && jPushMessage.errorCode != 6012) {
            // 4082 is the deleteTags sequence used by the sync above. A failure retries the same
            // deletion after 2 seconds, and success drops those tags from ChatHelper.cachedUrls.
            if (jPushMessage.errorCode != 0) {
                val tags = jPushMessage.tags
                if (tags.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(2000)
                        JPushInterface.deleteTags(
                            context,
                            4082,
                            jPushMessage.tags
                        )
                    }
                }
            } else {
                ChatHelper.cachedUrls.removeAll(jPushMessage.tags)
            }
        }
        //出现以下错误码时清空缓存
        if ((jPushMessage != null && (jPushMessage.errorCode == 6012
                    || jPushMessage.errorCode == 6002
                    || jPushMessage.errorCode == -994
                    || jPushMessage.errorCode == -996
                    || jPushMessage.errorCode == 6024
                    || jPushMessage.errorCode == 6014))
        ) {
            // Runs after any branch above, for any sequence: these error codes empty
            // ChatHelper.cachedUrls entirely.
            ChatHelper.cachedUrls.clear()
        }
    }

    /**
     * 别名操作后返回
     *
     * @param context Context
     * @param jPushMessage 结果集
     */
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // 4369 tracks deleteAlias, and a failure retries the deletion after 2 seconds.
        if (jPushMessage?.sequence == 4369 && jPushMessage.errorCode != 6012) {
            if (jPushMessage.errorCode != 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(2000)
                    JPushInterface.deleteAlias(context, 4369)
                }
            }
        } else if (jPushMessage?.sequence == 4373 && jPushMessage.errorCode != 6012) {
            // 4373 tracks setAlias. The retry rebuilds the alias as App.token and App.uid joined
            // by an underscore, and is skipped if uid became null during the wait.
            if (jPushMessage.errorCode != 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(2000)
                    if (App.uid != null) {
                        JPushInterface.setAlias(
                            context,
                            4373,
                            "${App.token}_${App.uid}"
                        )
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this service instance, so two taps cannot interleave the read and write of
     * "intent_enter_time" below. Any parse or launch failure is swallowed, and the tap then does
     * nothing.
     */
    @Synchronized
    private fun parseMobPush(context: Context, result: String) {
        try {
            val obj = JSONObject(result)
            // Payloads are told apart by their keys. Tournament keys are checked first, then
            // "uid_token" for calls, and anything else is treated as a chat or friend-request
            // message.
            if (obj.has("tournament_id") && obj.has("tournament_type")) {
                val id = obj.getString("tournament_id")
                val type = obj.getString("tournament_type")
                // Any open MatchActivity is finished first, so only one copy shows the new id and
                // type.
                ActivityTracker.getInstance().finishActivity(MatchActivity::class.simpleName)
                context.startActivity(
                    Intent(
                        context,
                        MatchActivity::class.java
                    )
                        .putExtra("type", type)
                        .putExtra("id", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else if (obj.has("uid_token")) {
                // Call payloads, like message payloads below, are ignored when no "token"
                // preference is stored.
                if (TextUtils.isEmpty(PrefsUtils.getString2(context, "token", null))) {
                    return
                }
                val notifyVoiceData =
                    JSON.parseObject(result, NotifyVoiceData::class.java)
                // time is in seconds, and a call is joined only within 30 seconds of it. For time
                // 1000 and now 1012 the check passes, and the 18 seconds left are passed as
                // "time".
                if (notifyVoiceData.time + 30 > System.currentTimeMillis() / 1000) {
                    var park = "friend"
                    // A channel containing "group" is a group call, and its id is the channel with
                    // "group-" removed. Any other channel is a friend call with "presence-"
                    // stripped. For example, "group-42" gives id "42" and type "group".
                    if (notifyVoiceData.channel.contains("group")) {
                        park = "group"
                    }
                    // idList is written as "[a,b]", and callStatus and background are both passed
                    // as 1.
                    context.startActivity(
                        Intent(context, VoiceCallActivity::class.java)
                            .putExtra(
                                "id",
                                if (notifyVoiceData.channel.contains("group")) notifyVoiceData.channel.replace(
                                    "group-",
                                    ""
                                ) else notifyVoiceData.channel.replace("presence-", "")
                            )
                            .putExtra("type", park).putExtra("callStatus", 1)
                            .putExtra("idList", notifyVoiceData.usersList.joinToString(",", "[", "]"))
                            .putExtra("token", notifyVoiceData.uid_token).putExtra("background", 1)
                            .putExtra(
                                "time",
                                notifyVoiceData.time + 30 - System.currentTimeMillis() / 1000
                            )
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            } else {
                if (TextUtils.isEmpty(PrefsUtils.getString2(context, "token", null))) {
                    return
                }
                // An empty payload or "{}" has nothing to route.
                if (TextUtils.isEmpty(result) || result == "{}") {
                    return
                }
                val bean = JSON.parseObject(result, MsgBean::class.java)
                // A friend request opens a fresh NewNotifyActivity and zeroes the per-user
                // "applyFriendCount" preference. It also posts clearApplyCount, so EventBus
                // subscribers reset their count too.
                if (!TextUtils.isEmpty(bean.type) && bean.type == "apply_friend") {
                    NewNotifyActivity.getActivity()?.finish()
                    PrefsUtils.putInt(context, "applyFriendCount" + App.uid, 0)
                    context.startActivity(
                        Intent(
                            context,
                            NewNotifyActivity::class.java
                        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    EventBus.getDefault().post(
                        SocketEvent("clearApplyCount", null)
                    )
                } else {
                    // Messages without a "to" field are ignored.
                    if (bean.to != null) {
                        // Type "friend" is a one-to-one chat keyed by sender; every other type is
                        // treated as a group chat keyed by "to".
                        if (bean.type == "friend") {
                            // If the same conversation is already open, it is relaunched with the
                            // same extras, skipping the timestamp check.
                            if (P2PActivity.instance != null && P2PActivity.currentUid == bean.from) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        P2PActivity::class.java
                                    ).putExtra("uid", bean.from)
                                        .putExtra("name", bean.from_name)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            } else {
                                // The last handled timestamp is stored, so a later tap carrying
                                // the same timestamp is ignored and a new one replaces it.
                                when (PrefsUtils.getInt2(context, "intent_enter_time", 0)
                                ) {
                                    bean.timestamp -> return
                                    else -> {
                                        PrefsUtils.putInt(
                                            context,
                                            "intent_enter_time",
                                            bean.timestamp
                                        )
                                        // Finishes any open chat screen of either kind. currentUid
                                        // is set before launch, so the next notification from this
                                        // sender takes the branch above.
                                        P2PActivity.instance?.finish()
                                        TeamChatActivity.instance?.finish()
                                        P2PActivity.currentUid = bean.from
                                        context.startActivity(
                                            Intent(
                                                context,
                                                P2PActivity::class.java
                                            ).putExtra("uid", bean.from)
                                                .putExtra("name", bean.from_name)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        )
                                    }
                                }
                            }
                        } else {
                            // Same flow for groups, matched against TeamChatActivity.currentGid.
                            if (TeamChatActivity.instance != null && TeamChatActivity.currentGid == bean.to) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        TeamChatActivity::class.java
                                    )
                                        .putExtra("gid", bean.to)
                                        .putExtra("name", bean.to_name)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            } else {
                                when (PrefsUtils.getInt2(context, "intent_enter_time", 0)) {
                                    bean.timestamp -> return
                                    else -> {
                                        PrefsUtils.putInt(
                                            context,
                                            "intent_enter_time",
                                            bean.timestamp
                                        )
                                        // As in the friend case, both chat screens are finished
                                        // and the group is recorded before launching.
                                        P2PActivity.instance?.finish()
                                        TeamChatActivity.instance?.finish()
                                        TeamChatActivity.currentGid = bean.to
                                        context.startActivity(
                                            Intent(
                                                context,
                                                TeamChatActivity::class.java
                                            ).putExtra("gid", bean.to)
                                                .putExtra("name", bean.to_name)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * 更新极光token
     * @param context Context
     */
    private fun updateRegisterId(context: Context) {
        // Reporting needs a stored login "token" preference and a "push_version" of 0; otherwise
        // nothing is sent.
        if (!TextUtils.isEmpty(PrefsUtils.getString2(context, "token", ""))) {
            if (PrefsUtils.getInt2(context, "push_version", 0) == 0) {
                // Posts App.token, which holds the registration id here, to set_reg_id with
                // channel "jpush"; RegisterIdCallback ignores the response.
                OkClientHelper.post(
                    context, "set_reg_id", FormBody.Builder()
                        .add("channel", "jpush")
                        .add("reg_id", App.token.toString())
                        .build(),
                    BaseResData::class.java,
                    RegisterIdCallback()
                )
            }
        }
    }

    /**
     * 添加标签
     *
     * @param context Context
     * @param localTags List<String>
     */
    suspend fun addTag(context: Context?, localTags: List<String>) {
        // The batch count comes from the byte length of the tags joined with ", ", aiming at about
        // 5000 bytes per batch. For 12000 bytes, 12000/5000 = 2.4 and ceil gives 3 batches. With
        // 10 tags, subLength is 3, giving slices 0-3, 3-6 and 6-10.
        val bytes = localTags.joinToString().toByteArray()
        val singleSetCnt =
            if (bytes.size / 5000.0f > 1) ceil((bytes.size) / 5000.0f).toInt() else 1
        // Integer division, so the last batch takes the remainder.
        val subLength = localTags.size / singleSetCnt
        for (index in 0 until singleSetCnt) {
            // The delays add up because each follows the previous batch: 0, then 2 s, then 4 s
            // more, so batches go out at 0, 2 and 6 seconds.
            delay(2_000L * index)
            if (singleSetCnt - 1 == index) {
                val subList =
                    localTags.subList(index * subLength, localTags.size)
                // Every batch uses sequence 255, so failures are retried in onTagOperatorResult;
                // the set conversion drops duplicates.
                JPushInterface.addTags(context, 255, subList.toSet())
            } else {
                val subList =
                    localTags.subList(index * subLength, (index + 1) * subLength)
                JPushInterface.addTags(context, 255, subList.toSet())
            }
        }
    }

}
