/*
 * Function value returning a message's mid, the same lookup as MidExtractor.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

val MsgMidExtractor: (MsgBean) -> CharSequence = { msg: MsgBean -> msg.mid }
