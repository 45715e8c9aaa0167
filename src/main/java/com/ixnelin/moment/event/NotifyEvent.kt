/*
 * String type and nullable SocketEventBean, and isIntercept defaults to false.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.socket.SocketEventBean

class NotifyEvent constructor(
    val type: String,
    val content: SocketEventBean?,
    val isIntercept: Boolean = false
)
