/*
 * Callback that reports a tab position, and through softStatus a shown flag with a height.
 */
package com.ixnelin.moment.impl

interface LiveTableListener {
    fun currentTab(position: Int)
    fun softStatus(isShow: Boolean, height: Int)
}
