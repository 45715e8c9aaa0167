/*
 * Runs two separate chat-history cleanups for the logged-in user, each gated by a per-uid
 * preference so it does not repeat too often. autoCleanMonthChat compares a stored compact-date
 * tag with the current one and, when they differ, clears expired chats and socket events on a
 * plain thread. clearExpiredChat uses a user-chosen duration in seconds and the last clear time,
 * clears on the activity's lifecycle scope, repairs unread counts and posts a clearMsg SocketEvent
 * so listeners can refresh.
 */
package com.ixnelin.moment.extension

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import app.event.SocketEvent
import app.moment.login.checkLogin
import app.util2.PrefsUtils
import app.util2.TimeUtils
import app.util2.writeLogAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object ChatHistoryOperator {

    fun autoCleanMonthChat(mContext: AppCompatActivity) {
        // The key carries App.uid so each account keeps its own tag, and the empty default means
        // the first call for an account always proceeds.
        val lastClearTag = PrefsUtils.getString2(
            mContext.applicationContext,
            "auto_clean_month" + App.uid,
            ""
        )
        val currentDateEdition = TimeUtils.formatCompactDate(System.currentTimeMillis())
        if (lastClearTag != currentDateEdition) {
            // The login check comes after the date comparison, so a logged-out call writes no tag
            // and the cleanup is tried again later.
            if (!checkLogin(mContext)) {
                return
            }
            writeLogAsync("MainAct auto clear more than a month chat ", System.currentTimeMillis())
            // The tag is saved only after clearExpiredChats returns. If it throws, neither the tag nor
            // clearSocketEvents runs, and the next call retries.
            Thread(Runnable {
                // 清理超过一个月的聊天内容
                DbDao.getOrCreate(mContext.applicationContext).clearExpiredChats()
                // 标记一下，避免重复清理
                PrefsUtils.putString(
                    mContext.applicationContext,
                    "auto_clean_month" + App.uid,
                    TimeUtils.formatCompactDate(System.currentTimeMillis())
                )
                DbDao.getOrCreate(mContext.applicationContext).clearSocketEvents()
            }).start()
        }
    }

    fun clearExpiredChat(mContext: AppCompatActivity) {
        // A duration of 0, the default, turns this cleanup off entirely.
        if (PrefsUtils.getLong2(mContext, "clearChatDuration", 0) > 0) {
            val lastClear = PrefsUtils.getLong2(mContext, "clearChatTag" + App.uid, 0)
            val duration = PrefsUtils.getLong2(mContext, "clearChatDuration", 0)
            // The duration is stored in seconds and lastClear in milliseconds. For example,
            // lastClear 1_000_000 and duration 3600 give 4_600_000, so clearing starts once the
            // clock passes that. A missing lastClear of 0 makes the first check clear at once.
            val value = lastClear + duration * 1000
            val current = System.currentTimeMillis()
            if (value < current) {

                // 清理 duration 之前的聊天
                if (!checkLogin(mContext)) {
                    return
                }
                writeLogAsync("MainAct :  clean chat history ", System.currentTimeMillis())

                // The job belongs to the activity's lifecycle scope and runs its blocking database
                // calls on the IO dispatcher.
                mContext.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        DbDao.getOrCreate(mContext.applicationContext).clearChatByDuration(
                            PrefsUtils.getLong2(mContext.applicationContext, "clearChatDuration", 0), 0
                        )
                    } catch (e: Exception) {
                    }
                    // The exception above is swallowed, so this timestamp is written even when the
                    // clear failed, and the next attempt waits a full duration.
                    PrefsUtils.putLong2(
                        mContext.applicationContext,
                        "clearChatTag" + App.uid,
                        System.currentTimeMillis()
                    )
                    try {
                        DbDao.getOrCreate(mContext).fixUnreadCounts()
                    } catch (e: Exception) {
                    }
                    // This is posted after both steps, whatever their outcome.
                    EventBus.getDefault().post(SocketEvent("clearMsg", null))
                }

            }
        }
    }


}
