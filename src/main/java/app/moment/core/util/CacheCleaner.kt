package app.moment.core.util

import android.content.Context
import java.io.File

/**
 * Empties the app's caches for "clear cache" in the user page: the internal and external cache
 * folders and the `.cache` folder (cached images, files and logs); chats and settings stay.
 */
class CacheCleaner {
    fun clear(context: Context) {
        listOfNotNull(context.cacheDir, context.externalCacheDir, context.getExternalFilesDir(".cache"))
            .forEach { dir -> dir.listFiles()?.forEach(File::deleteRecursively) }
    }
}
