/*
 * A data class, so equals, hashCode and toString cover all four fields; groupId is mutable.
 */
package com.ixnelin.moment.event

data class EventVoice(val event: String, val type: String, val uid: String, var groupId: String? = null)
