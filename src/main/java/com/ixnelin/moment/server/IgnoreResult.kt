package com.ixnelin.moment.server

/**
 * 忽略结果
 */
internal val IgnoreResult: (Int, String) -> Unit = { _, _ -> }
