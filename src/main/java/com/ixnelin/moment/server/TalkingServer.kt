/*
 * Runs a service that does no work of its own and cannot be bound. On creation, inside
 * runIfAboveO, it builds an ongoing notification on its own channel and moves itself into the
 * foreground with it.
 */
package com.ixnelin.moment.server

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ixnelin.moment.extension.createNotification
import com.ixnelin.moment.extension.runIfAboveO

class TalkingServer : Service() {

    override fun onCreate() {
        super.onCreate()

        // 创建 Notification
        runIfAboveO {
            val notification = createNotification(
                "com.ixnelin.moment.talkingVoice",
                0,
                "\u8bed\u97f3\u901a\u8bdd\u4e2d"
            ) {
                setContentTitle("\u8bed\u97f3\u901a\u8bdd\u4e2d")
                setContentText("\u8bed\u97f3\u901a\u8bdd\u4e2d")
                setSmallIcon(android.R.drawable.sym_def_app_icon)
                setOngoing(true)
            }
            // Android rejects a notification id of zero for startForeground, and the notification
            // stays shown while the service is in the foreground.
            startForeground(0xffffff, notification)
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
    }
}
