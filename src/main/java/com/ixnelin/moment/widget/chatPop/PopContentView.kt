/*
 * Builds the body of a chat pop-up menu by inflating a layout with two alternative icons and a
 * grid RecyclerView, then filling the grid with PopItem entries. The caller picks which icon
 * shows, then sets its margin, because setIconMargin adjusts whichever one is visible. populate
 * sizes the grid from the item count and wires item clicks. A click reports the chosen item to the
 * item listener and then calls the dismiss listener.
 */
package com.ixnelin.moment.widget.chatPop

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.pop.DismissListener
import app.chat.pop.PopItem
import app.chat.pop.PopItemListener
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.utils
import com.ixnelin.moment.R

class PopContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * Both listeners are read at click time, so setListeners may come before or after populate; a
     * null one is skipped.
     */
    private var itemClickListener: PopItemListener? = null
    private var dismissListener: DismissListener? = null
    fun setListeners(itemClickListener: PopItemListener?, dismissListener: DismissListener?) {
        this.itemClickListener = itemClickListener
        this.dismissListener = dismissListener
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_pop_content, this)
    }

    /**
     * Afterwards exactly one of the two icons is visible, which setIconMargin depends on.
     */
    fun setIconVisible(isIconVisible: Boolean) {
        findViewById<ImageView>(R.id.ivIcon)!!.visibility =
            if (isIconVisible) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivAltIcon)!!.visibility =
            if (isIconVisible) View.GONE else View.VISIBLE
    }

    fun setIconMargin(position: Int, margin: Int) {
        val imageView: ImageView =
            if (findViewById<ImageView>(R.id.ivIcon)!!.visibility == View.VISIBLE) findViewById<ImageView>(
                R.id.ivIcon
            )!! else findViewById<ImageView>(R.id.ivAltIcon)!!
        val layoutParams = imageView.layoutParams as LinearLayout.LayoutParams
        // 0 puts the margin on the start edge; any other value sets the end margin and moves the
        // icon to the end.
        if (position == 0) {
            layoutParams.marginStart = margin
        } else {
            layoutParams.marginEnd = margin
            layoutParams.gravity = Gravity.END
        }
    }

    fun populate(items: List<PopItem>) {
        // Fewer than 7 items, such as 5, forces 3 columns; with 7 or more the span count from the
        // layout is kept.
        if (items.size < 7) {
            val spanCount: Int
            val manager =
                findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager as GridLayoutManager
            spanCount = 3
            manager.spanCount = spanCount
        }
        // One or two items fit a single row of the 3 columns, so the height is fixed at 45 dp; an
        // empty list gets this height too.
        if (items.size < 3) {
            findViewById<RecyclerView>(R.id.recyclerView)!!.layoutParams.height =
                utils.dpToPx(context, 45f).toInt()
        }
        val adapter = ItemAdapter(items, context)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // The click handler indexes the same list that the adapter shows, so positions match.
        adapter.setOnItemClickListener { _, position -> onItemClick(items, position) }
    }

    private fun onItemClick(
        items: List<PopItem>,
        position: Int,
    ) {
        // The selection is reported before onDismiss is called.
        itemClickListener?.onItemSelected(items[position])
        dismissListener?.onDismiss()
    }

    /**
     * Binds each PopItem's icon resource and title into an item_pop row.
     */
    class ItemAdapter(val list: List<PopItem>, context: Context) :
        BaseHeaderQuickAdapter<PopItem>(context, R.layout.item_pop, list) {
        override fun convert(holder: SparseViewHolder?, item: PopItem?) {
            // A null item falls back to resource id 0 and a null title.
            holder?.getImageView(R.id.ivPop)?.setImageResource(item?.resId ?: 0)
            holder?.getTextView(R.id.tvPopTitle)?.text = item?.title
        }
    }
}
