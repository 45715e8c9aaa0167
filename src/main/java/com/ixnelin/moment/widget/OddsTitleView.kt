/*
 * Builds a horizontal strip of selectable text tabs from a list of titles. Tapping an unselected
 * tab makes it the only selected one and reports its index, stored in the tag, to the registered
 * OnOddIndexClickListener.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.ixnelin.moment.R

import app.listener.OnOddIndexClickListener
import app.util2.utils

import kotlinx.android.synthetic.main.layout_odds_title.view.*

class OddsTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var listener: OnOddIndexClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_odds_title, this)
    }

    fun clearSelection() {
        linearContainer.children.forEach { it.isSelected = false }
    }

    fun setOnOddIndexClickListener(listener: OnOddIndexClickListener) {
        this.listener = listener
    }

    fun setTitles(titles: List<String>?) {
        // A null list returns before removeAllViews, so the previous tabs stay.
        titles ?: return
        //清除上一次设置的view
        linearContainer.removeAllViews()
        //判断是否超出5条，如果超出设置为4.5作为item宽，预览剩余内容
        val itemCount: Number = if (titles.size > 5) 4.5 else titles.size
        // With more than five titles, each tab is sized as if 4.5 fit across, so half a tab shows
        // at the edge. For example, a 1080 px screen at density 3 gives (1080 - 84) / 4.5 = 221 px
        // per tab, while three titles give 332 px each.
        val itemWidth =
            (context.resources.displayMetrics.widthPixels.toFloat() - utils.dpToPx(context,28f)) / itemCount.toFloat()
        val layoutParams = LinearLayout.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        titles.indices.forEach {index ->
            val view = LayoutInflater.from(context).inflate(R.layout.layout_odds_title_item, null) as TextView
            view.text = titles[index]
            view.tag = index
            linearContainer.addView(view, layoutParams)
            // The first tab starts selected without calling the listener.
            if (index == 0) view.isSelected = true
            view.setOnClickListener {
                // Tapping the already selected tab does nothing. After clearSelection(), any tab
                // fires again.
                if (it.isSelected) return@setOnClickListener
                clearSelection()
                it.isSelected = true
                listener?.onOddIndexClick(it.tag as Int)
            }
        }
    }
}
