/*
 * Factory lambda that creates a new, empty MsgBean list on each call.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

internal val TeamChatMessages: () -> ArrayList<MsgBean> = { arrayListOf() }
