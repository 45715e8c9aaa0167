/*
 * Data class wrapping one MsgBean, so its equality follows the equals of MsgBean.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

data class ForWordEvent constructor(val bean: MsgBean)
