package app.util2

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Copies what a content Uri (gallery, file picker, share intent) points at into the app's cache
 * folder, so that the chat senders and uploaders can work with a plain file path.
 */
object UriFileUtils {

    /** A picked file: its cached path, size in bytes, mime type and the remark json sent with it. */
    class FileBean(val path: String, val size: Long, val type: String, val json: String)

    /**
     * Copies [uri] into `.cache/file` under its display name and returns the path. Throws when
     * the Uri is null or cannot be read; callers catch.
     */
    @JvmStatic
    fun saveUriToCache(context: Context, uri: Uri?): String {
        requireNotNull(uri) { "uri is null" }
        if (uri.scheme == null || uri.scheme == "file") return uri.path!!
        val dir = File(context.getExternalFilesDir(""), ".cache/file").apply { if (!exists()) mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}_${displayName(context, uri)}")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        return target.absolutePath
    }

    /**
     * Caches the picked file and describes it: images carry their size json, videos the cover
     * frame suffix, other files their name/size/type json. Null when the Uri cannot be read.
     */
    @JvmStatic
    fun createFileBean(context: Context, uri: Uri?): FileBean? {
        return try {
            val path = saveUriToCache(context, uri)
            val type = uri?.let { context.contentResolver.getType(it) } ?: ""
            val json = when {
                type.contains("image") -> Utils.getImageSizeJson(path)
                type.contains("video") -> "?vframe/jpg/offset/0"
                else -> Utils.getFileInfoJson(path)
            }
            FileBean(path, File(path).length(), type, json)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    }
}
