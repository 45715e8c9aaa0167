/*
 * Formats counts, copies files, saves media into the public Downloads folder and rewrites HTML
 * images. downloadPic gets the image from Glide as a file and copies it. downloadVideo reuses a
 * file already in the app's downFile directory, or first downloads it through OkClientHelper, then
 * copies it. Each successful copy ends with a media-scanner broadcast so the gallery sees the
 * file, and a status string is passed to the caller's callback. downList, locked by synchronizing
 * on itself, stops a second download of the same video URL while one is in flight.
 */
package com.ixnelin.moment.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.ixnelin.moment.net.OkClientHelper
import i.f.a.decor.MediaCallback
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import org.jsoup.Jsoup

// 正在下载的地址，避免重复下载
private val downList: ArrayList<String> by lazy {
    ArrayList<String>()
}


/**
 * Returns "0" for null, empty or non-integer input, and values under 1000 unchanged. Values from
 * 1000 to 9999 are divided by 1000, rounded half-up to one decimal and given "k", so "1250"
 * becomes "1.3k" and "2000" becomes "2.0k". Larger values use 10000 and "w", so "123456" becomes
 * "12.3w".
 */
fun formatCount(count: String?): String {
    var s = count ?: ""
    try {
        if (count != null && !count.isEmpty()) {
            val digit = Integer.parseInt(s) //此处要求输入字符串，内容都为数字，
            if (digit >= 1000) {
                if (digit < 10000) {
                    val digit2 = digit / 1000.0
                    s = BigDecimal(digit2).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString() + "k"
                } else if (digit >= 10000) {
                    val digit2 = digit / 10000.0
                    s = BigDecimal(digit2).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toDouble().toString() + "w"
                } else {
                    s = "0"
                }
            }
        } else {
            s = "0"
        }
    } catch (ex: Exception) {
        s = "0"
    }
    return s
}


@Throws(IOException::class)
fun copyFile(src: File, dst: File) {
    // Copies in 1 KB chunks and overwrites dst. The use blocks close both streams even when a read
    // or write throws.
    val input: InputStream = FileInputStream(src)
    input.use {
        val output: OutputStream = FileOutputStream(dst)
        output.use {
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream, so the loop stops on any count that is not
            // positive.
            while (input.read(buf).also { len = it } > 0) {
                output.write(buf, 0, len)
                output.flush()
            }
        }
    }
}

/**
 * The file name is the last path segment without the query. For example, "/a/b.webp?s=1" gives
 * "b.webp", which then becomes "b.webp.jpg".
 */
fun downloadPic(mContext: Activity, url: String?, notifyUp: ((String) -> Unit)) {
    if (url == null) {
        notifyUp("下载失败")
        return
    }
    var fileName = if (url.contains("?")) {
        val temp = url.substring(0, url.indexOf("?"))
        temp.substring(temp.lastIndexOf("/") + 1)
    } else {
        url.substring(url.lastIndexOf("/") + 1)
    }
    // This is a contains check, not a suffix check, so a name like "a.jpg.bak" keeps its name.
    if (!fileName.contains(".jpg") && !fileName.contains(".png") && !fileName.contains(".gif")) {
        fileName = fileName + ".jpg"
    }
    Thread(Runnable {
        try {
            // submit().get() blocks until Glide has the file, which is why this runs on its own
            // thread.
            val sourceFile = Glide.with(mContext.applicationContext).applyDefaultRequestOptions(RequestOptions()).asFile().load(url).submit().get()
            val downPath = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            val dest = File(downPath, fileName)
            copyFile(sourceFile, dest)
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            val uri = Uri.fromFile(File(downPath, fileName))
            intent.data = uri
            mContext.sendBroadcast(intent)
            // The result is posted to the UI thread only while the activity is not finishing, so a
            // closing screen gets no callback.
            if (!mContext.isFinishing) {
                mContext.runOnUiThread { notifyUp("已保存至下载列表") }
            }
        } catch (e: Exception) {
            if (!mContext.isFinishing) {
                mContext.runOnUiThread { notifyUp("保存失败") }
            }
        }
    }).start()
}

/**
 * A URL that is already in downList returns at once without calling successManager.
 */
fun downloadVideo(context: Context, url: String, successManager: ((String) -> Unit)) {
    synchronized(downList) {
        if (downList.contains(url)) {
            return
        }
        downList.add(url)
    }
    val file = File(context.getExternalFilesDir("downFile"), utils.getFileName(url))
    if (file.exists()) {
        // In this branch the callback is invoked on the new worker thread, not the main thread.
        Thread(Runnable {
            runCatching {
                val downPath = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                val dest = File(downPath, utils.getFileName(url))
                copyFile(File(context.getExternalFilesDir("downFile"), utils.getFileName(url)), dest)
                val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                val uri = Uri.fromFile(dest)
                intent.data = uri
                context.sendBroadcast(intent)
            }.onSuccess {
                successManager("下载成功")
            }.onFailure {
                it.printStackTrace()
                successManager("下载失败")
            }
            // The URL is released only after the callback has run, on success or failure.
            synchronized(downList) { downList.remove(url) }
        }).start()
    } else {
        OkClientHelper.downloadFile(url, object : MediaCallback {
            override fun onFailure() {
                synchronized(downList) { downList.remove(url) }
                successManager("下载失败")
            }

            override fun onProgress(progress: Float, speed: String) {}
            override fun onFinished() {
                val downPath = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                val dest = File(downPath, utils.getFileName(url))
                copyFile(File(context.getExternalFilesDir("downFile"), utils.getFileName(url)), dest)
                val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                val uri = Uri.fromFile(dest)
                intent.data = uri
                context.sendBroadcast(intent)
                successManager("下载成功")
                synchronized(downList) { downList.remove(url) }
            }
        })
    }
}


/**
 * Drops the whole inline style only when it sets width or height, then forces width 100% and
 * height auto so images fit their container. Returns the full document Jsoup builds around the
 * fragment.
 */
fun adaptImageHtml(html: String): String {
    val doc = Jsoup.parse(html)
    val ele = doc.select("img")
    for (it in ele) {
        val style = it.attr("style")
        if (style.contains("width:") || style.contains("height:")) {
            it.removeAttr("style")
        }
        it.attr("width", "100%")
        it.attr("height", "auto")
    }
    return doc.toString()
}
