package app.net

import com.ixnelin.moment.entity.BaseResData
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns what a request callback receives on its error side (the transport exception, a parsed
 * BaseResData with its msg, or a text) into the message shown to the user.
 */
object DataConverter {
    @JvmStatic
    fun toMessage(any: Any?): String = when (any) {
        is BaseResData -> any.msg ?: "请求失败(${any.code})"
        is CharSequence -> any.toString()
        is SocketTimeoutException -> "网络连接超时，请稍后重试"
        is UnknownHostException -> "网络连接失败，请检查网络"
        is IOException -> "网络连接失败，请稍后重试"
        is Throwable -> "数据解析失败"
        else -> "网络连接失败，请稍后重试"
    }

    @JvmStatic
    fun convert(any: Any?): String = toMessage(any)

    @JvmStatic
    fun getErrorMessage(any: Any?): String = toMessage(any)

    @JvmStatic
    fun toText(any: Any?): String = toMessage(any)

    @JvmStatic
    fun getMessage(any: Any?): String = toMessage(any)
}

fun Any?.toMessage(): String = DataConverter.toMessage(this)
