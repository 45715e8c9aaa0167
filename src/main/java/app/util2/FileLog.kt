@file:JvmName("FileLog")

package app.util2

/**
 * The Kotlin forms of [FileLogKt]: `writeLogAsync(content, time)` and `writeLog(content, time)`.
 */
fun writeLogAsync(content: String?, currentTime: Long) = FileLogKt.writeLogAsync(content, currentTime)

fun writeLog(content: String?, currentTime: Long) = FileLogKt.writeLog(currentTime, content)
