/*
 * Suspends the caller for the given milliseconds, then runs the callback in a new main-thread
 * coroutine of the receiver scope.
 */
package com.ixnelin.moment.module.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/// 延迟执行任务并切换到主线程
suspend fun CoroutineScope.delayTask(delayMillis: Long, callback: () -> Unit) {
    delay(delayMillis)
    launch(Dispatchers.Main) { callback() }
}
