package com.ixnelin.moment.module

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import g.h.h.i_2
import g.p.q_2

val counter = q_2(0)

val badgeCount = q_2(0)

val enabled = q_2(false)

fun Context.createNotification(
    channelId: String,
    importance: NotificationImportance,
    notificationBuilder: i_2.e_2.() -> Unit
): Notification {
    // Channels exist only from API 26, so older versions skip this block and rely on the builder
    // alone.
    runIfOreo {
        val imp = when (importance) {
            NotificationImportance.HIGH -> NotificationManager.IMPORTANCE_HIGH
            NotificationImportance.NORMAL -> NotificationManager.IMPORTANCE_DEFAULT
            NotificationImportance.LOW -> NotificationManager.IMPORTANCE_LOW
        }
        // Once a channel id exists, creating it again keeps its first importance, so changing
        // importance later has no effect for the same channel id.
        val notificationChannel = NotificationChannel(channelId, "示例频道", imp)
        // Passing null sound makes the channel silent.
        notificationChannel.setSound(null, null)
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(notificationChannel)
    }

    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        i_2.e_2(this, channelId)
    } else
        i_2.e_2(this, channelId)
    notificationBuilder.invoke(
        builder
    )
    return builder.c()
}

/**
 * Runs the action only on API 26 and above.
 */
fun runIfOreo(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        action()

}
