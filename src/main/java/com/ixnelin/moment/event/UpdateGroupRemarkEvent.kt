/*
 * Pairs a non-null group id with a remark that may be null.
 */
package com.ixnelin.moment.event

class UpdateGroupRemarkEvent(public val gid: String, public val remark: String?)
