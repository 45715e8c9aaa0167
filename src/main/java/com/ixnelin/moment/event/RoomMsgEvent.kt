/*
 * Event payload wrapping one MsgBean. The class holds no other data.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class RoomMsgEvent(public val msg: MsgBean)
