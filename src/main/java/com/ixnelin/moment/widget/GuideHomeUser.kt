/*
 * Guide overlay whose layout comes from `getLayoutId` through `BaseLayout`. Its init moves the
 * guide image with fixed margins and wires the action text to a stored listener.
 * `setOnClickListener` only records that listener, so taps reach it through the action text and
 * not through the layout itself.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.Utils
import com.ixnelin.moment.R
import java.util.LinkedHashMap

class GuideHomeUser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.layout_home_guide_user
    }

    private val views: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * Runs after `views` is set up, because it is declared above; `findView` would fail on an
     * uninitialized map if that order were swapped.
     */
    init {
        val resId = R.id.guideUserImage
        (findView<ImageView>(resId)!!.layoutParams as LinearLayout.LayoutParams)
            .apply {
                // The 34dp and 52dp margins are converted by `Utils.dpToPx` and truncated to whole
                // pixels.
                this.marginEnd = Utils.dpToPx(context, 34f).toInt()
                this.topMargin = Utils.dpToPx(context, 52f).toInt()
            }
        findView<TextView>(R.id.guideUserAction)!!.setOnClickListener {
            // The listener is read at click time, so one set after construction is still used.
            this@GuideHomeUser.clickListener?.onClick(it)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    private var clickListener: OnClickListener? = null

    /**
     * Finds a view once and caches it by id. A null lookup is stored as null and is retried on the
     * next call.
     */
    fun <T : View?> findView(id: Int): T? {
        val resultView: T?
        if (views[id] == null) {
            resultView = findViewById<T>(id)
            views[id] = resultView
            return resultView
        }
        return views[id] as T
    }
}
