/*
 * Module-internal class holding private top and bottom values, both starting at zero.
 */
package com.ixnelin.moment.widget.recordWave

internal class RecordBean {
    private var top = 0.0
    private var bottom = 0.0

    private fun update() {
    }
}
