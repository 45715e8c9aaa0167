package com.ixnelin.moment.module.live

/**
 * What ChatFrag asks of the screen that hosts it: go back to the last page before chat
 * (onRefresh) and show the chat tab's unread count (onProgress).
 */
interface LiveOperatorListener {
    fun onRefresh()
    fun onProgress(progress: Int)
}
