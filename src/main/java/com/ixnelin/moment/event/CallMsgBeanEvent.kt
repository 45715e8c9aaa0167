/*
 * Carries a single MsgBean as its only property, with nothing else.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class CallMsgBeanEvent constructor(val msg: MsgBean)
