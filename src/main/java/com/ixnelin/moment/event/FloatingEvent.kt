/*
 * Pairs a TVUser with a string id and a type, all three required.
 */
package com.ixnelin.moment.event

import com.ixnelin.moment.entity.live.TVUser

class FloatingEvent(val user: TVUser, val id: String, val type: String) {
}
