/*
 * Pairs a group id string with a name string. Both are read-only and non-null.
 */
package com.ixnelin.moment.event

class UpdateGroupInfoEvent(public val gid: String, public val name: String)
