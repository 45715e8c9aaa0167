/*
 * Runs one voice call at a time on RtcEngine and records its outcome in the chat history. A caller
 * sets the call with setCallInfo, then calls initEngine and joinChannel. Engine callbacks and
 * EventBus voice events then update userJoined, startTime, joinList, memberIds and memberData, and
 * post ProgressEvent updates. Group-call lists are changed under the joinList lock. Every way of
 * ending a call reaches release, either directly or through endCall. release tears down the
 * engine, timer, service, notification and float window, and clears instance, so the next get2
 * builds a fresh object. For friend calls, sendCallStatus turns each outcome into a chat message
 * and a recent-chat entry.
 */
package com.ixnelin.moment.server

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Message
import android.text.TextUtils

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.module.chat.VoiceCallActivity
import com.ixnelin.moment.module.chat.addVoiceIn
import com.ixnelin.moment.module.chat.removeVoiceIn
import com.ixnelin.moment.module.chat.sendVoiceEventWithResult
import com.ixnelin.moment.widget.FloatCallView

import app.event.ChatMsgEvent
import app.event.CountEvent
import app.event.EventVoice
import app.event.FriendInfo
import app.event.ProgressEvent
import app.util2.CallPlayerUtils
import app.util2.JsonPrefs
import app.util2.TimeUtils
import app.util2.RepeatingTimer

import i.f.a.update.message.MessageFactory
import com.yhao.floatwindow.FloatWindow

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 声网实时音视频服务
 * */
class AgoraServer private constructor() {
    /**
     * Null until initEngine and again after release. Every use goes through a safe call, so engine
     * calls made outside that window do nothing.
     */
    private var rtcEngine: RtcEngine? = null
    private var context: Context? = null
    var peerId : String? = null  //点对点的id -》（会话）好友id或者点对多的会话id
        private set
    /**
     * Chooses both the status wording and the from/to direction of the message written by
     * sendCallStatus.
     */
    var callDirection =  0 //通话方向（0发出 1接收）
        private set


    /**
     * 是否已有对方加入通话
     * */
    @Volatile
    var userJoined = false
        private set

    /**
     * 通话中开始时间
     * */
    var startTime = 0L
        private set
    /**
     * Held as an immutable list and replaced with plus/minus copies. While it is null, those
     * copies stay null, so onUserJoined adds no member entry.
     */
    var memberIds : List<String>? = null  //缓存群聊参与人列表

    /**
     * 缓存群聊的人员信息
     * */
    val memberData by lazy {
        // Filled by addMemberData and by onUserJoined. An entry is removed when its uid goes
        // offline or a user_leave_voice event arrives.
        arrayListOf<ExtUserBean>()
    }

    /**
     * 是否已插入通话时长消息
     * */
    private var connected = false

    /**
     * 是否开启静音
     * */
    var muted = false
        private set

    /**
     * 是否推送end_voice
     * */
    private var endPushed = false

    /**
     * Also serves as the handler that queues joinTimeout and the delayed endCall for a busy call.
     * Each handled message posts the elapsed whole seconds: a startTime 3 500 ms ago gives 3.
     */
    private val timer : RepeatingTimer = object : RepeatingTimer(500) {
        override fun handleMessage(msg: Message) {
            EventBus.getDefault().post(
                ProgressEvent(4, 0, (System.currentTimeMillis() - startTime) / 1000)
            )
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        /**
         * 单例
         * */
        @JvmField var instance: AgoraServer? = null
        /**
         * Creates the object only when instance is null. Because release resets instance, a call
         * after release yields a new, uninitialised server.
         */
        fun get2(): AgoraServer {
            if (instance == null) {
                instance =
                    AgoraServer()
            }
            return instance as AgoraServer
        }
    }

    /**
     * 群聊入会列表
     * */
    val joinList by lazy {
        ArrayList<Int>()
    }

    /**
     * 获取群聊入会成员列表
     * */
    fun copyJoinList(): ArrayList<Int> {
        // Returns joinList itself, so later changes made by engine callbacks are visible to the
        // caller.
        return joinList
    }
    /**
     * 获取群聊入会成员信息列表
     * */
    fun copyMemberData(): ArrayList<ExtUserBean> {
        return memberData
    }


    /**
     * 挂断电话
     * */
    fun hangup() {
        // On a friend call this records the duration (status 0) if someone joined, otherwise a
        // cancellation (status 1).
        if (callType == "friend") {
            sendCallStatus(if (userJoined) 0 else 1)
        } else synchronized(joinList) {
            // With exactly one remote uid left, that uid's voice-in entry is removed and end_voice
            // is sent, at most once, through endPush.
            if (joinList.size == 1) {
                context?.let { it.removeVoiceIn(peerId!!, joinList[0].toString()) }
                //挂断时，如果还在接通状态，则需要推送voice_end事件
                endPush()
            }
            EventBus.getDefault().post(CountEvent(1))
            context?.let { it.removeVoiceIn(peerId!!) }
        }
        // Tells the peer or group that this user left, using type 1 for friend and 2 otherwise,
        // and ignores the result before releasing.
        context?.let { it.sendVoiceEventWithResult(peerId!!, "user_leave_voice", if (callType == "friend") 1 else 2) { _, _ -> } }
        release()
    }

    /*
    * 声网事件
    * */
    private val engineHandler = object : IRtcEngineEventHandler() {
            override fun onError(err: Int) {

            }

            override fun onConnectionLost() {
                // Treats a lost connection as the end of the call, which also runs release.
                endCall()
            }

            override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                EventBus.getDefault().post(ProgressEvent(0, 0, 0L))
            }

            override fun onUserJoined(uid: Int, elapsed: Int) {
                // Only the first remote join cancels the no-answer task, turns the speaker off,
                // starts the timer and sets startTime. Later joins keep the original start time.
                if (!userJoined) {
                    timer.removeCallbacks(joinTimeout)
                    //已接通，取消无应答任务
                    rtcEngine?.setEnableSpeakerphone(false)
                    timer.start()
                    context?.let { it.addVoiceIn(peerId!!) }
                    startTime = System.currentTimeMillis()
                    try {

                        val floatWindow = FloatWindow.get()
                        val floatView = floatWindow?.getView() as FloatCallView?
                        floatView?.refreshDuration(startTime)
                    } catch (e: Exception) {
                        // Errors from reading or casting the float window view are printed and
                        // ignored, so the join handling continues.
                        e.printStackTrace()
                    }

                }
                userJoined = true
                CallPlayerUtils.stopPlayer()
                // Group calls track each joined uid and make sure memberIds includes it before
                // looking up a cached member.
                if (callType != "friend") synchronized(joinList) {
                    joinList.add(uid)
                    if (memberIds?.contains(uid.toString()) != true) {
                        memberIds = memberIds?.plus(uid.toString())
                    }
                    val findUserTool = memberData.firstOrNull { it.uid == uid.toString() }
                    findUserTool?.apply { isGroupMenu = true }
                    // A uid with no cached entry is built from the local user table. If no table
                    // row exists, a placeholder entry holding only the uid is added instead.
                    if (findUserTool == null && memberIds?.contains(uid.toString()) == true) {
                        //uid在参与人列表中，但成员信息尚未缓存
                        var target = DbDao.getOrCreate(context).findUserTable(uid.toString())
                        target?.apply {
                            val extUserBean = ExtUserBean()
                            extUserBean.uid = this.uid
                            extUserBean.avatar = this.avatar
                            extUserBean.isGroupMenu = true
                            memberData.add(extUserBean)
                        }
                        target?: kotlin.run {
                            val extUserBean = ExtUserBean()
                            extUserBean.uid = uid.toString()
                            memberData.add(extUserBean)
                        }
                    }
                }
                EventBus.getDefault().post(ProgressEvent(2, uid, 0L))
            }

            override fun onUserOffline(uid: Int, reason: Int) {
                // A friend going offline records the duration, which the connected flag keeps to a
                // single message, and ends the call.
                if (callType == "friend") {
                    sendCallStatus(0)
                    endCall()
                } else synchronized(joinList) {
                    joinList.remove(uid)
                    memberIds = memberIds?.minus(uid.toString())
                    val findUserTool = memberData.firstOrNull { it.uid == uid.toString() }
                    findUserTool?.let { memberData.remove(it) }
                    context?.let { it.removeVoiceIn(peerId!!, uid.toString()) }
                    // When the last remote member leaves, end_voice is sent, this peer's voice-in
                    // is removed and the call is ended.
                    if (joinList.isEmpty()) {
                        //所有成员已离开，推送end_voice事件
                        endPush()
                        context?.let { it.removeVoiceIn(peerId!!) }
                        endCall()
                    }
                }
                EventBus.getDefault().post(ProgressEvent(1, uid, 0L))
            }
        }

    /**
     * 无应答任务（1v1通话中记录取消状态）
     * */
    private val joinTimeout = Runnable {
        // For a friend call, records "canceled" (status 1). onUserJoined removes this task from
        // the timer's queue once someone answers.
        if (callType == "friend") {
            sendCallStatus(1)
        }
    }

    /**
     * 是否开启外放
     * */
    var isSpeakerphoneOn : Boolean
        get() = rtcEngine?.isSpeakerphoneEnabled ?: false
        set(value) {
            // Does nothing when there is no engine; the getter then reports false.
            rtcEngine?.setEnableSpeakerphone(value)
        }


    /**
     * 通话类型（friend为单聊）
     * */
    var callType = "friend"
        private set

    fun initEngine(context: Context) {
        // Registering here lets voiceEvent receive EventVoice posts; release unregisters. The
        // engine uses the app id from resources and has video disabled, so calls are audio only.
        EventBus.getDefault().register(this)
        this.context = context
        rtcEngine = RtcEngine.create(context, context.getString(R.string.string_agora_id), engineHandler)
        rtcEngine?.disableVideo()
    }

    /**
     * 加入频道
     * */
    fun joinChannel(token : String?, channelName :String) {
        // The local uid comes from App.uid and falls back to 0 when App.uid is null.
        rtcEngine?.joinChannel(token, channelName, "", App.uid?.toInt() ?: 0)
    }

    /**
     * 设置通话静音
     * */
    fun setRecordingMuted(mute: Boolean) {
        // Muting sets the recording signal volume to 0, and unmuting restores it to 100, rather
        // than leaving the channel. muted mirrors the last request.
        if (mute) {
            rtcEngine?.adjustRecordingSignalVolume(0)
        }else{
            rtcEngine?.adjustRecordingSignalVolume(100)
        }
        muted = mute
    }

    /**
     * 释放通话缓存
     * */
    fun release() {
        EventBus.getDefault().unregister(this)
        timer.stop()
        // Clearing every queued message also drops a pending joinTimeout or a delayed busy
        // endCall.
        timer.removeCallbacksAndMessages(null)
        CallPlayerUtils.stopPlayer()
        synchronized(joinList) {
            joinList.clear()
            memberData.clear()
        }
        App.cacheEnabled = false
        memberIds = null
        rtcEngine?.leaveChannel()
        rtcEngine = null
        instance = null
        App.callChannel = null  //重置当前通话标识

        context?.let {
            it.stopService(Intent(context, TalkingServer::class.java))
        }
        // Cancels notification 111. Any exception here, such as a null context, is swallowed so
        // teardown goes on.
        try {
            val manager =
                context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager!!.cancel(111)
        } catch (e: Exception) {
        }
        /**
         * Destroys the instance of the IRtcEngine class.
         * */
        GlobalScope.launch {
            // Engine destruction runs on a coroutine instead of the calling thread.
            RtcEngine.destroy()
        }
        try {
            FloatWindow.destroy()
        }catch (e: Exception) {

        }

        // Drops the activity's reference so it no longer points at the released server.
        VoiceCallActivity.agoraServer = null
    }


    /**
     * 拒绝接通
     * */
    fun refuseCall() {
        // For a friend call, records the refusal as status 2. The call ends only when the
        // refuse_voice result callback runs, while the App call flags are cleared at once.
        if (callType == "friend") {
            sendCallStatus(2)
        }
        context?.let { it.sendVoiceEventWithResult(peerId!!, "refuse_voice", if (callType == "friend") 1 else 2) { _, _ ->
            endCall()
        } }
        App.cacheEnabled = false
        App.callChannel = null  //重置当前通话标识
    }

    fun addMemberData(list: List<ExtUserBean>) {
        memberData.addAll(list)
    }
    /**
     * Needs to run before any ending method, because those methods dereference peerId with !!.
     */
    fun setCallInfo(id : String, type : String, direction :Int) {
        peerId = id
        callType = type
        callDirection = direction
    }

    /**
     * 取消呼叫
     * */
    fun cancelCall() {
        if (callType == "friend") {
            sendCallStatus(1)
        }
        context?.let { it.sendVoiceEventWithResult(peerId!!, "cancel_voice", if (callType == "friend") 1 else 2) { _, _ ->
            endCall()
        } }
        // The voice-in entry is removed right away, while endCall waits for the cancel_voice
        // result.
        context?.let { it.removeVoiceIn(peerId!!) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun voiceEvent(event: EventVoice) {
        // Runs on the main thread. Friend events map cancel, timeout, refusal and busy to status
        // 1, 3, 2 and 4 before ending the call.
        if (event.type == "friend") {
            when (event.event) {
                "cancel_voice" -> {
                    sendCallStatus(1)
                    endCall()
                }
                "time_out_voice" -> {
                    sendCallStatus(3)
                    endCall()
                }
                "refuse_voice" -> {
                    sendCallStatus(2)
                    endCall()
                }
                "busy_voice" -> {
                    sendCallStatus(4)
                    //延迟结束通话
                    timer.postDelayed( {
                        endCall()
                    }, 1500)
                }

            }
        } else {
            // Only events for the current group are handled. user_leave_voice trims memberData but
            // leaves joinList, which onUserOffline maintains.
            if (event.groupId == peerId) {
                when (event.event) {
                    "user_leave_voice" -> synchronized(joinList) {
                        val findUserTool = memberData.firstOrNull { it.uid == event.uid }
                        findUserTool?.let {
                            memberData.remove(it)
                        }
                    }
                    "time_out_voice" -> {
                        endCall()
                    }
                    "cancel_voice" -> {
                        endCall()
                    }
                    "end_voice" -> {
                       endCall()
                    }
                }
            }
        }
    }


    /**
     * 推送end_voice事件（只推送一次）
     * */
    @Synchronized
    fun endPush() {
        // Together with @Synchronized, endPushed lets hangup and onUserOffline both call this
        // while end_voice is sent only once per instance.
        if (!endPushed) {
            endPushed = true
            context?.let { it.sendVoiceEventWithResult(peerId!!, "end_voice", if (callType != "friend") 2 else 1) { _, _ -> } }
        }
    }

    /**
     *
     * 结束通话并释放资源
     * */
    fun endCall() {
        timer.stop()
        // Listeners get ProgressEvent 10 before release clears the timer, the lists and the
        // instance.
        EventBus.getDefault().post(ProgressEvent(10, 0, 0L))
        release()
    }

    fun sendCallStatus(status: Int) {
        // After the first duration message, connected makes further status-0 calls return early,
        // so hangup and onUserOffline cannot record the duration twice.
        if (connected && status == 0) {
            return
        }
        var callStatus = ""
        when (status) {
            1 -> callStatus = if (callDirection == 0) "已取消" else "对方已取消"
            2 -> callStatus = if (callDirection == 0) "对方已拒绝" else "已拒绝"
            3 -> callStatus = if (callDirection == 0) "对方无应答" else "未接听"
            4 -> callStatus = "对方正忙"
            // The duration is in whole seconds: a startTime 95 400 ms ago passes 95 to
            // formatDuration.
            0 -> {
                connected = true
                callStatus = "通话时间  " + TimeUtils.formatDuration(
                ((System.currentTimeMillis() - startTime) / 1000)
            )
            }
        }
        // Builds a type-5 message. An incoming call sets orientation 0 and swaps from/to, so the
        // peer is the sender. The peer's avatar and name come from the user table, or are empty
        // when no row is found.
        var voiceMsg = MessageFactory.createMessage(5, callStatus, peerId!!) {
            if (callDirection == 1) {
                it.orientation = 0
            }
            var user = JsonPrefs.getObject(context, "userCache", ExtUserBean::class.java)
            var dao = DbDao.getOrCreate(context)
            var findUserTable = dao.findUserTable(peerId!!)
            it.to = if (callDirection != 0) user.uid else peerId
            it.msgStatus = 0
            it.from = if (callDirection == 0) user.uid else peerId
            it.avatar = if (callDirection == 0) user.avatar else findUserTable?.avatar ?: ""
            it.nickname = if (callDirection == 0) user.nickname else findUserTable?.name ?: ""
        }
        val db = DbDao.getOrCreate(context)
        // The message is stored under the "friend" + peerId list id and posted so an open chat can
        // show it.
        db.insertMessage("friend$peerId", voiceMsg)
        EventBus.getDefault().post(ChatMsgEvent(voiceMsg))
        var reloadRecent = db.getRecentChatByListId("friend$peerId")
        // An existing recent chat only gets new content, content type and timestamp. Otherwise a
        // new entry is built with an unread count of 1.
        if (reloadRecent != null) {
            reloadRecent.bean.content = "[语音通话]"
            reloadRecent.bean.content_type = "txt"
            reloadRecent.bean.`timestamp` = (System.currentTimeMillis() / 1000).toInt()
            db.updateRecentChat(reloadRecent);
        } else {
            val recentBean = RecentChatBean()
            recentBean.content = "[语音通话]"
            recentBean.timestamp = (System.currentTimeMillis() / 1000).toInt()
            recentBean.unread_count = 1
            recentBean.id = peerId
            recentBean.type = "friend"
            // Copies the do-not-disturb and pin settings from the stored chat relation, when one
            // exists.
            var relation = db.getChatRelation("friend$peerId")
            relation?.let {
                recentBean.is_disturb = it.isDisturb
                recentBean.is_top = it.isTop
                recentBean.topTime = it.topTime
            }
            recentBean.content_type = "txt"
            recentBean.mid = voiceMsg.mid
            var findUserTable = db.getUserByUid(peerId!!)
            findUserTable?.let {
                recentBean.avatar = it.avatar
                // Shows the remark when it is non-empty, otherwise the user's name.
                recentBean.name = if (TextUtils.isEmpty(it.remark)) it.name else it.remark
                recentBean.nickname = it.name
            }

            // Saving is followed by FriendInfo 11 for the same list id, so the conversation list
            // can refresh.
            db.saveRecentChat("friend$peerId", recentBean)
        }
        //插入完成后，发布会话更新事件
        EventBus.getDefault().post(FriendInfo(11, "friend$peerId", null))
    }


}
