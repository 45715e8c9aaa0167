/*
 * Event payload wrapping one MsgBean, set through a single constructor with no defaults.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class SendTextEvent (public val msg: MsgBean)
