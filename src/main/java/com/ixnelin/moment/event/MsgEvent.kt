/*
 * Wraps a MsgBean together with an integer type that defaults to zero.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class MsgEvent constructor(
    val data: MsgBean,
    val type: Int = 0
)
