/*
 * Live variant of the home guide: three views are offset relative to the status bar, and two texts
 * both forward taps to one stored listener. The !! lookups in init require these views to be
 * present already when init runs.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.utils
import com.ixnelin.moment.R

class GuideHomeLive @JvmOverloads constructor(
    context : Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLayout(context, attrs, defStyleAttr) {
    private var clickListener: OnClickListener? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_home_guide_live_1
    }
    init {
        val lp = findViewById<ImageView>(R.id.guideImage)!!
            .layoutParams as LinearLayout.LayoutParams
        // The image sits 201dp below the status bar. This cast and the next require the parent to
        // be a LinearLayout.
        lp.topMargin = (utils.getStatusBarHeight(context) + utils.dpToPx(context, 201F)).toInt()
        val lp2 = findViewById<RelativeLayout>(R.id.guideTopLayout)!!
            .layoutParams as LinearLayout.LayoutParams
        // The top bar only clears the status bar, with no extra offset.
        lp2.topMargin = utils.getStatusBarHeight(context)
        val lp3 = findViewById<ImageView>(R.id.guideTopImage)!!
            .layoutParams as FrameLayout.LayoutParams
        lp3.topMargin = utils.getStatusBarHeight(context) +
                utils.dpToPx(context, 45F).toInt()
        findViewById<TextView>(R.id.guideActionText)!!.setOnClickListener {
            dispatchClick(it)
        }
        findViewById<TextView>(R.id.guideLiveText)!!.setOnClickListener {
            dispatchLiveClick(it)
        }
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Both taps reach the same listener, which can tell them apart only by the view it receives,
     * guideActionText or guideLiveText.
     */
    private fun dispatchLiveClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Does not call the base method, so the root view itself never gets a click listener.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }
}
