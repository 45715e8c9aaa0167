/*
 * Wraps one SocketEventBean as its sole read-only property, with no defaults.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.socket.SocketEventBean

class EventDeleteRoomMsg constructor(val bean: SocketEventBean)
