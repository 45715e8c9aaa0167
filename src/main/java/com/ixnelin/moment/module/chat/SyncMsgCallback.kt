/*
 * Handles the result of an offline-message sync for RecentContactFrag. onSuccess casts the result
 * to OffLineData, starts a background thread that runs processOffline on the batch, and meanwhile,
 * on the calling thread, merges friend-application uids into preferences and the badge and applies
 * read receipts. processOffline sorts and rewrites the messages, may relaunch a recent voice call,
 * stores messages and users, posts DataEvent and CountedEvent, applies group deletions and
 * revokes, then refreshes the fragment's badges and list. The fragment's syncing flag is shared
 * state: each path that ends a sync sets it to false, and onFailure also restores the stored
 * offline_time to frag.syncSince.
 */
package com.ixnelin.moment.module.chat

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.ixnelin.moment.R
import app.util.ChatHelper
import app.common.ui.AppConfig
import app.event.ClearEvent
import app.event.CountedEvent
import app.event.DataEvent
import app.event.Placeholder
import app.event.SocketEvent
import app.net.ResultCallback
import app.util2.PrefsUtils
import app.util2.writeLogAsync
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.OffLineData
import com.ixnelin.moment.module.badgeCount
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Holds an optional activity and the fragment; wherever activity is null, the fragment's own
 * activity serves as the host for liveness checks.
 */
class SyncMsgCallback(
    private val activity: Activity?,
    private val frag: RecentContactFrag
) : ResultCallback {

    /**
     * Expects result to be an OffLineData; any other type makes the cast below throw, after the
     * host check has passed.
     */
    override fun onSuccess(result: Any?) {
        val host = activity ?: frag.activity
        // Returns before touching frag.syncing when there is no live host, so the flag keeps
        // whatever value the caller left.
        if (host == null || host.isDestroyed) return

        try {
            // A stored applyFriendCount of 0 for the current uid means nothing is pending, so the
            // in-memory applyUids list is emptied to match; any failure here is ignored.
            val intN = PrefsUtils.getInt2(
                activity ?: frag.activity, "applyFriendCount" + App.uid, 0
            )
            if (intN == 0) frag.applyUids.clear()
        } catch (e: Exception) {
        }

        val offLine = result as OffLineData
        val data = offLine.data

        // When data is null, only the response-code check at the end of this method runs.
        if (data != null) {
            try {
                // Offline data is written to the database off the main thread
                Thread { processOffline(data, result, frag, activity) }.start()
            } catch (e: Exception) {
                writeLogAsync("RecentContact: 插入数据异常 " + e.message, System.currentTimeMillis())
                frag.syncing.set(false)
            }

            when {
                !data.apply.isNullOrEmpty() -> {
                    try {
                        // Duplicate uids in the batch are collapsed first; for example, apply uids
                        // [a, b, a] become [a, b].
                        data.apply.map { it.uid }.distinct().apply {
                            if (frag.applyUids.isNotEmpty()) {
                                // Subtracting the intersection leaves only uids not yet known.
                                // Example: batch {a, b, c} with applyUids [b] gives {a, c}, so two
                                // uids are appended and the count grows by 2.
                                val subtract = this.subtract(this.intersect(frag.applyUids.toSet()))
                                frag.applyUids.addAll(subtract)
                                PrefsUtils.putString(
                                    AppConfig.appContext,
                                    "apply_friend_arrays" + App.uid,
                                    frag.applyUids.joinToString(",")
                                )
                                // The new count is the stored count read back from preferences
                                // plus the number of new uids, then written under the same key.
                                PrefsUtils.putInt(
                                    AppConfig.appContext,
                                    "applyFriendCount" + App.uid,
                                    subtract.size + PrefsUtils.getInt2(
                                        AppConfig.appContext,
                                        "applyFriendCount" + App.uid, 0
                                    )
                                )
                                // While NewNotifyActivity.getActivity() returns non-null, the
                                // count is reset to 0 instead of being shown as a badge.
                                if (com.ixnelin.moment.module.contact.NewNotifyActivity.getActivity() != null) {
                                    PrefsUtils.putInt(
                                        AppConfig.appContext,
                                        "applyFriendCount" + App.uid,
                                        0
                                    )
                                } else {
                                    // Badge slot 1 receives the count just stored, and a positive
                                    // count also posts a ClearEvent.
                                    frag.updateBadgeFor(
                                        1, PrefsUtils.getInt2(
                                            AppConfig.appContext,
                                            "applyFriendCount" + App.uid, 0
                                        )
                                    )
                                    if (PrefsUtils.getInt2(
                                            AppConfig.appContext,
                                            "applyFriendCount" + App.uid, 0
                                        ) > 0
                                    ) {
                                        EventBus.getDefault().post(ClearEvent())
                                    }
                                }
                            } else {
                                // With applyUids empty, every distinct uid in the batch counts as
                                // new, so all of them are added and the stored count grows by
                                // this.size.
                                frag.applyUids.addAll(this)
                                PrefsUtils.putString(
                                    AppConfig.appContext,
                                    "apply_friend_arrays" + App.uid,
                                    frag.applyUids.joinToString(",")
                                )
                                PrefsUtils.putInt(
                                    AppConfig.appContext,
                                    "applyFriendCount" + App.uid,
                                    this.size + PrefsUtils.getInt2(
                                        AppConfig.appContext,
                                        "applyFriendCount" + App.uid,
                                        0
                                    )
                                )
                                if (com.ixnelin.moment.module.contact.NewNotifyActivity.getActivity() != null) {
                                    PrefsUtils.putInt(
                                        AppConfig.appContext,
                                        "applyFriendCount" + App.uid,
                                        0
                                    )
                                } else {
                                    frag.updateBadgeFor(
                                        1, PrefsUtils.getInt2(
                                            AppConfig.appContext,
                                            "applyFriendCount" + App.uid, 0
                                        )
                                    )
                                    if (PrefsUtils.getInt2(
                                            AppConfig.appContext,
                                            "applyFriendCount" + App.uid, 0
                                        ) > 0
                                    ) {
                                        EventBus.getDefault().post(ClearEvent())
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            when {
                !data.read.isNullOrEmpty() -> {
                    // Each receipt marks messages as read in the chat keyed "friend" plus the
                    // sender, using the receipt's mid; this runs on the calling thread while
                    // processOffline may still be running on its own thread.
                    data.read.map { it.mid }.apply {
                        writeLogAsync("已读的回执 : $this", System.currentTimeMillis())
                        for (bean in data.read) {
                            val dao = DbDao.getOrCreate(AppConfig.appContext)
                            dao.markMessagesReadAsync("friend" + bean.from, bean.mid)
                        }
                    }
                }
            }
        }

        // Only a non-200 code clears the flag here; with code 200 and data present, processOffline
        // clears it when it finishes.
        if (offLine.code != 200) frag.syncing.set(false)
    }

    override fun onFailure(result: Any?) {
        // Any exception while hiding the loading layout is swallowed, so logging and the state
        // reset below still run.
        try {
            (frag.findCachedViewById(R.id.loadingLayout) as FrameLayout).visibility = View.GONE
        } catch (e: Exception) {
        }
        writeLogAsync("RecentContact: 数据解析异常 $result", System.currentTimeMillis())
        // Nothing was fetched, so the next sync starts from the same time again.
        PrefsUtils.putLong2(AppConfig.appContext, "offline_time", frag.syncSince)
        frag.syncing.set(false)
    }

    companion object {
        /**
         * Orders by timestamp ascending and breaks ties by comparing mid strings. Example:
         * timestamps 10 and 12 give -2; equal timestamps with mids "a" and "b" give a negative
         * value.
         */
        private fun compareMsgs(o1: MsgBean, o2: MsgBean): Int {
            return if (o1.timestamp == o2.timestamp) o1.mid.compareTo(o2.mid) else
                o1.timestamp - o2.timestamp
        }

        /**
         * Runs on the background thread started in onSuccess. It mutates the MsgBean objects in
         * place and reads and writes the database through DbDao.getOrCreate.
         */
        private fun processOffline(
            offLine: OffLineData.OffLineBean,
            result: Any?,
            frag: RecentContactFrag,
            activity: Activity?
        ) {
            val db = DbDao.getOrCreate(AppConfig.appContext)
            // Stored socket-event mids; used here as the fallback revoke list and later to decide
            // which revoked mids are passed to revokeMessage.
            val dbMids = db.getAllSocketEventMids()
            // midList holds the mids revoked in this batch; when the batch carries no revoke list,
            // it falls back to every stored socket-event mid.
            val midList = offLine.revoke?.map { it.mid } ?: dbMids
            offLine.msg?.takeIf { it.isNotEmpty() }?.let { list ->
                val str = list.joinToString(",") { it.mid }
                writeLogAsync("offLine mid: $str", System.currentTimeMillis())
            }
            // Sorted in place, oldest first, so every later step, including msgMids below, sees
            // the list in time order.
            offLine.msg?.sortWith { b2, b3 ->
                compareMsgs(b2, b3)
            }
            offLine.msg?.let { list ->
                for (messageBean in list) {
                    val host = frag.activity
                    // The return exits processOffline itself, skipping all remaining steps,
                    // including the syncing reset at the end, when the fragment's host is gone.
                    if (host == null || host.isDestroyed) return
                    // The chat key is the type plus the other party. Example: a friend message
                    // from u2 to the current user gives "friendu2", and one sent by the current
                    // user to u2 also gives "friendu2"; every other message uses its to field.
                    val key =
                        if (messageBean.type == "friend" && messageBean.from != App.uid) {
                            messageBean.from
                        } else {
                            messageBean.to
                        }
                    messageBean.key = "${messageBean.type}$key"
                    // A message whose mid is in midList is turned into a notice carrying the fixed
                    // revoke text.
                    if (midList?.contains(messageBean.mid) == true) {
                        messageBean.content_type = "notice"
                        messageBean.content = "此消息已撤回"
                        messageBean.sub_type = "notice"
                    }
                    // A group voice-call message becomes a notice that names the caller through
                    // from_name.
                    if (messageBean.content_type == "VOICE_CALL" && messageBean.type == "group") {
                        messageBean.sub_type = "notice"
                        messageBean.content = messageBean.from_name + "发起了语音通话"
                    }
                    ChatHelper.processMessage(messageBean)
                    messageBean.isVoicePlay = false
                    messageBean.avatar = messageBean.from_avatar
                    val dao = DbDao.getOrCreate(AppConfig.appContext)
                    // The nickname prefers the locally stored display name and falls back to
                    // from_name when none is stored.
                    val displayName = dao.getUserDisplayName(messageBean.from)
                    messageBean.nickname = displayName
                    if (displayName == null) {
                        messageBean.nickname = messageBean.from_name
                    }
                }
            }

            var uuid: String? = null

            // result is the OffLineData whose data is offLine, so these are the mids of the same
            // list, already in sorted order.
            val msgMids = (result as OffLineData).data.msg?.map { it.mid }

            offLine.msg?.let { msgs ->
                val filter = msgs.filter { it.content_type == "VOICE_CALL" }

                // Voice-call messages are ordered newest first, so take[0] is the latest call.
                val take = filter.sortedBy { it.timestamp }.reversed()

                if (take.isNotEmpty()) {
                    // Rejoin a voice call that started less than 30 seconds ago
                    if (take[0].timestamp + 30 > System.currentTimeMillis() / 1000) {
                        val jSONObject = JSONObject(take[0].remark)
                        // Brackets are stripped and the rest is split on commas; for example
                        // "[u1,u2]" becomes [u1, u2].
                        val idList = jSONObject.getString("user_list").replace("[", "")
                            .replace("]", "").split(",")
                        // The call is rejoined only when the current uid is listed or it is a
                        // friend call; uuid then records its mid so that the filters below can
                        // single it out.
                        if (idList.contains(App.uid) || take[0].type == "friend") {
                            App.cacheEnabled = true
                            uuid = take[0].mid
                            App.callChannel = "friend-" + take[0].from
                            // Any Throwable from launching VoiceCallActivity is swallowed, and
                            // uuid stays set either way.
                            try {
                                frag.startActivity(
                                    Intent(
                                        frag.context, VoiceCallActivity::class.java
                                    )
                                        .putExtra("id", take[0].to)
                                        .putExtra("type", take[0].type)
                                        .putExtra("callStatus", 1)
                                        .putExtra("idList", jSONObject.getString("user_list"))
                                        .putExtra("token", jSONObject.getString("token"))
                                        .putExtra("background", 1)
                                        .putExtra(
                                            "time",
                                            take[0].timestamp + 30 - System.currentTimeMillis() / 1000
                                        )
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            } catch (t: Throwable) {
                            }
                        }
                    }
                }
            }

            // A non-null pc_login entry is handed to the fragment.
            offLine.pc_login?.let { frag.startPcLoginFor(it) }

            offLine.msg?.takeIf { it.isNotEmpty() }?.let { list ->
                val filter = list.filter {
                    // The current user's own messages are marked as outgoing (orientation 1) and
                    // read, with the sender's avatar and name; a friend message whose mid equals
                    // uuid is left out, and with uuid null every own message qualifies.
                    it.from == App.uid && (it.mid != uuid || (it.mid == uuid && it.type == "group"))
                }
                for (bean in filter) {
                    bean.orientation = 1
                    bean.isRead = true
                    bean.avatar = bean.from_avatar
                    bean.nickname = bean.from_name
                }
                DbDao.getOrCreate(AppConfig.appContext).insertChatMessages(
                    list.filter {
                        // The condition reduces to dropping a message only when its mid equals
                        // uuid and it is not a group message, so with uuid null the whole list is
                        // inserted.
                        !(it.mid == uuid && (it.mid != uuid || it.type != "group"))
                    }
                )
            }
            if (!msgMids.isNullOrEmpty()) {
                // Example: 12000 mids give chunkCount 3 and post slices [0, 5000), [5000, 10000)
                // and [10000, 12000).
                if (msgMids.size > 5000) {
                    // Post the mids in chunks of 5000
                    val chunkCount = Math.ceil(msgMids.size / 5000.0).toInt()
                    for (i in 0 until chunkCount) {
                        var end = (i + 1) * 5000
                        if (end > msgMids.size) end = msgMids.size
                        EventBus.getDefault().post(
                            DataEvent(
                                Gson().toJson(
                                    msgMids.subList(i * 5000, end)
                                )
                            )
                        )
                    }
                } else {
                    // Batches of 5000 mids or fewer go out as one DataEvent; any exception while
                    // posting is swallowed.
                    try {
                        EventBus.getDefault().post(DataEvent(Gson().toJson(msgMids)))
                    } catch (e: Exception) {
                    }
                }
            }

            // For each message the sender's profile is saved with updateName = true, ignoring
            // failures; then the distinct chat keys are built with the same rule as above, leaving
            // out a friend call message whose mid equals uuid.
            val uidList = offLine.msg?.run {
                val set = mutableListOf<MsgBean>()
                for (msgData in this) {
                    try {
                        val dao = DbDao.getOrCreate(AppConfig.appContext)
                        dao.saveUser(
                            msgData.from,
                            msgData.from_avatar,
                            msgData.from_name,
                            updateName = true
                        )
                    } catch (t: Exception) {
                    }

                    if (msgData.mid == uuid && msgData.type == "friend") continue
                    set.add(msgData)
                }
                val map = set.map {
                    if (it.type == "friend" && it.from != App.uid) {
                        it.type + it.from
                    } else {
                        it.type + it.to
                    }
                }

                map.distinct()
            }

            // The keys are kept under "recent_cached" as a comma-separated string while the recent
            // chats are updated, and the entry is emptied again after that loop.
            if (!uidList.isNullOrEmpty()) {
                PrefsUtils.putString(
                    AppConfig.appContext, "recent_cached",
                    uidList.joinToString(separator = ",")
                )
            }

            offLine.msg?.apply {
                // markMessagesReadAsync is called once per distinct sender of friend messages,
                // with "friend" plus that sender and an empty mid.
                val filter = filter { it.type == "friend" }
                filter.map { it.from }.distinct().apply {
                    for (tag in this) {
                        DbDao.getOrCreate(AppConfig.appContext)
                            .markMessagesReadAsync("friend" + tag, "")
                    }
                }
            }

            if (!uidList.isNullOrEmpty()) {
                // For each chat key, CountedEvent gets a type chosen by whether the key contains
                // "friend", and an id with both words removed; for example "group42" gives
                // ("group", "42").
                for (key in uidList) {
                    val listMessages = DbDao.getOrCreate(AppConfig.appContext)
                    val messageBean =
                        listMessages.getLatestMessage(key)
                    // Only chats with a stored latest message get updateRecentFromId2; the
                    // CountedEvent is posted either way.
                    if (messageBean != null) {
                        DbDao.getOrCreate(AppConfig.appContext)
                            .updateRecentFromId2(key, messageBean.timestamp, count = true, tempMsg = messageBean)
                    }
                    EventBus.getDefault().post(
                        CountedEvent(
                            if (key.contains("friend")) "friend" else "group",
                            key.replace("friend", "").replace("group", "")
                        )
                    )
                }
            }

            PrefsUtils.putString(AppConfig.appContext, "recent_cached", "")
            // startTime runs only after the messages are stored, because it looks up locally
            // stored messages by sendId.
            startTime(offLine, frag, activity)

            offLine.group_del_msg?.let { arrayList ->
                val newArrayList = arrayList.map { it.mid }
                // Deleted group messages are removed from the database by mid before their
                // recent-chat rows are rebuilt below.
                DbDao.getOrCreate(AppConfig.appContext).deleteMessagesByMids(newArrayList)
                // The socket event is posted only while TeamChatActivity.instance is non-null;
                // the database delete happens regardless.
                if (TeamChatActivity.instance != null) {
                    EventBus.getDefault().post(
                        SocketEvent(
                            "group_del_msg", null, true, newArrayList
                        )
                    )
                }
            }

            offLine.group_del_msg?.map {
                it.gid
            }?.distinct()?.apply {
                // For each distinct group id, a stored recent-chat row is rebuilt from the first
                // message returned by queryMessages, or has its content and mid emptied when no
                // message is returned.
                for (id in this) {
                    val host = activity ?: frag.activity
                    if (host == null || host.isDestroyed) return
                    val recentChatTable =
                        DbDao.getOrCreate(AppConfig.appContext)
                            .getRecentChatByListId("group$id")
                    if (recentChatTable != null) {
                        val dao = DbDao.getOrCreate(AppConfig.appContext)
                        val listMessages = dao.queryMessages(
                            "group$id",
                            0
                        )
                        if (listMessages.isNullOrEmpty()) {
                            recentChatTable.bean.content = ""
                            recentChatTable.bean.mid = ""
                            DbDao.getOrCreate(AppConfig.appContext)
                                .updateRecentChat(recentChatTable)
                        } else {
                            // The unread count is recomputed through countNewMessages only when it
                            // is already above 0.
                            if (recentChatTable.bean.unread_count > 0) {
                                recentChatTable.bean.unread_count =
                                    DbDao.getOrCreate(AppConfig.appContext)
                                        .countNewMessages(
                                            recentChatTable.bean.type + recentChatTable.bean.id,
                                            recentChatTable.bean.unread_count,
                                            recentChatTable.bean.readMid
                                        )
                            }
                            recentChatTable.bean.mid = listMessages[0].mid
                            recentChatTable.bean.content_type =
                                listMessages[0].content_type
                            recentChatTable.bean.sub_type = listMessages[0].sub_type
                            recentChatTable.bean.content = listMessages[0].content
                            DbDao.getOrCreate(AppConfig.appContext)
                                .updateRecentChat(recentChatTable)
                        }
                    }
                }
            }

            // The deleted mids are also posted as a DataEvent, in the same JSON-array form as
            // msgMids.
            if (!offLine.group_del_msg.isNullOrEmpty()) EventBus.getDefault().post(
                DataEvent(
                    Gson().toJson(offLine.group_del_msg.map {
                        it.mid
                    })
                )
            )

            // Revoked mids are posted as a DataEvent and persisted as socket events before the
            // stored messages are rewritten below.
            if (!offLine.revoke.isNullOrEmpty()) {
                EventBus.getDefault().post(
                    DataEvent(
                        Gson().toJson(
                            offLine.revoke.map { it.mid }
                        )
                    )
                )

                DbDao.getOrCreate(AppConfig.appContext).insertSocketEvents(offLine.revoke)
            }

            offLine.revoke?.let {
                for (socket in it) {
                    val host = activity ?: frag.activity
                    if (host == null || host.isDestroyed) return
                    // The key is the type plus the group id for group revokes, or plus the uid
                    // otherwise; it groups the revokes by chat for revokeMessage.
                    socket.key = socket.type + if (socket.type == "group")
                        socket.id else socket.uid
                    val dao = DbDao.getOrCreate(AppConfig.appContext)
                    // A stored copy of a revoked message is rewritten as a notice with the same
                    // revoke text used earlier.
                    dao.getMessageByMid(socket.mid)?.let { msg ->
                        msg.content_type = "notice"
                        msg.content = "此消息已撤回"
                        msg.sub_type = "notice"
                        DbDao.getOrCreate(AppConfig.appContext)
                            .updateMessage(msg)
                    }
                }

                // revokeMessage runs once per distinct chat key, each time with the same
                // revokedMids list.
                val distinct = it.map { it.key }.distinct()
                for (listId in distinct) {
                    val dao = DbDao.getOrCreate(AppConfig.appContext)
                    // Only revoke mids that are not stored yet
                    val revokedMids = if (!dbMids.isNullOrEmpty()) {
                        midList?.subtract(dbMids)?.toList()
                    } else midList
                    dao.revokeMessage(
                        listId, revokedMids
                    )
                }
            }

            // With an adapter present, the UI refresh is posted to the main thread: hide the
            // loader, set badgeCount to the total unread count, refresh badges and chats, and post
            // a Placeholder. Otherwise badge slot 0 gets countUnread from this thread. Exceptions
            // are swallowed.
            try {
                if (frag.adapter != null) {
                    frag.requireActivity().runOnUiThread {
                        try {
                            (frag.findCachedViewById(R.id.loadingLayout) as FrameLayout).visibility =
                                View.GONE
                        } catch (e: Exception) {
                        }
                        badgeCount.setValue(
                            DbDao.getOrCreate(frag.requireContext()).countUnreadAll()
                        )
                        frag.refreshBadgeFor()
                        frag.refreshChats()
                        frag.updateBadges()
                        EventBus.getDefault().post(Placeholder())
                    }
                } else {
                    frag.updateBadgeFor(
                        0, DbDao.getOrCreate(AppConfig.appContext).countUnread()
                    )
                }
            } catch (e: Exception) {
            }
            // The flag is cleared here, but only when none of the host checks above returned
            // early.
            frag.syncing.set(false)
        }

        /**
         * Makes two passes over offLine.msg, each wrapped so that any exception only ends that
         * pass.
         */
        private fun startTime(
            offLine: OffLineData.OffLineBean,
            frag: RecentContactFrag,
            activity: Activity?
        ) {
            try {
                if (App.uid != null && offLine.msg != null) {
                    // Group text messages whose remark contains the current uid or "[0]" mark a
                    // reminder on their group, once per distinct to value.
                    offLine.msg.filter {
                        it.type == "group" && it.content_type == "txt" && !TextUtils.isEmpty(it.remark)
                                && (it.remark.contains(App.uid!!) || it.remark.contains("[0]"))
                    }.distinctBy {
                        it.to
                    }.apply {
                        for (messageBean in this) {
                            val host = activity ?: frag.activity
                            if (host == null || !host.isDestroyed) {
                                DbDao.getOrCreate(AppConfig.appContext)
                                    .markRemind("group" + messageBean.to)
                            }
                        }
                    }
                }
            } catch (t: Exception) {
            }

            try {
                if (!offLine.msg.isNullOrEmpty()) {
                    // The current user's own messages are matched to local copies by sendId. A
                    // copy whose msgStatus is not 0 takes the server mid and gets msgStatus 0 and
                    // verifyStatus 1.
                    for (chatData in offLine.msg.filter { it.from == App.uid }) {
                        val dao = DbDao.getOrCreate(AppConfig.appContext)
                        val chatTable = dao
                            .getMessageBySendId(chatData.sendId) ?: continue
                        if (chatTable.msgStatus != 0) {
                            chatTable.mid = chatData.mid
                            chatTable.msgStatus = 0
                            chatTable.verifyStatus = 1
                            // Video copies take the server remark, and every non-text copy stores
                            // the server content in localAudioPath.
                            if (chatTable.content_type == "video") {
                                chatTable.remark = chatData.remark
                            }
                            if (chatTable.content_type != "txt") {
                                chatTable.localAudioPath = chatData.content
                            }
                            DbDao.getOrCreate(AppConfig.appContext).updateMessage(chatTable)
                        }
                    }
                }
            } catch (t: Exception) {
            }
        }
    }
}
