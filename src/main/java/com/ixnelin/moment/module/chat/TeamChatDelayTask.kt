package com.ixnelin.moment.module.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cancelling the scope during the delay or before dispatch skips the action.
 */
internal suspend fun CoroutineScope.delayTask(ms: Long, action: () -> Unit) {
    delay(ms)
    // Run the action on the main thread once the delay has passed
    launch(Dispatchers.Main) { action() }
}
