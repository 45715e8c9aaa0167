/*
 * Wraps Android version checks, mainly for building notifications that need a channel on API 26
 * and above.
 */
package com.ixnelin.moment.extension

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * On O and later, creates a channel with sound disabled before building. Below O, channelId, name
 * and importance go unused and the deprecated builder is used. The caller's lambda configures the
 * builder before build().
 */
@SuppressLint("NewApi")
inline fun Context.createNotification(
    channelId: String,
    importance: Int,
    name: String,
    crossinline notificationBuilder: Notification.Builder.() -> Unit
): Notification {
    runIfAboveO {
        val channel = NotificationChannel(channelId, name, importance).apply {
            setSound(null, null)
        }
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }
    @Suppress("DEPRECATION")
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Notification.Builder(this, channelId)
    } else {
        Notification.Builder(this)
    }
    return builder.apply {
        notificationBuilder()
    }.build()
}
fun isAtLeastM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isAtLeastN() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N


inline fun runIfAboveM(block: () -> Unit) {
    if (isAtLeastM()) {
        block()
    }
}

/**
 * Unlike runIfAboveM this is not inline, so block is passed as a real function object.
 */
fun runIfAboveO(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        block()
    }
}
