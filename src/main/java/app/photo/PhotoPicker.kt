/*
 * Compresses a list of photos for sending, through a chain of load, ignoreBy, setTargetDir and
 * setCallback followed by start. start calls onStart on the calling thread and then compresses on
 * a new thread. Each result is written into the same PhotoData objects as compressPath, and
 * onSuccess or onError is posted to the main thread. An exception stops the loop; photos already
 * handled keep their new path.
 */
package app.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.ixnelin.moment.entity.PhotoData
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Compresses the picked photos before they are sent: pictures above the ignoreBy size (KB) are
 * scaled to at most 1280px on the long side and saved as JPEG in the target folder, and their
 * compressPath points there; videos, GIFs and small pictures keep their own path. The callback
 * runs on the main thread.
 */
class PhotoPicker private constructor(private val context: Context) {
    private val photos = mutableListOf<PhotoData>()
    private var ignoreKb = 100
    private var targetDir: String? = null
    private var callback: PhotoPickCallback? = null

    companion object {
        @JvmStatic
        fun with(context: Context) = PhotoPicker(context)
    }

    /**
     * Appends, so calling load twice keeps both lists.
     */
    fun load(list: List<PhotoData>) = apply { photos.addAll(list) }

    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    fun setTargetDir(dir: String?) = apply { targetDir = dir }

    fun setCallback(callback: PhotoPickCallback) = apply { this.callback = callback }

    fun start() {
        val main = Handler(Looper.getMainLooper())
        callback?.onStart()
        thread {
            try {
                // Without a target folder the app cache folder is used; the folder is created if
                // missing.
                val dir = File(targetDir ?: context.cacheDir.absolutePath).apply { mkdirs() }
                for (photo in photos) photo.compressPath = compress(photo, dir)
                main.post { callback?.onSuccess(photos) }
            } catch (e: Throwable) {
                main.post { callback?.onError(e) }
            }
        }
    }

    private fun compress(photo: PhotoData, dir: File): String {
        val type = photo.type ?: ""
        val source = File(photo.path)
        // Only pictures that are not GIFs and are over the limit are compressed. With the default
        // 100, a file of 102400 bytes or less keeps its path.
        if (!type.startsWith("image") || type.contains("gif") || source.length() <= ignoreKb * 1024L) return photo.path
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        var sample = 1
        // Finds the largest power-of-two sample that still leaves the long side at 1280 or more.
        // For 4000 px, 4000/2 = 2000 keeps 2, and 4000/4 = 1000 stops there, so the picture
        // decodes at about 2000 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
        // A file that cannot be decoded keeps its own path.
        val decoded = BitmapFactory.decodeFile(photo.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return photo.path
        // For 2000 px the scale is 0.64, giving 1280 px; a scale of 1 or more leaves the bitmap
        // unscaled.
        val scale = 1280f / maxOf(decoded.width, decoded.height)
        val bitmap = if (scale >= 1f) decoded else Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).toInt().coerceAtLeast(1),
            (decoded.height * scale).toInt().coerceAtLeast(1),
            true
        ).also { if (it !== decoded) decoded.recycle() }
        // A random name keeps earlier outputs in the same folder from being overwritten.
        val target = File(dir, "${UUID.randomUUID()}.jpg")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return target.absolutePath
    }
}
