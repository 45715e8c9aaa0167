/*
 * Holds an upload's key together with its file path as an immutable pair.
 */
package com.ixnelin.moment.entity

data class UpFileInfo(

    val key: String,
    val path: String

)
