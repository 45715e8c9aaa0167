/*
 * type and mid are required, and content is optional with a default of null.
 */
package com.ixnelin.moment.event

class CollectionDeleteEvent(val type: Int, val mid: String, val content: String? = null)
