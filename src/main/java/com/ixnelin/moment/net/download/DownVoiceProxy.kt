/*
 * Downloads voice files on background threads into the app's "audio" directory, one new thread per
 * accepted key. A single shared instance keeps a list of keys in flight, so the same key is not
 * fetched twice at once. A second list records keys that got a 404 and were retried through
 * ChatHelper.restoreCdnHosts. download checks and registers a key under a lock, then DownloadTask
 * fetches it with OkHttp, writes the body to a file and removes the in-flight mark when it
 * finishes or catches an error.
 */
package com.ixnelin.moment.net.download

import app.common.ui.AppConfig
import app.util2.utils
import app.util2.writeLog
import app.util.ChatHelper
import com.ixnelin.moment.net.OkClientHelper
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

class DownVoiceProxy {

    /**
     * Keys currently downloading. The check and the add both happen inside synchronized(array), so
     * two callers cannot start the same key.
     */
    private val array by lazy {
        ArrayList<String>()
    }
    /**
     * Keys whose 404 has already triggered one retry with the restored host.
     */
    private val areaReverseArray by lazy {
        java.util.Collections.synchronizedList(ArrayList<String>())
    }

    companion object {
        private val downProxy by lazy {
            DownVoiceProxy()
        }

        /**
         * Returns the one lazily created instance, so all callers share both lists.
         */
        fun getInstance(): DownVoiceProxy {
            return downProxy
        }
    }

    fun download(key: String?) {
        if (key == null) return
        synchronized(array) {
            if (!array.contains(key)) {
                array.add(key)
                Thread(DownloadTask(key)).start()
            }
        }
    }

    /**
     * Declared inner so it can reach the outer instance's lists and its download method.
     */
    inner class DownloadTask(private val bean: String) : Runnable {
        override fun run() {
            bean.also { key ->
                val request = Request.Builder()
                    .url(ChatHelper.replaceCdnHosts(key)!!)
                    .addHeader(
                        "referer",
                        "https://media.example"
                    )
                    .build()
                val newCall =
                    OkClientHelper.client.newCall(request)
                try {
                    val response = newCall.execute()
                    if (response.code() == 200) {
                        val fileDir =
                            utils.getFileDir(AppConfig.appContext, "audio")
                        if (!fileDir!!.exists()) {
                            fileDir.mkdirs()
                        }
                        val file = File(fileDir, utils.getFileName(key))
                        val out =
                            FileOutputStream(file, false)
                        try {
                            out.use { it.write(response.body()!!.bytes()) }
                        } catch (e: Exception) {
                            // A failed write deletes the partial file, then rethrows to the outer
                            // catch, which logs the error and clears both marks.
                            file.delete()
                            throw e
                        }
                        if (areaReverseArray.contains(key)) {
                            areaReverseArray.remove(key)
                        }
                    } else {
                        // The retry runs under the new key from restoreCdnHosts, so the original
                        // key stays marked. A second 404 for that original key clears the mark
                        // instead of retrying again.
                        if (404 == response.code()) {
                            // Not found: retry once with the other address, remembering the attempt
                            if (!areaReverseArray.contains(key)) {
                                areaReverseArray.add(key)
                                download(
                                    ChatHelper.restoreCdnHosts(
                                        key
                                    )
                                )
                            } else {
                                if (areaReverseArray.contains(key)) {
                                    areaReverseArray.remove(key)
                                }
                            }
                        } else {
                            if (areaReverseArray.contains(key)) {
                                areaReverseArray.remove(key)
                            }
                        }
                    }
                    response.close()
                    // Only after this removal will download accept the same key again.
                    synchronized(array) { array.remove(key) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    writeLog(
                        "DownVoiceProxy : " + e + " : " + e.message,
                        System.currentTimeMillis()
                    )
                    synchronized(array) { array.remove(key) }
                    if (areaReverseArray.contains(key)) {
                        areaReverseArray.remove(key)
                    }
                }
            }
        }
    }
}
