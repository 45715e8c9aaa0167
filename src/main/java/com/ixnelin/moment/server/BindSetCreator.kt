package com.ixnelin.moment.server

/**
 * bindList 的初始值：一个空集合
 */
internal val BindSetCreator: () -> HashSet<String> = { HashSet() }
