/*
 * Callback that takes a width and height and writes both onto the wrapped PhotoData.
 */
package com.ixnelin.moment.module.live

import com.ixnelin.moment.entity.PhotoData

internal class PhotoSizeSetterTwo(private val photo: PhotoData) : (Int, Int) -> Unit {
    fun setSize(w: Int, h: Int) {
        photo.width = w
        photo.height = h
    }
    override fun invoke(p1: Int, p2: Int) {
        setSize(p1, p2)
    }
}
