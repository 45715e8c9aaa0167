/*
 * Wraps a single SocketEventBean that cannot be reassigned after construction.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.socket.SocketEventBean

class ReadReceiptEvent constructor(val bean: SocketEventBean)
