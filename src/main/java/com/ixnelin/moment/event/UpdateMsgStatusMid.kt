/*
 * Carries originMid, status and uid as required values. mid and remark default to null when left
 * out.
 */
package com.ixnelin.moment.event

class UpdateMsgStatusMid(public val mid: String? = null, public val originMid: String, public val status: Int, public val uid: String, public val remark: String? = null)
