/*
 * Extends the app-compat edit text with two jobs: showing known emoji codes as inline images, and
 * keeping track of mentions. Codes matched by EmojiTextView.emojiPattern and listed in
 * EmojiFaces.staticFaceInfo become CenteredImageSpan images, both when text is set and when the
 * user pastes. Callers register each mention's text and uid with addMention. A text watcher, added
 * by every constructor, drops any mention whose text no longer appears, and getAtList turns the
 * remaining uids into one string. Setting empty text forgets all mentions.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.ClipboardManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import app.util2.PrefsUtils
import app.util2.span.CenteredImageSpan
import app.shared.core.util.emoji.EmojiFaces
import app.util2.utils
import com.ixnelin.moment.core.App
import java.util.IdentityHashMap
import java.util.Stack
import java.util.regex.Matcher
import java.util.regex.Pattern

class CustomEditText : AppCompatEditText {

    /**
     * Maps mention text to uid by object identity, so two equal strings passed as separate objects
     * become separate entries. The watcher's pruning still matches them by content.
     */
    private val map by lazy {
        IdentityHashMap<String,String>()
    }

    constructor(context: Context) : super(context) {
        addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including setText and paste. Each key no longer found as a
            // substring of the current text is collected first and removed after the loop, because
            // removing from the map while iterating it throws ConcurrentModificationException.
            // Example: with mentions "@Ann" and "@Bob", deleting "@Bob" leaves only "@Ann". If an
            // exception occurs, such as a null s while mentions exist, it is thrown before any
            // removal, so the map stays as it was.
            override fun afterTextChanged(s: Editable?) {
                try {
                    var removeStack:Stack<String>? = null
                    for (entry in map){
                        val text = s!!.toString()
                        if (!text.contains(entry.key)){
                            if (removeStack == null){
                                removeStack = Stack<String>()
                            }
                            removeStack.add(entry.key)
                        }
                    }
                    if (removeStack != null){
                        removeStack.forEach {
                            map.remove(it)
                        }
                        removeStack.clear()
                    }
                } catch (e: Exception) {

                }

            }

        })
    }
    /**
     * This constructor and the three-argument one register the same pruning watcher, so views
     * inflated from layout XML also prune mentions.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    var removeStack:Stack<String>? = null
                    for (entry in map){
                        val text = s!!.toString()
                        if (!text.contains(entry.key)){
                            if (removeStack == null){
                                removeStack = Stack<String>()
                            }
                            removeStack.add(entry.key)
                        }
                    }
                    if (removeStack != null){
                        removeStack.forEach {
                            map.remove(it)
                        }
                        removeStack.clear()
                    }
                } catch (e: Exception) {

                }

            }

        })
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(  s: CharSequence?,   start: Int,  count: Int,  after: Int   ) {

            }

            override fun onTextChanged(  s: CharSequence?,  start: Int,  before: Int,  count: Int  ) {

            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    var removeStack:Stack<String>? = null
                    for (entry in map){
                        val text = s!!.toString()
                        if (!text.contains(entry.key)){
                            if (removeStack == null){
                                removeStack = Stack<String>()
                            }
                            removeStack.add(entry.key)
                        }
                    }
                    if (removeStack != null){
                        removeStack.forEach {
                            map.remove(it)
                        }
                        removeStack.clear()
                    }
                } catch (e: Exception) {

                }

            }

        })
    }


    /**
     * Call this after the key is in the text, because the next edit removes any key the text does
     * not contain. Passing the same String object again overwrites its uid, while an equal but
     * distinct string adds a second entry.
     */
    fun addMention(key: String, uid: String) {
        try {
            map[key] = uid
        } catch (e: Exception) {

        }
    }

    /**
     * Returns null when no mention is tracked. Otherwise it returns the uids in brackets, joined
     * by commas with no quotes or spaces: uids 12 and 34 give "[12,34]". The order follows the
     * identity map's iteration, which is not guaranteed to be insertion order.
     */
    fun getAtList(): String? {
        var at: String? = null
        if (map.size > 0) {
            val sb = StringBuilder()
            sb.append("[")
            sb.append(map.values.joinToString(","))
            sb.append("]")
            at = sb.toString()
        }
        return at
    }

    /**
     * When the per-user enterSendMsg preference is on, this clears IME_FLAG_NO_ENTER_ACTION on the
     * attributes super has just filled in, so the keyboard's enter key offers the editor action
     * instead of a newline. A null outAttrs throws inside the try and leaves the attributes
     * unchanged.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        var connection = super.onCreateInputConnection(outAttrs)
        try {
            if (PrefsUtils.getBoolean2(context, "enterSendMsg${App.uid}", false)) {
                outAttrs!!.imeOptions = (outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv())
            }
        } catch (e: Exception) {

        }

        return connection
    }

    /**
     * Only paste is taken over. Returning true keeps the system paste from running, so the text
     * inserted is the emoji-rendered copy built here.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.text
            val spannableString = SpannableString(clipData)
            val pattern: Pattern = EmojiTextView.emojiPattern
            val matcher: Matcher = pattern.matcher(spannableString)
            while (matcher.find()) {
                val text = matcher.group()
                // Only codes listed in staticFaceInfo become images; other pattern matches stay
                // plain text. The map value is opened as an asset path, and a new drawable is
                // decoded for each match.
                if (EmojiFaces.staticFaceInfo.containsKey(text)) {
                    val start = matcher.start()
                    val end = matcher.end()
                    val drawable = context.assets.open(
                        EmojiFaces.staticFaceInfo[text]!!
                    ).use { BitmapDrawable(context.resources, it) }
                    // The box is shifted 4 px right. If dpToPx returns 40, the bounds are (4, 0,
                    // 44, 40), which is 40 wide and 40 high after a 4 px left gap.
                    drawable.setBounds(
                        4, 0, utils.dpToPx(
                            context, 20f
                        ).toInt() + 4, (utils.dpToPx(
                            context, 20f
                        )).toInt()
                    )
                    val span = CenteredImageSpan(drawable)
                    spannableString.setSpan(
                        span,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }


            val start = selectionStart
            val end = selectionEnd
            // A collapsed selection inserts at the cursor, and a range is replaced. A start
            // outside the text, such as -1 with no cursor, appends at the end. Either edit fires
            // the mention watcher like typed input.
            if (start >= 0 && start <= editableText.length) {
                if (start == end) editableText.insert(start, spannableString) else editableText.replace(
                    start, end, spannableString
                )
            } else editableText.append(spannableString)

            return true
        }
        return super.onTextContextMenuItem(id)
    }


    /**
     * Empty or null text also forgets every mention. The catch covers the call TextView makes from
     * its own constructor, which arrives here before this class's lazy holder has been assigned.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        if (TextUtils.isEmpty(text)) {
            try {
                map.clear()
            } catch (e: Exception) {

            }
            super.setText(text, type)
        } else {
            // Non-empty text does not clear mentions here; the watcher then drops those missing
            // from the new text. Spans are built as in paste, including the 4 px offset.
            val spannableString = SpannableString(text)
            val pattern: Pattern = EmojiTextView.emojiPattern
            val matcher: Matcher = pattern.matcher(spannableString)
            while (matcher.find()) {
                val text = matcher.group()
                if (EmojiFaces.staticFaceInfo.containsKey(text)) {
                    val start = matcher.start()
                    val end = matcher.end()
                    val drawable = context.assets.open(
                        EmojiFaces.staticFaceInfo[text]!!
                    ).use { BitmapDrawable(context.resources, it) }
                    drawable.setBounds(
                        4, 0, utils.dpToPx(
                            context, 20f
                        ).toInt() + 4, (utils.dpToPx(
                            context, 20f
                        )).toInt()
                    )
                    val span = CenteredImageSpan(drawable)
                    spannableString.setSpan(
                        span,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            super.setText(spannableString, type)
        }



    }

}
