/*
 * Smooth scroller that stops with the target item aligned to the list's top rather than the
 * nearest edge.
 */
package com.ixnelin.moment.utils

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context?) :
    LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
