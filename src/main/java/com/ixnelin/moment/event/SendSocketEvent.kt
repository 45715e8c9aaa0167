/*
 * Data class holding one string, so two events are equal when their strings match.
 */
package com.ixnelin.moment.event

data class SendSocketEvent(public val msg: String)
