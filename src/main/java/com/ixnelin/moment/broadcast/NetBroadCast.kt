package com.ixnelin.moment.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.event.TickEvent
import org.greenrobot.eventbus.EventBus

/**
 * Registered by MainActivity for connectivity changes; each change is posted as a TickEvent, and
 * the subscribers read the network state themselves.
 */
class NetBroadCast : BroadcastReceiver() {
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            EventBus.getDefault().post(TickEvent())
        }
    }
}
