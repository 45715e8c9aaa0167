/*
 * Shows text pre-wrapped to a fixed pixel width, with emoji codes drawn as images and a leading
 * prefix coloured. setWrappedText stores the width, wrapText inserts newlines by measuring with
 * the view's paint, and setEmojiText turns known codes into image spans and colours the first
 * light.length characters. Wrapping measures the raw code characters, not the 20 dp images that
 * later replace them.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util2.span.CenteredImageSpan
import app.shared.core.util.emoji.EmojiFaces
import app.util2.utils
import java.util.regex.Matcher
import java.util.regex.Pattern

class EmojiSplitTextView : AppCompatTextView {

    /**
     * Target line width in pixels for wrapText. With the default 0, the first unit of each line is
     * still kept, but every later unit overflows onto a new line.
     */
    var wrapWidth = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)


    /**
     * Drops carriage returns and splits on newlines. Lines that fit are copied unchanged, and
     * longer ones are broken by adding measured units until the running width passes wrapWidth.
     * The result is a plain String, so spans on the input are lost.
     */
    fun wrapText(text: CharSequence): String {
        val paint = this.paint
        val formattedText = text.toString().replace("\r", "")
        val lines = formattedText.split("\n")
        val wrappedText = StringBuilder()

        for (line in lines) {
            if (paint.measureText(line) <= wrapWidth) {
                wrappedText.append(line)
            } else {
                var lineWidth = 0f
                var emojiEndIndex = -1 // 表情符号结束索引
                var emojiStartIndex = -1 // 表情符号开始索引
                // Only an emoji code that starts within the last six characters and ends the line
                // is kept whole. Codes elsewhere are measured char by char and can be split across
                // lines.
                var matcher: Matcher? = if (line.contains("[") && line.contains("]")) EmojiTextView.emojiPattern.matcher(line) else null // 匹配表情符号

                // 查找当前行末尾的表情符号位置
                if (matcher != null && matcher.find(maxOf(0, line.length - 6)) == true) {
                    val matchingEmoji = matcher.group() // 获取匹配的表情符号文本
                    if (matchingEmoji != null && matchingEmoji.isNotEmpty() && line.endsWith(matchingEmoji)) {
                        emojiStartIndex = matcher.start()
                        emojiEndIndex = emojiStartIndex + matchingEmoji.length
                    }
                }

                var i = 0
                var matchingEmoji: String? = null
                while (i < line.length) {
                    val charOrEmoji = if (emojiEndIndex != -1 && i == emojiStartIndex) {
                        // 获取当前行中的表情符号
                        matchingEmoji = line.substring(emojiStartIndex, emojiEndIndex)
                        matchingEmoji
                    } else {
                        matchingEmoji = null
                        line[i]
                    }

                    val isLowSurrogate: Boolean = charOrEmoji is Char && isValidChar(charOrEmoji);
                    val charOrEmojiWidth = if (isLowSurrogate) {
                        paint.measureText("$charOrEmoji" + line[i + 1])
                    } else {
                        paint.measureText(charOrEmoji.toString())
                    }
                    lineWidth += charOrEmojiWidth

                    // A unit is kept if it still fits or is the first on its visual line, so a
                    // unit wider than wrapWidth sits alone instead of looping forever. Example
                    // with wrapWidth 100 and units 30 wide: 30, 60 and 90 are kept, and the fourth
                    // unit reaches 120, so a newline is added.
                    if (lineWidth <= wrapWidth || lineWidth == charOrEmojiWidth) {
                        wrappedText.append(charOrEmoji)
                        if (isLowSurrogate) {
                                i++
                            if (i < line.length) {
                                    wrappedText.append(line[i])
                            }
                        }
                    } else {
                        wrappedText.append("\n")
                        // Stepping back by the unit's length cancels the advance below, so the
                        // same unit is measured again on the new line, starting from zero width.
                        i -= matchingEmoji?.length ?: 1
                        lineWidth = 0f
                    }
                    i += matchingEmoji?.length ?: 1
                }
            }
                // Every source line gets a trailing newline, and the check below removes the last
                // one unless the input itself ended with a newline. Example: "ab\ncd" becomes
                // "ab\ncd\n" and then "ab\ncd", while "" becomes "\n" and then "".
                wrappedText.append("\n")
            }

            // 判断原始文本是否以换行符结尾，若不是则去除最后一个换行符
            if (!text.endsWith("\n")) {
                // 去除最后一个换行符
                wrappedText.deleteCharAt(wrappedText.length - 1)
            }
            return wrappedText.toString()

    }





    /**
     * The view is cleared first, so if anything below throws, the catch leaves it empty. A
     * SpannableString argument is updated in place; anything else is copied. Decoded drawables are
     * cached in EmojiFaces.stakeDraw by asset name and shared by every span of that emoji, each
     * sized 20 dp square with no offset.
     */
    fun setEmojiText(text: CharSequence?, light:String, color:Int) {
        setText("")
        try {
            if (text != null) {
                val spannableString = if (text is SpannableString) {
                    text
                } else {
                    SpannableString(text)
                }
                val pattern: Pattern = EmojiTextView.emojiPattern
                val matcher: Matcher = pattern.matcher(text)
                while (matcher.find()) {
                    val emojiText = matcher.group()
                    if (EmojiFaces.staticFaceInfo.containsKey(emojiText)) {
                        val emojiName = EmojiFaces.staticFaceInfo[emojiText]
                        var drawable = EmojiFaces.stakeDraw[emojiName]
                        if (drawable == null) {
                            drawable = context.assets.open(
                                emojiName!!
                            ).use {
                                BitmapDrawable(context.resources, it)
                            }
                            EmojiFaces.stakeDraw[emojiName] = drawable
                        }

                        drawable.setBounds(
                            0, 0, (utils.dpToPx(
                                context, 20f
                            )).toInt(), (utils.dpToPx(
                                context, 20f
                            )).toInt()
                        )
                        val span = CenteredImageSpan(drawable)
                        spannableString.setSpan(
                            span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // If light is longer than the text, setSpan throws and the view stays empty.
                spannableString.setSpan(ForegroundColorSpan(color),0,light.length ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                this.text = spannableString
            }
            if (text == null){
                this.text = ""
            }
        }catch (e:Exception){

        }

    }



    /**
     * Wraps before applying spans, since wrapText returns a plain String. Only the length of
     * lightTitle is used, to colour that many leading characters.
     */
    fun setWrappedText(wrapWidth: Int, text: CharSequence, lightTitle: String, color: Int) {
        this.wrapWidth = wrapWidth
        setEmojiText(wrapText(text),lightTitle,color)
    }


    // 对代理项、控制符等字符返回 true，这类字符需与下一个字符一起测量
    fun isValidChar(char: Char): Boolean {
        if (char == '\u0000' || char == '\u0009' || char == '\n' || char == '\r') {
            return false
        }
        if (char >= '\u0020' && char < '\ud800') {
            return false
        }
        // U+E000 to U+FFFD count as single chars. U+FFFE, U+FFFF, the surrogates U+D800 to U+DFFF,
        // and control chars other than NUL, tab, LF and CR all fall through to true.
        if (char >= '\ue000' && char < '\ufffe') {
            return false
        }
        if (char.code >= 0x10000 && char.code < 0x110000) {
            return false
        }
        return true
    }

    /**
     * Delegates unchanged, so text set directly is neither wrapped nor given emoji spans.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
    }

}
