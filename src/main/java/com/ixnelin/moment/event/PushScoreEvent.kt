/*
 * Holds one non-null String named socket and nothing else.
 */
package com.ixnelin.moment.event

class PushScoreEvent constructor(val socket: String)
