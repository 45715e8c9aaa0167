/*
 * Builds a notification through a caller-supplied NotificationCompat.Builder lambda. On API 26 and
 * later it first registers a silent channel with the requested importance, and the builder is
 * bound to that same channel id. runIfOreo is the version gate it uses.
 */
package com.ixnelin.moment.module

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData

val counter = MutableLiveData(0)

val badgeCount = MutableLiveData(0)

val enabled = MutableLiveData(false)

fun Context.createNotification(
    channelId: String,
    importance: NotificationImportance,
    notificationBuilder: NotificationCompat.Builder.() -> Unit
): Notification {
    // The channel is registered on every call, before the builder is created, so the notification
    // always posts into a channel that exists.
    runIfOreo {
        val imp = when (importance) {
            NotificationImportance.HIGH -> NotificationManager.IMPORTANCE_HIGH
            NotificationImportance.NORMAL -> NotificationManager.IMPORTANCE_DEFAULT
            NotificationImportance.LOW -> NotificationManager.IMPORTANCE_LOW
        }
        val notificationChannel = NotificationChannel(channelId, "示例频道", imp)
        // Passing null for both sound and audio attributes makes the channel silent.
        notificationChannel.setSound(null, null)
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(notificationChannel)
    }

    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationCompat.Builder(this, channelId)
    } else
        NotificationCompat.Builder(this, channelId)
    notificationBuilder.invoke(
        builder
    )
    return builder.build()
}

/**
 * Runs action only on API 26 (Oreo) or later; on older versions it does nothing.
 */
fun runIfOreo(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        action()

}
