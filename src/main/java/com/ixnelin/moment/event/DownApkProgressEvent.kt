/*
 * Only type is required; progress defaults to 0f, and result and md5 to null.
 */
package com.ixnelin.moment.event

class DownApkProgressEvent(
    val type: Int, val progress: Float = 0f,
    val result: String? = null, val md5: String? = null
)
