/*
 * Builds a horizontal row of segmented text buttons, one per title. setTitles creates the buttons
 * and marks the first as selected. A click goes through setChildSelected, so only the clicked
 * button stays selected, and then reports that button's index to the listener registered with
 * setOnClickPosition, if there is one. Clicks made before a listener is set still move the
 * selection.
 */
package com.ixnelin.moment.widget.leagueData

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.ixnelin.moment.R

class LinearAgainstGroupView : LinearLayout {

    private var clickListener: OnPositionClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    /**
     * This checks every child, not only those added by the latest setTitles call, so all the
     * others are deselected.
     */
    private fun setChildSelected(view: View) {
        this.children.forEach {
            it.isSelected = it == view
        }
    }

    fun setOnClickPosition(clickListener: OnPositionClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Null or empty input adds nothing. Each call appends buttons after any existing children, and
     * their indices restart at 0.
     */
    fun setTitles(titles: MutableList<String>?) {
        if (null == titles) return
        titles.forEachIndexed { index, title ->
            val tv = TextView(context)
            tv.width = (75 * resources.displayMetrics.density).toInt()
            tv.height = (25 * resources.displayMetrics.density).toInt()
            tv.gravity = Gravity.CENTER
            tv.text = title
            tv.textSize = 13f
            tv.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_league_against_switch_btn)!!)
            // A lone title gets its own background. Otherwise the first and last buttons get
            // end-piece selectors and any between them get the center one; for example, three
            // titles map to left, center and right.
            if (titles.size == 1) {
                tv.setBackgroundResource(R.drawable.shape_r_17_red_stroke)
            } else {
                tv.setBackgroundResource(when (index) {
                    0 -> R.drawable.selector_left_btn
                    titles.size - 1 -> R.drawable.selector_right_btn
                    else -> R.drawable.selector_center_btn
                })
            }

            // The initial selection is set directly, so the listener is not called for it.
            if (index == 0) {
                tv.isSelected = true
            }

            addView(tv)
            // The index stored as the tag is what the click handler reports.
            tv.tag = index
            tv.setOnClickListener {
                setChildSelected(it)
                clickListener?.onPositionClick(it.tag as Int)
            }
        }
    }

    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }
}
