package app.photo

import com.ixnelin.moment.entity.PhotoData

/** The result of [PhotoPicker]: the same photos, each with its compressPath set. */
interface PhotoPickCallback {
    fun onStart()

    fun onSuccess(data: MutableList<out PhotoData>?)

    fun onError(e: Throwable?)
}
