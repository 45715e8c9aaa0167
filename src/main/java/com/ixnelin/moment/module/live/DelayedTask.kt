package com.ixnelin.moment.module.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Waits 200 ms, then runs f on the main thread.
internal suspend inline fun delayedTask(scope: CoroutineScope, crossinline f: () -> Unit) {
    delay(200)
    // Returns once f is queued; it does not wait for f to run.
    scope.launch(Dispatchers.Main) { f() }
}
