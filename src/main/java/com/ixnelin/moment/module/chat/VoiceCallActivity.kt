package com.ixnelin.moment.module.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.event.ProgressEvent
import app.util2.CallPlayerUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.server.AgoraServer
import com.ixnelin.moment.server.TalkingServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The voice call screen, one-to-one (type "friend", id = the friend's uid) or in a group (type
 * "group", id = gid). Without callStatus it calls out: it joins the call's channel and sends the
 * invite; with callStatus 1 it rings for an invite (extras token, idList, time) and joins on
 * accept. AgoraServer holds the engine and the call state while the call lasts, also when this
 * screen is closed into the floating window.
 */
class VoiceCallActivity : BaseAct() {
    private var peerId: String? = null
    private var type = "friend"
    private var incoming = false
    private var channel: String? = null

    override fun getLayoutId(): Int = R.layout.activity_voice_call

    override fun initData() {
        EventBus.getDefault().register(this)
        val server = agoraServer
        if (server != null) {
            // Back from the floating window: the call goes on.
            peerId = server.peerId
            type = server.callType
            incoming = server.callDirection == 1
            channel = App.callChannel
            showState(if (server.userJoined) "通话中" else if (incoming) "邀请你语音通话" else "正在等待对方接听")
            showName()
            return
        }
        peerId = intent.getStringExtra("id")
        type = intent.getStringExtra("type") ?: "friend"
        incoming = intent.getIntExtra("callStatus", 0) == 1
        val id = peerId
        if (id == null) {
            finish()
            return
        }
        // The channel of a call is named after its caller (friend) or its group.
        channel = if (type == "friend") "friend-" + (if (incoming) id else App.uid) else "group-$id"
        App.callChannel = channel
        App.cacheEnabled = true
        agoraServer = AgoraServer.get2().apply {
            initEngine(applicationContext)
            setCallInfo(id, type, if (incoming) 1 else 0)
            intent.getStringExtra("idList")?.let { list ->
                memberIds = list.replace("[", "").replace("]", "").split(",").filter { it.isNotEmpty() }
            }
        }
        startService(Intent(this, TalkingServer::class.java))
        CallPlayerUtils.playCallVoice(this)
        if (incoming) {
            showState("邀请你语音通话")
        } else {
            agoraServer?.joinChannel(null, channel!!)
            sendVoiceCallInvite(id, "", type, if (type == "friend") "[$id]" else null)
            showState("正在等待对方接听")
        }
        showName()
    }

    /** The name the app holds for the friend (remark, else nickname) or the group; the id when it holds none. */
    private fun showName() {
        val id = peerId ?: return
        val dao = DbDao.getOrCreate(this)
        findViewById<TextView>(R.id.tvName)!!.text = (if (type == "friend") dao.getUserDisplayName(id) else dao.getGroupDetails(id)?.groupname)
            ?: dao.getRecentChatByListId(type + id)?.bean?.name ?: id
    }

    override fun initListener() {
        findViewById<View>(R.id.tvAccept)!!.setOnClickListener {
            agoraServer?.joinChannel(intent.getStringExtra("token"), channel ?: return@setOnClickListener)
            incoming = false
            showState("连接中")
        }
        findViewById<View>(R.id.tvHangup)!!.setOnClickListener {
            val server = agoraServer
            when {
                server == null -> finish()
                server.userJoined -> server.hangup()
                server.callDirection == 1 -> server.refuseCall()
                else -> server.cancelCall()
            }
            finish()
        }
        findViewById<View>(R.id.tvMute)!!.setOnClickListener {
            agoraServer?.let { server ->
                server.setRecordingMuted(!server.muted)
                findViewById<View>(R.id.tvMute)!!.isSelected = server.muted
            }
        }
        findViewById<View>(R.id.tvSpeaker)!!.setOnClickListener {
            agoraServer?.let { server ->
                server.isSpeakerphoneOn = !server.isSpeakerphoneOn
                findViewById<View>(R.id.tvSpeaker)!!.isSelected = server.isSpeakerphoneOn
            }
        }
        findViewById<View>(R.id.ivMinimize)!!.setOnClickListener {
            // The call goes on in the floating window.
            showVoiceCallFloat(applicationContext, channel, agoraServer?.startTime ?: 0L)
            finish()
        }
    }

    private fun showState(text: String) {
        findViewById<TextView>(R.id.tvStatus)!!.text = text
        findViewById<View>(R.id.tvAccept)!!.visibility = if (incoming) View.VISIBLE else View.GONE
    }

    /** index 2: a member joined, 4: the call time (seconds), 10: the call ended. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(event: ProgressEvent) {
        when (event.index) {
            2 -> showState("通话中")
            4 -> findViewById<TextView>(R.id.tvStatus)!!.text =
                String.format("%02d:%02d", event.time / 60, event.time % 60)
            10 -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /** The engine holder of the call in progress; null when there is no call. */
        @JvmField
        var agoraServer: AgoraServer? = null
    }
}
