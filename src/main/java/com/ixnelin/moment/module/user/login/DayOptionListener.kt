/*
 * Forwards the day picked in the sync-days dialog as a SyncDayEvent with the option's day and
 * content, both null when no option is given, then finishes the login activity.
 */
package com.ixnelin.moment.module.user.login

import app.event.SyncDayEvent
import app.ui.dialog.SyncDayOptionListener
import com.ixnelin.moment.entity.SyncPermissionData
import org.greenrobot.eventbus.EventBus

class DayOptionListener(private val activity: LoginActivity) :
    SyncDayOptionListener {
    override fun onDayOptionSelected(option: SyncPermissionData.SyanDayOption?) {
        EventBus.getDefault().post(SyncDayEvent(option?.day, option?.content))
        LoginActivity.closeActivity(activity)
    }
}
