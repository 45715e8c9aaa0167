/*
 * Same mapping as MidOf14, written with a named lambda parameter: returns msg.mid.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

internal val MidOf15: (MsgBean) -> CharSequence = { msg -> msg.mid }
