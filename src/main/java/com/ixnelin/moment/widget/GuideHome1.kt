/*
 * Home-screen guide overlay whose content block sits below the status bar plus 44dp, and whose
 * action text forwards taps to a single stored listener.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.utils
import com.ixnelin.moment.R

class GuideHome1 @JvmOverloads constructor(
    context : Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLayout(context, attrs, defStyleAttr) {
    private var clickListener: OnClickListener? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_home_guide_1
    }
    init {
        val lp = findViewById<LinearLayout>(R.id.guideContentLayout)!!
            .layoutParams as FrameLayout.LayoutParams
        // For example, a 72 px status bar plus 44dp at density 3 (132 px) gives 204 px. The cast
        // requires the layout's parent to be a FrameLayout.
        lp.topMargin = utils.getStatusBarHeight(context) +
                utils.dpToPx(context, 44F).toInt()
        findViewById<TextView>(R.id.guideActionText)!!.setOnClickListener {
            dispatchClick(it)
        }
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Only stores the listener, so taps on the root view don't reach it.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }
}
