/*
 * Function value that maps a message to its mid field.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.entity.msg.MsgBean

val MidExtractor: (MsgBean) -> CharSequence = { item: MsgBean -> item.mid }
