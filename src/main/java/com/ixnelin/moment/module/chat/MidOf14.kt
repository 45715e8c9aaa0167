/*
 * Function value that returns a message's mid as its CharSequence key.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

internal val MidOf14: (MsgBean) -> CharSequence = { it.mid }
