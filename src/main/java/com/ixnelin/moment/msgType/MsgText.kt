/*
 * Renders one text chat message as a bubble view and wires its gestures. Construction styles the
 * content view by msgBean.orientation, fills it with the message text, and attaches two handlers:
 * a long press opens a context menu and a tap opens the text in a separate activity. Both handlers
 * live in the companion object and read the message and admin flag back from the MsgText passed
 * in. The menu hands each chosen action to the hosting Context, which must implement
 * MessageActions.
 */
package com.ixnelin.moment.msgType

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import i.f.a.decor.MessageActions
import app.util.ChatHelper
import app.chat.pop.PopItem
import app.chat.pop.PopItemListener
import app.chat.pop.PopMenu
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.BaseLayout
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.other.ShowQuoteTxtAct
import com.ixnelin.moment.widget.EmojiTextView
import com.ixnelin.moment.widget.chatPop.PopType
import org.jetbrains.anko.startActivity

class MsgText(
    context: Context,
    val msgBean: MsgBean,
    above: Boolean = false,
    blockLongPress: Boolean? = null,
    private val adminBean: AdminBean? = null
) :
    BaseLayout(context) {

    // Child views already looked up, keyed by view id
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Every child lookup here goes through getCachedView with !!, so a missing id throws during
     * construction. Each \r in the text becomes \n before display, so "a\r\nb" shows an empty line
     * between a and b, and only web URLs are auto-linked.
     */
    init {
        // Orientation 1 gets the right-hand bubble, white text and links, and only ivRight
        // visible. Any other value, including 0, gets the left bubble, its colors and only ivLeft.
        if (msgBean.orientation == 1) {
            getCachedView(R.id.tvContent)!!.setBackgroundResource(R.drawable.shape_r_8_bubble_right)
            (getCachedView(R.id.tvContent)!! as EmojiTextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            )
            (getCachedView(R.id.tvContent)!! as EmojiTextView).setLinkTextColor(Color.WHITE)
            (getCachedView(R.id.ivRight)!! as ImageView).visibility = View.VISIBLE
            (getCachedView(R.id.ivLeft)!! as ImageView).visibility = View.GONE
        } else {
            (getCachedView(R.id.tvContent)!! as EmojiTextView).setLinkTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_03447b
                )
            )
            getCachedView(R.id.tvContent)!!.setBackgroundResource(R.drawable.shape_r_8_bubble_left)
            (getCachedView(R.id.tvContent)!! as EmojiTextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_1e1e20
                )
            )
            (getCachedView(R.id.ivLeft)!! as ImageView).visibility = View.VISIBLE
            (getCachedView(R.id.ivRight)!! as ImageView).visibility = View.GONE
        }
        (getCachedView(R.id.tvContent)!! as EmojiTextView).autoLinkMask = Linkify.WEB_URLS
        (getCachedView(R.id.tvContent)!! as EmojiTextView).setEmojiText(msgBean.content.replace("\r", "\n"))
        (getCachedView(R.id.tvContent)!! as EmojiTextView).setOnLongClickListener {
            // The listener's result is whatever showPopMenu returns, which decides whether the
            // press counts as consumed.
            showPopMenu(
                blockLongPress,
                context,
                this,
                above,
                it
            )
        }
        (getCachedView(R.id.tvContent)!! as EmojiTextView).setOnClickListener {
            showQuote(
                context,
                this,
                it
            )
        }
    }

    /**
     * Looks a child up by id once and reuses it afterwards. A null result is not stored, so an
     * absent id is searched again on every call. After the first lookup of tvContent, the repeated
     * calls in init are map hits.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Layout resource reported to BaseLayout; init's !! lookups need tvContent, ivLeft and ivRight
     * to be found under this view.
     */
    override fun getLayoutId(): Int {
        return R.layout.msg_chat_text
    }

    companion object {
        /**
         * Builds and shows the message's context menu. It returns true whether or not the menu
         * opens, so a blocked long press is still consumed; a null blockLongPress acts like false.
         * A missing adminBean counts as non-admin when ChatHelper picks the menu items.
         */
        fun showPopMenu(
            blockLongPress: Boolean?,
            context: Context,
            msgText: MsgText,
            above: Boolean,
            it: View
        ): Boolean {
            if (blockLongPress == true) {
                return true
            }
            val popMenu = PopMenu(context)
            val buildPopMenu = ChatHelper.buildPopMenu(
                context,
                msgText.msgBean,
                msgText.adminBean?.isAdmin ?: false
            )
            popMenu.list = buildPopMenu
            // Each picked item is passed to the context cast to MessageActions, so a context
            // without that interface fails with ClassCastException only when an item is chosen.
            // Types with no branch are ignored.
            popMenu.setListener(object : PopItemListener {
                override fun onItemSelected(pop: PopItem) {
                    when (pop.type) {
                        PopType.Delete -> {
                            (context as MessageActions).onDelete(msgText.msgBean)
                        }
                        PopType.Copy -> {
                            // Copy puts the raw message content, not the \r-replaced text, on the
                            // system clipboard under the label "Label", then passes a message
                            // string to the host.
                            val clipboard: ClipboardManager =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText("Label", msgText.msgBean.content)
                            clipboard?.setPrimaryClip(clip)
                            (context as MessageActions).onNavigate("复制成功");
                        }
                        PopType.DeleteAll -> {
                            (context as MessageActions).onRecall(msgText.msgBean);
                        }
                        PopType.WithDraw -> {
                            (context as MessageActions).onResend(msgText.msgBean);
                        }
                        PopType.Forward -> {
                            (context as MessageActions).onForward(msgText.msgBean);
                        }
                        PopType.Collection -> {
                            (context as MessageActions).onCopy(msgText.msgBean);
                        }
                        PopType.Quote -> {
                            (context as MessageActions).onPlay(msgText.msgBean)
                        }
                        PopType.MultipleSelect -> {
                            // The message is flagged as checked before the host is told, so the
                            // host already sees it selected.
                            msgText.msgBean.isChecked = true
                            (context as MessageActions).onClear();
                        }
                        else -> {}
                    }
                }
            })
            // The menu is anchored to this bubble, with above and orientation passed through for
            // its placement.
            popMenu.show(msgText, above, msgText.msgBean.orientation)
            // True reports the long press as consumed, so no click is delivered on release.
            return true;
        }

        /**
         * Opens ShowQuoteTxtAct with the unmodified message content as the intent extra "content".
         */
        fun showQuote(
            context: Context,
            msgText: MsgText,
            it: View
        ) {
            context.startActivity<ShowQuoteTxtAct>(
                "content" to msgText.msgBean.content
            )
        }
    }

}
