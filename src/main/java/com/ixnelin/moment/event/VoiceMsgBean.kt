/*
 * Wraps one MsgBean in a read-only field named data.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class VoiceMsgBean(val data: MsgBean)
