package app.shared.core.util.emoji

import android.graphics.drawable.BitmapDrawable

/**
 * The built-in emoji table: each text code such as "[微笑]" (matched by EmojiTextView.emojiPattern)
 * names an image under assets/emoji/. The emoji panel lists the codes in this order; the text
 * views swap codes for the images and keep the decoded drawables in [stakeDraw] by asset path.
 */
object EmojiFaces {
    private val names = arrayOf(
        "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
        "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
        "偷笑", "愉快", "白眼", "傲慢", "困", "惊恐", "流汗", "憨笑", "奋斗", "疑问",
        "嘘", "晕", "再见", "擦汗", "鼓掌", "坏笑", "哈欠", "委屈", "快哭了", "亲亲",
        "强", "弱", "握手", "胜利", "抱拳", "OK", "爱心", "心碎", "玫瑰", "足球"
    )

    @JvmField
    val staticFaceInfo: LinkedHashMap<String, String> =
        names.withIndex().associateTo(LinkedHashMap()) { (i, name) -> "[$name]" to "emoji/emoji_${i + 1}.png" }

    @JvmField
    val stakeDraw = HashMap<String, BitmapDrawable>()
}
