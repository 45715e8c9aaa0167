/*
 * Carries an integer type, plus uid and offTime, which both default to zero.
 */
package com.ixnelin.moment.event

class AgoraEvent constructor(val type: Int, val uid: Int = 0, val offTime: Long = 0)
