/*
 * Upload callbacks: complete gets a nullable key and an index, fail gets a nullable message,
 * progress gets a double.
 */
package com.ixnelin.moment.impl

interface QiUploadListener {
    fun complete(key: String?, index: Int)
    fun fail(msg: String?)
    fun progress(progress: Double)
}
