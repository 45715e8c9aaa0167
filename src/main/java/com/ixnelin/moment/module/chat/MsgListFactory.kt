/*
 * Lambda that creates a fresh, empty list of messages on each call.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

val MsgListFactory = { ArrayList<MsgBean>() }
