/*
 * Callback interface that reports the selected tab as an integer position.
 */
package com.ixnelin.moment.impl

interface HomeTabChangeListener {
    fun currentTab(position: Int)
}
