/*
 * Bundles a list of MsgBean with the strings to and type, and nothing checks them.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

class SyncMsgForwardEvent(public val msg: List<MsgBean>, public val to: String, public val type: String)
