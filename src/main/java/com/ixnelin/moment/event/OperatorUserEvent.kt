/*
 * Only uid is required. type is fixed at construction and defaults to 1, from defaults to
 * "friend", and the other mutable fields default to null.
 */
package com.ixnelin.moment.event

class OperatorUserEvent(
    val type: Int = 1,
    val uid: String,
    var remark: String? = null,
    var from: String? = "friend",
    var content: String? = null,
    var content_type: String? = null,
    var mid: String? = null
)
