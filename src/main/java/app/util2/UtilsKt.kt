/*
 * Static helpers in the companion of Utils, covering image files, file size and type text, screen
 * and system bar sizes, version comparison, input checks and launching the camera or gallery. Most
 * helpers work alone. The links between them are these: getFileInfoJson uses formatFileSize and
 * getFileType, getNavigationBarHeight asks hasNavigationBar, which reads getMainKeysProperty, and
 * takePhoto checks isSdCardMounted. Several helpers return small JSON strings built by hand.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.core.content.FileProvider
import java.io.File
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.ceil

class Utils {
    companion object {
        /**
         * Strings of up to four characters come back as they are. Longer ones are divided by 10000
         * and shown with one decimal and a "w", so "12345" gives "1.2w" and "99999" rounds to
         * "10.0w". Text that is not an Int, such as "abc12" or a number over Int range, makes
         * toInt throw, and the input comes back unchanged. format uses the default locale, so the
         * decimal separator can be a comma.
         */
        fun abbreviateCount(count: String): String {
            return try {
                if (count.length > 4) {
                    val num = count.toInt()
                    val b = (num / 10000f).let { "%.1f".format(it) }
                    "${b}w"
                } else {
                    count
                }
            } catch (e: Exception) {
                count
            }
        }

        /**
         * Only builds a unique path under the app's external files dir: the folder is created but
         * the png file is not, so the caller writes to it, for example through takePhoto.
         */
        @JvmStatic
        fun createImageFile(context: Context): File {
            val path = File(context.getExternalFilesDir(""), ".cache/image")
            if (!path.exists()) path.mkdirs()
            return File(path, "${UUID.randomUUID()}.png")
        }

        fun getImageSizeJson(path: String): String {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile reads only the header and returns no bitmap
            // while filling outWidth and outHeight. For an unreadable file both are -1, giving
            // {"imgParams":{"width":-1,"height":-1}}.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            return "{\"imgParams\":{\"width\":${options.outWidth},\"height\":${options.outHeight}}}"
        }

        /**
         * Does the same bounds-only decode as getImageSizeJson, and the callback gets width and
         * height, -1 for an undecodable file, before the JSON string is returned.
         */
        fun readImageSize(path: String, function: (Int, Int) -> Unit): String {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            function.invoke(options.outWidth, options.outHeight)

            return "{\"imgParams\":{\"width\":${options.outWidth},\"height\":${options.outHeight}}}"
        }

        /**
         * Multiplies the value by the display density, so 16 at density 3.0 gives 48.0.
         */
        @JvmStatic
        fun dpToPx(context: Context, px: Float): Float {
            return px * context.resources.displayMetrics.density
        }

        fun getFileDir(context: Context, file: String?): File {
            // Falls back to a subfolder of the internal filesDir when external storage gives no
            // folder, and in that case a null name makes the File constructor throw.
            return context.getExternalFilesDir(file) ?: File(context.filesDir, file)
        }

        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        /**
         * Under 1024 bytes it returns the raw count with "B". Otherwise it returns kilobytes
         * rounded up with "k", or megabytes rounded up with "m" once the size is over 1024 KB. For
         * example, 1500 gives "2k", exactly 1048576 gives "1024k" and 1048577 gives "2m". There is
         * no unit above megabytes, so 5 GB gives "5120m".
         */
        fun formatFileSize(file: Long): String {
            if (file < 1024L) {
                return "${file}B"
            }
            val sizeKB = file / 1024.0
            if (sizeKB > 1024.0) {
                val sizeMB = sizeKB / 1024.0
                return "${ceil(sizeMB).toInt()}m"
            }
            return "${ceil(sizeKB).toInt()}k"
        }

        fun getMainKeysProperty(): String? {
            var virtualKey: String? = null
            try {
                // SystemProperties is a hidden framework class reached by reflection, and any
                // failure, including a blocked hidden API or a null result hitting the String
                // cast, leaves the return null.
                val c: Class<*> = Class.forName("android.os.SystemProperties")
                val method: Method = c.getDeclaredMethod("get", String::class.java)
                method.setAccessible(true)
                virtualKey = method.invoke(null, "qemu.hw.mainkeys") as String
            } catch (ignored: Throwable) { }
            return virtualKey
        }

        /**
         * Returns 0 unless hasNavigationBar says yes and the framework defines
         * navigation_bar_height, and the value is in pixels.
         */
        fun getNavigationBarHeight(context: Context): Int {
            var height = 0
            if (hasNavigationBar(context)) {
                val resources = context.resources
                val resourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    height = resources.getDimensionPixelSize(resourceId)
                }
            }
            return height
        }

        fun getFileInfoJson(path: String): String {
            // A 1500-byte "/x/a.pdf" gives {"fileName":"a.pdf","fileSize":"2k","fileType":"pdf"},
            // and a missing file has length 0, so its size reads "0B".
            val file = File(path)
            return "{\"fileName\":\"${file.name}\",\"fileSize\":\"${formatFileSize(file.length())}\",\"fileType\":\"${getFileType(path)}\"}"
        }

        fun getStatusBarHeight(context: Context): Int {
            // The height comes in pixels from the framework dimen, and it is 0 when that resource
            // is not found.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        fun getFileName(path: String?): String {
            // lastIndexOf returns -1 when there is no slash, so "a.txt" comes back whole, and a
            // null path throws at !! and is caught, giving "".
            return try {
                path!!.substring(path.lastIndexOf("/") + 1)
            } catch (e: Exception) {
                ""
            }
        }

        fun getFileType(path: String): String {
            // The suffix test is case-sensitive, so "A.PDF" falls through to "undefined".
            return if (path.endsWith(".docx") || path.endsWith(".doc"))
                "word"
            else if (path.endsWith(".xlsx") || path.endsWith(".xls"))
                "excel"
            else if (path.endsWith(".pptx") || path.endsWith(".ppt"))
                "ppt"
            else if (path.endsWith(".pdf"))
                "pdf"
            else if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".gzip"))
                "zip"
            else if (path.endsWith(".txt") || path.endsWith(".config"))
                "txt"
            else
                "undefined"
        }

        fun getAppVersionName(activity: Context): String {
            val manager: PackageManager = activity.packageManager
            // A null versionName and an unknown package both give an empty string.
            return try {
                val info: PackageInfo = manager.getPackageInfo(activity.packageName, 0)

                info.versionName ?: ""  //当前版本的版本号
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.9.0". A
         * part counts by its leading digits, a missing or digitless part as 0.
         */
        @JvmStatic
        fun compareVersions(a: String, b: String): Int {
            // Only the whole string is trimmed, so "1.2 " equals "1.2". The result is the first
            // nonzero Long.compareTo: compareVersions("1.10", "1.9") is positive, and "1.2"
            // against "1.2.0" is 0 because the missing third part counts as 0.
            val pa = a.trim().split(".")
            val pb = b.trim().split(".")
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val c = versionPart(pa, i).compareTo(versionPart(pb, i))
                if (c != 0) return c
            }
            return 0
        }

        private fun versionPart(parts: List<String>, i: Int): Long {
            val digits = parts.getOrNull(i)?.takeWhile { it in '0'..'9' } ?: return 0
            if (digits.isEmpty()) return 0
            // A digit run too long for Long, such as twenty nines, ranks as Long.MAX_VALUE, so two
            // such parts compare equal.
            return digits.toLongOrNull() ?: Long.MAX_VALUE
        }

        @JvmStatic
        fun getScreenHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }

        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * Starts from the framework bool config_showNavigationBar, which qemu.hw.mainkeys can
         * override: "1" means no bar, "0" means a bar, and any other value or null keeps the
         * framework answer. Without that resource the answer is simply whether the device lacks a
         * permanent menu key.
         */
        fun hasNavigationBar(context: Context): Boolean {
            val res = context.resources
            val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
            return if (resourceId != 0) {
                var hasNav = res.getBoolean(resourceId)
                // 检查厂商的overlay设置
                val sNavBarOverride: String? = getMainKeysProperty()
                if ("1" == sNavBarOverride) {
                    hasNav = false
                } else if ("0" == sNavBarOverride) {
                    hasNav = true
                }
                hasNav
            } else { // 判断是否有虚拟按键
                !ViewConfiguration.get(context).hasPermanentMenuKey()
            }
        }

        fun isSdCardMounted(): Boolean {
            // Only a writable mount counts, and MEDIA_MOUNTED_READ_ONLY gives false.
            return Environment.getExternalStorageState() ==
                    Environment.MEDIA_MOUNTED
        }

        /**
         * Returns true when the input fails the check. Ends are trimmed first. With length 0, only
         * empty text fails. With length 6, " abc " fails and "abcdef" passes.
         */
        fun isInputValid(tv: EditText, length: Int): Boolean {
            var flag = false
            if (length == 0) {
                if (TextUtils.isEmpty(tv.text.toString().trim())) {
                    flag = true
                }
            } else if (TextUtils.isEmpty(tv.text.toString().trim())
                || tv.text.toString().trim().length < length) {
                flag = true
            }
            return flag
        }

        /** The same test as [isInputValid]: true when the trimmed text is empty or too short. */
        fun isInputEmpty(tv: EditText, length: Int): Boolean = isInputValid(tv, length)

        /** The `.cache/image` folder that [createImageFile] writes into. */
        fun getImageCacheFile(context: Context): File =
            File(context.getExternalFilesDir(""), ".cache/image").apply { if (!exists()) mkdirs() }

        fun isNetworkAvailable(act: Context): Boolean {
            // It asks only whether an active network exists and is available, not whether it
            // reaches the internet, and an exception from the lookup, such as one for a missing
            // network-state permission, gives false.
            try {
                val manager: ConnectivityManager = act.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info: NetworkInfo? = manager.activeNetworkInfo
                if (info != null && info.isAvailable) {
                    return true
                }
            } catch (e: Exception) {
                return false
            }
            return false
        }

        /**
         * Elements are joined by their toString with no quotes or spaces, so listOf("a", 2) gives
         * "[a,2]" and an empty list gives "[]".
         */
        @JvmStatic
        fun List<*>.joinList(): String {
            return joinToString(separator = ",", prefix = "[", postfix = "]")
        }

        /**
         * Does nothing when external storage is not mounted, so no activity result arrives for
         * requestCode. Otherwise the camera app is told to write into targetFile, which
         * createImageFile can supply.
         */
        @Throws(Exception::class)
        fun takePhoto(activity: Activity, requestCode: Int, targetFile: File) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // 检查sdcard状态，如果sdcard可用，则直接写入
            if (isSdCardMounted()) {
                // 兼容Android7.0 使用共享文件的形式
                val file = File(Environment.getExternalStorageDirectory(), "")
                if (!file.exists()) {
                    file.mkdirs()
                }
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //第二个参数是在manifest.xml定义 provider的authorities属性
                    uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", targetFile)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    uri = Uri.fromFile(targetFile)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                activity.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * Launches the gallery picker only when some activity resolves the intent, and otherwise,
         * or on any exception, it silently does nothing.
         */
        @SuppressLint("ShowToast")
        fun pickImage(context: Activity, requestCode: Int) {
            try {
                val intent = Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivityForResult(intent, requestCode)
                }
            } catch (exception: Exception) { }
        }
    }
}

/**
 * Kotlin callers import this as app.util2.utils and call the Utils helpers through it.
 */
val utils = Utils.Companion
