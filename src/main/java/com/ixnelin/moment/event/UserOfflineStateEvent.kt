/*
 * Pairs a uid with an integer state, and no range for state is enforced here.
 */
package com.ixnelin.moment.event

class UserOfflineStateEvent(val uid: String, val state: Int)
