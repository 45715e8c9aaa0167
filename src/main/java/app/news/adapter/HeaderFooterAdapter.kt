/*
 * Adapts a list of DirectionBean items for RecyclerView with an optional single header and footer
 * view around them. headerCount and footerCount are 1 only when the matching view was passed to
 * the constructor, and every position maps to a data index by subtracting headerCount.
 * getItemViewType returns 1 for the header, 2 for the footer, 3 for items whose isHorizontal is
 * true and 0 otherwise, and onCreateViewHolder uses that type to choose the view or layout. Item
 * clicks report the data index stored in the view tag during binding.
 */
package app.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.core.adapter.DirectionBean

/**
 * 支持头尾的Adapter
 */
abstract class HeaderFooterAdapter<T : DirectionBean>(
    context: Context,
    horizontalLayoutRes: Int,
    itemLayoutRes: Int,
    items: List<T>?,
    headerView: View? = null,
    footerView: View? = null
) : RecyclerView.Adapter<SparseViewHolder>(), View.OnClickListener {

    var onItemClickListener: OnItemClickListener? = null
    var itemLayoutRes: Int = 0
    var horizontalLayoutRes: Int = 0
    var items: List<T>? = null

    var headerView: View? = null
    /**
     * Set only in init, so assigning headerView later does not change the position offset.
     */
    var headerCount: Int = 0//是否有头部

    var footerView: View? = null
    var footerCount: Int = 0//是否有尾部

    init {
        this.itemLayoutRes = itemLayoutRes
        this.horizontalLayoutRes = horizontalLayoutRes

        if (items != null) {
            this.items = items
        }

        if (headerView != null) {
            this.headerView = headerView
            headerCount = 1
        }
        if (footerView != null) {
            this.footerView = footerView
            footerCount = 1
        }
    }

    abstract fun bindItem(holder: SparseViewHolder, item: T?)

    /**
     * Out-of-range indices, such as -1 for the header at position 0, are swallowed and return
     * null, so bindItem can receive null.
     */
    fun getItem(position: Int): T? {
        var item: T? = null
        try {
            item = items?.get(position - headerCount)
        } catch (e: Exception) {
        }

        return item
    }

    fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    /**
     * With 3 items and a header the footer is at position 4 (header 0, items 1 to 3); an empty
     * list puts it right after the header.
     */
    fun isFooterPosition(position: Int): Boolean {
        if (items?.isEmpty() == true) {
            return position == headerCount

        }

        return position == (items?.size ?: 0) + headerCount
    }

    override fun onBindViewHolder(holder: SparseViewHolder, position: Int) {
        if (headerView != null) {
            if (isHeaderPosition(position) && headerCount > 0) {
                return //头不需要绑定数据
            }
        }
        if (footerView != null) {
            if (isFooterPosition(position) && footerCount > 0) {
                return//尾不绑定数据
            }
        }

        // This tag holds the data index that onClick passes to the listener.
        holder.itemView.tag = position - headerCount
        bindItem(holder, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SparseViewHolder {
        when (viewType) {
            1 -> return SparseViewHolder(headerView!!)
            2 -> return SparseViewHolder(footerView!!)
        }

        val view: View
        if (viewType == 3) {
            view = LayoutInflater.from(parent.context).inflate(horizontalLayoutRes, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        }

        // Only inflated item views get the click listener; header and footer views are used as
        // passed.
        view.setOnClickListener(this)

        return SparseViewHolder(view)

    }

    override fun getItemCount(): Int {
        return (items?.size?:0) + headerCount + footerCount
    }

    override fun getItemViewType(position: Int): Int {
        if (headerView != null && headerCount > 0 && isHeaderPosition(position)) {
            return 1
        }
        if (footerCount > 0 && footerView != null && isFooterPosition(position)) {
            return 2
        }

        val item = getItem(position)
        return if (item != null && item.isHorizontal) 3 else 0

    }

    override fun onClick(v: View?) {
        if (onItemClickListener != null) {
            // A null or non-Int tag is reported as position 0.
            onItemClickListener?.onItemClick(v, try {
                v?.tag as Int
            } catch (e: Exception) {
                0
            })
        }
    }

    interface OnItemClickListener{
        fun onItemClick(view: View?, position: Int)
    }
}
