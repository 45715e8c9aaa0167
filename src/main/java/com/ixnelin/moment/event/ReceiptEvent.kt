/*
 * Holds one string, in a field named array, as an event payload.
 */
package com.ixnelin.moment.event

class ReceiptEvent(public val array: String)
