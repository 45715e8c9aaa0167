/*
 * Keeps one process-wide WebSocket to the room channel server, subscribes to the rooms that
 * callers join and turns incoming frames into EventBus events. startConnection sets shouldRun and
 * then either pings the open socket or calls tryConnect. tryConnect starts a token request, and
 * the request's callback either calls connect or schedules another attempt. All timers are posted
 * on the HeartbeatHandler, and any received frame cancels the pending check, retry and reconnect
 * tasks. listRoom holds the rooms wanted across reconnects, while joinedRoom holds only those
 * subscribed on the current socket.
 */
package com.ixnelin.moment.server

import android.os.Message
import app.common.ui.AppConfig
import app.event.ForbiddenUserEvent
import app.event.RoomEvent
import app.event.RoomInfoEvent
import app.net.ResultCallback
import app.net.UrlConfig
import app.util2.DebugLogger
import app.util2.RepeatingTimer
import com.ixnelin.moment.entity.RoomBean
import com.ixnelin.moment.entity.RoomDeleteMsgEvent
import com.ixnelin.moment.entity.SockeetRoomDelMsg
import com.ixnelin.moment.entity.WsData
import com.ixnelin.moment.entity.socket.SocketData
import com.ixnelin.moment.net.OkClientHelper
import com.alibaba.fastjson.JSON
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus

class RoomServer {
    private var webSocket: okhttp3.WebSocket? = null
    private var shouldRun = false
    private val pingMessage: String = "{\"event\":\"woker:ping\"}"
    /**
     * Insertion-ordered rooms requested through joinRoom; they survive reconnects and are
     * resubscribed on each connection_established frame.
     */
    private val listRoom by lazy { LinkedHashSet<String>() }
    /**
     * Rooms already subscribed on the current socket; it prevents duplicate subscribe frames and
     * is cleared whenever the socket is replaced, fails or closes.
     */
    private val joinedRoom by lazy { HashSet<String>() }
    private val retryTask = RetryTask()
    private val reconnectTask = ReconnectTask()
    private val heartbeatCheck = HeartbeatCheck()
    private val heartbeat = HeartbeatHandler()
    /**
     * True while a token request is in flight; both request callbacks reset it so the next
     * tryConnect can ask again.
     */
    private val connecting = AtomicBoolean(false)


    companion object {
        // Kotlin's default lazy is synchronized, so get() hands every caller the same instance.
        private val holder = lazy { RoomServer() }
        @JvmStatic
        fun get(): RoomServer = holder.value
    }

    /**
     * Posted 8 seconds after each successful ping. If no frame arrives before then, onRoomMessage
     * has not removed it, so it falls through to ping().
     */
    inner class HeartbeatCheck :Runnable{
        override fun run() {
            DebugLogger.log("Room-ws","\u68c0\u6d4b\u5fc3\u8df3\u5305\u662f\u5426\u54cd\u5e94")
            ping()
        }
    }

    /**
     * Posted by ping() 3 seconds ahead; it reconnects only while shouldRun is still true.
     */
    inner class RetryTask : Runnable {
        override fun run() {
            if (shouldRun) tryConnect()
        }

    }

    inner class ReconnectTask : Runnable {
        override fun run() {
            // 仅在需要继续维系连接时才重连
            if (shouldRun) {
                tryConnect()
            }
        }
    }

    /**
     * Removing the id from both sets keeps the next connection_established from resubscribing it;
     * the unsubscribe frame goes out only if a socket exists, and a null id does nothing.
     */
    @Synchronized
    fun leaveRoom(roomId: String?) {
        roomId?.also { id ->
            joinedRoom.remove(id)
            webSocket?.send(unsubscribeMessage("room-$id"))
            listRoom.remove(id)
        }
    }

    inner class HeartbeatHandler() :
        RepeatingTimer(10000) {
        /**
         * On each timer tick a ping is sent; send returns false when there is no socket or it will
         * not accept the frame, and then ping() stops the timer and arms the retry.
         */
        override fun handleMessage(msg: Message) {
            if (webSocket?.send(pingMessage) != true) {  //发送失败
                ping()
            } else {
                postDelayed(heartbeatCheck,8000)
            }
        }

    }

    /**
     * Every frame, even "{}", counts as a sign of life: it cancels the pending check, retry and
     * reconnect tasks and restarts the timer if it was stopped.
     */
    fun onRoomMessage(s: String) {
        try{
             heartbeat.removeCallbacks(heartbeatCheck)
            heartbeat.removeCallbacks(reconnectTask)
            heartbeat.removeCallbacks(retryTask)
            if (!heartbeat.isRunning()) {
                heartbeat.start()
            }
        }catch (e: Exception){

        }

        if ("{}" == s) return
        try {
            val data = JSON.parseObject(s, SocketData::class.java)
            // Events not listed here are ignored, and parse errors are only printed.
            when (data.event) {
                "woker:connection_established" -> {

                    // Uses the same lock as joinRoom and leaveRoom. For example, with listRoom {a,
                    // b} and joinedRoom {b}, only room-a is subscribed and only RoomEvent(a) is
                    // posted.
                    synchronized(this) {
                        listRoom.forEach {
                            if (joinedRoom.contains(it)) return@forEach
                            joinedRoom.add(it)
                            webSocket?.send(subscribeMessage("room-$it"))
                            EventBus.getDefault().post(RoomEvent(it))
                        }
                    }
                }

                "roomMsg" -> {
                    val bean = JSON.parseObject(data.data, RoomBean::class.java)
                    // With no room_id the id is taken from the channel, so "room-42" gives "42".
                    if (bean.room_id.isNullOrEmpty()){
                        bean.room_id = data.channel.replace("room-","")
                    }
                    EventBus.getDefault().post(RoomInfoEvent(bean))
                }

                "delRoomMsg" -> {
                    val msg = JSON.parseObject(data.data, SockeetRoomDelMsg::class.java)
                    EventBus.getDefault().post(RoomDeleteMsgEvent(msg))
                }

                "banUser" -> {
                    val bean = JSON.parseObject(data.data, RoomBean::class.java)
                    EventBus.getDefault()
                        .post(ForbiddenUserEvent(bean.ban_uid, bean.room_id, bean.type))
                }

                "room" -> {
                    val bean = JSON.parseObject(data.data, RoomBean::class.java)
                    if (bean.room_id.isNullOrEmpty()){
                        bean.room_id = data.channel.replace("room-","")
                    }
                    if(bean.content_type.isNullOrEmpty()){
                        bean.content_type = "system"  //房间公告后台一直没有传给的类型
                    }
                    EventBus.getDefault().post(RoomInfoEvent(bean))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Synchronized
    fun scheduleReconnect(){

        // The reconnect runs 2 seconds later on the heartbeat handler's thread.
        heartbeat.postDelayed(reconnectTask,2000)
    }

    @Synchronized
    fun joinRoom(roomId: String?) {
        if (roomId == null) return
        // The room is recorded even when offline so that connection_established subscribes it
        // later; a frame is sent now only when a socket exists and the room is not yet joined.
        listRoom.add(roomId)
        if (joinedRoom.contains(roomId)) return
        webSocket?.also {
            joinedRoom.add(roomId)
            it.send(subscribeMessage("room-$roomId"))
        }
    }

    fun ping() {
        // Stops the repeating timer, sends one ping and gives the server 3 seconds; any reply
        // cancels retryTask and restarts the timer.
        heartbeat.stop()
        webSocket?.send(pingMessage)
        heartbeat.postDelayed(retryTask, 3000)
    }

    fun connect(token: String) {
        try{
            heartbeat.removeCallbacks(heartbeatCheck)
            heartbeat.removeCallbacks(reconnectTask)
            heartbeat.removeCallbacks(retryTask)
        }catch (e: Exception){

        }
        // The old socket is closed before a new one is created, and its listener callbacks are
        // then skipped by the identity checks below.
        webSocket?.let {
            it.close(1000,"")
            it.cancel()
            webSocket = null
        }
        // The new socket has no subscriptions yet, and the old one's callbacks are ignored below.
        joinedRoom.clear()
        webSocket = OkClientHelper.client.newWebSocket(
            Request.Builder()
                .url(UrlConfig.wsImUrl + "?t=$token&os=android")
                .addHeader("version", "1.7.9")
                .addHeader("origin", "wss://ws-android.example")
                .build(), object : WebSocketListener() {
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    // Failures from a socket that has already been replaced are ignored.
                    if (webSocket !== this@RoomServer.webSocket) return

                    joinedRoom.clear()
                    DebugLogger.log("Room-ws", "onFailure  ${t.message}")
                    heartbeat.stop()
                    if (shouldRun) {  //还持有需要获取数据的界面，继续连接
                        scheduleReconnect()
                    }

                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    if (webSocket !== this@RoomServer.webSocket) return
                    joinedRoom.clear()
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    heartbeat.start()
                }

                // Each text frame goes through onRoomMessage before it is logged.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    onRoomMessage(text)
                    DebugLogger.log("Room-ws", text)
                }
            })
        webSocket?.request()
    }

    /**
     * Builds the frame by string interpolation, so "room-42" yields channel "room-42".
     */
    fun subscribeMessage(room: String): String {
        return "{\"event\": \"woker:subscribe\",\"data\": {\"channel\": \"$room\"}}"
    }

    fun unsubscribeMessage(room: String): String {
        return "{\"event\": \"woker:unsubscribe\",\"data\": {\"channel\": \"$room\"}}"
    }

    fun requestToken() {
        OkClientHelper.request(
            AppConfig.currentContext,
            "ws_token",
            WsData::class.java,
            object : ResultCallback {
                // onSuccess only schedules another attempt in 2 seconds; connect is reached only
                // from onFailure when its WsData carries code 200.
                override fun onSuccess(data: Any?) {
                    connecting.set(false)
                    scheduleReconnect()
                }

                override fun onFailure(data: Any?) {
                    connecting.set(false)
                    // A null result has no code, so it also leads to scheduleReconnect.
                    val wsData = data as WsData?
                    if (wsData?.code == 200) {
                        val token = wsData.data.t
                        connect(token)
                    } else {
                        scheduleReconnect()
                    }
                }
            }

        )
    }

    fun tryConnect() {
        // getAndSet lets only the caller that flips the flag from false to true send the request.
        if (!connecting.getAndSet(true)) {
            requestToken()
        }
    }
    fun stopConnection() {
        try {
            // shouldRun is cleared first so that tasks which still fire do not reconnect; the
            // handler is emptied only when a socket exists.
            shouldRun = false
            webSocket?.also {
                heartbeat.stop()
                heartbeat.removeCallbacksAndMessages(null)
                it.close(1000, "Intercept")
                it.cancel()
                webSocket = null
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 如果“已无房间订阅”和“已无需要数据的界面”，则彻底关闭连接并清理资源
     */
    fun closeIfUnused() {
        // Nothing happens while any room is still wanted or after the connection was already
        // stopped.
        if (listRoom.isNotEmpty()) return
        if (!shouldRun) return
        shouldRun = false
        try {
            heartbeat.stop()
            webSocket?.also {
                it.close(1000,"Intercept")
                webSocket = null
            }
        } catch (e: Exception) {
        }
        // Empties every posted task and message so that no check, retry or reconnect fires after
        // shutdown.
        try {
            heartbeat.removeCallbacksAndMessages(null)
            heartbeat.stop()
            webSocket?.also {
                it.close(1000,"")
                it.cancel()
                webSocket = null
            }
        } catch (e: Exception) {
        }

    }

    fun startConnection(withoutBlankRoom: Boolean = false) {
        // 当 withoutBlankRoom 开启且房间集合为空时，不允许外部启动连接
        if (withoutBlankRoom && listRoom.isEmpty()) return
        // 允许在“无房间但需要数据”的场景下拉起连接
        shouldRun = true
        // An existing socket is checked with a ping; without one, a token request starts.
        if (webSocket != null) ping() else tryConnect()
    }

}
