/*
 * Re-syncs stored recent-chat rows with their messages. Rows with no messages are deleted. For
 * rows with a summary bean, the type, content, time, unread count and voice flag are updated from
 * the first returned message. One clearMsg SocketEvent is posted after all rows are done.
 */
package com.ixnelin.moment.db

import android.text.TextUtils

import app.event.SocketEvent

import org.greenrobot.eventbus.EventBus

suspend fun refreshRecentChats(recentTables: MutableList<RecentChatListTable>, dbDao: DbDao) {
    for (table in recentTables) {
        val messages = dbDao.queryMessages(table.listId, 0)
        // A null or empty result removes the chat from the recent list.
        if (messages.isNullOrEmpty()) {
            dbDao.deleteRecentChat(table.listId)
            continue
        }
        // Rows with a null bean are kept and left untouched.
        if (table.bean != null) {
            // The summary is rewritten only when type or content differs and the newest
            // message is not a notice.
            if ((messages[0].content_type != table.bean.content_type
                    || messages[0].content != table.bean.content)
                    && messages[0].content_type != "notice") {
                table.bean.content_type = messages[0].content_type
                table.bean.content = messages[0].content
                table.bean.timestamp = messages[0].timestamp
                // The unread count is capped at the number of loaded messages: 30 unread with 20
                // messages becomes 20, while 5 stays 5.
                val unread = table.bean.unread_count > messages.size
                table.bean.unread_count = if (unread) messages.size else table.bean.unread_count
                if (table.bean.type == "group") {
                    if (messages[0].from_name == messages[0].nickname) {
                        if (!TextUtils.isEmpty(messages[0].from_name_remark)) {
                            messages[0].from_name_remark
                        } else {
                            messages[0].from_name
                        }
                    } else {
                        messages[0].nickname
                    }
                }
                // Marked as unread audio only when the first message is a voice message that has
                // not been played.
                table.bean.isReadAudio = messages[0].content_type == "voice" && !messages[0].isVoicePlay
                dbDao.updateRecentChat(table)
            } else if (table.bean.unread_count != messages.size) {
                val unread = table.bean.unread_count > messages.size
                table.bean.unread_count = if (unread) messages.size else table.bean.unread_count
                dbDao.updateRecentChat(table)
            }
        }
    }
    EventBus.getDefault().post(SocketEvent("clearMsg", null))
}
