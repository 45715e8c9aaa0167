/*
 * Callback that delivers a volume reading as an integer, with no range enforced.
 */
package com.ixnelin.moment.impl

interface RecordVoiceListener {
    fun volume(value: Int)
}
