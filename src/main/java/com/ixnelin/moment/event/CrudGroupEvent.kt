package com.ixnelin.moment.event

/**
 * Every field has a default: event is 0, list is null and type is "group".
 */
class CrudGroupEvent(
    val event: Int = 0,
    val list: String? = null,
    val type: String = "group"
)
