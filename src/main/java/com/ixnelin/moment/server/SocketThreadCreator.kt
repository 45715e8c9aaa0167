package com.ixnelin.moment.server

/**
 * 创建 SocketThread 实例
 */
val SocketThreadCreator: () -> SocketThread = { SocketThread() }
