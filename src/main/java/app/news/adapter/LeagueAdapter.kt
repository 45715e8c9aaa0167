package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.entity.league.LeagueData;

import java.util.ArrayList;

/**
 * 联赛列表适配器
 */
abstract class LeagueAdapter(
        context: Context,
        @LayoutRes private val itemLayoutRes: Int,
        @LayoutRes private val defaultLayoutRes: Int,
        private val leagues: List<LeagueData.LeagueEntity>?,
        private val headerView: View?,
        private val footerView: View?
) : RecyclerView.Adapter<SparseViewHolder>() {
    /**
     * init sets an empty list when none is given. Later assignments may be null, which the count
     * and the lookups allow.
     */
    var data: List<LeagueData.LeagueEntity>? = null


    private var headerCount = 0
    private var footerCount = 0
    private val footerViewType = 2
    private val headerViewType = 3
    var centerViewType = 0
    private val normalViewType = 1

    init {
        if (headerView != null) {
            headerCount = 1
        }
        if (footerView != null) {
            footerCount = 1
        }
        data = leagues ?: ArrayList()
    }

    /**
     * 它的位置在列表的顶部
     * @param position The index of the item in the adapter
     * @return True if the item is the header, false otherwise.
     */
    fun isHeader(position: Int): Boolean {
        // Only meaningful when headerCount is 1, which is why callers check headerCount first.
        return position == 0
    }

    /**
     * 它的位置在列表的底部
     * @param position The index of the item in the adapter
     * @return True if the item is a footer, false otherwise.
     */
    fun isFooter(position: Int): Boolean {
        // The footer follows the header and the data. With a header and 3 items it sits at
        // position 4, and with no data it sits right after the header.
        return if (data == null || data!!.isEmpty()) {
            position == headerCount
        } else {
            position == data!!.size + headerCount
        }
    }

    /**
     * abstract
     * 在好的持有者上做出绑定
     * @param holder  viewHolder The view holder which should be updated to represent
     *                the contents of the item at the given position in the data set.
     */
    abstract fun bindItem(holder: SparseViewHolder, item: LeagueData.LeagueEntity?)

    /**
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *  item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */

    override fun onBindViewHolder(holder: SparseViewHolder, position: Int) {
        // Header and footer views arrive already built, so nothing is bound for them.
        if (headerCount > 0 && isHeader(position)) {

        } else if (footerCount > 0 && isFooter(position)) {

        } else {
            // Positions are shifted by headerCount to index data, and the tag stores that data
            // index rather than the adapter position.
            val item = getItem(position - headerCount)
            holder.itemView.tag = position - headerCount
            bindItem(holder, item)
        }
    }

    /**
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The return value of {@link #getItemViewType(int)}.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SparseViewHolder {
        // Header and footer holders wrap the single views given at construction. Any type other
        // than 1, 2 or 3 inflates the default layout.
        return when {
            viewType == headerViewType -> {
                SparseViewHolder(headerView)
            }
            footerViewType == viewType -> {
                SparseViewHolder(footerView)
            }
            normalViewType == viewType -> {
                val itemView =
                        LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
                SparseViewHolder(itemView)
            }
            else -> {
                val itemView =
                        LayoutInflater.from(parent.context).inflate(defaultLayoutRes, parent, false)
                SparseViewHolder(itemView)
            }
        }
    }

    /**
     * @return Returns the total number of items in the data set held by the adapter.
     */
    override fun getItemCount(): Int {
        return (data?.size ?: 0) + footerCount + headerCount
    }

    /**
     *  根据数据源类型的适配器位置
     * @param position The position to query.
     * @return The type of the item at position for the purposes of view recycling.
     */

    override fun getItemViewType(position: Int): Int {
        return when {
            headerCount > 0 && isHeader(position) -> {
                headerViewType
            }
            footerCount > 0 && isFooter(position) -> {
                footerViewType
            }
            // Title items use type 1 and the item layout. centerViewType and the super default are
            // both 0, so center and plain items share the default layout. Setting centerViewType
            // to 2 or 3 would hand those rows the footer or header view.
            data?.get(position - headerCount)?.isTitle == true -> {
                normalViewType
            }
            data?.get(position - headerCount)?.isCenter == true -> {
                centerViewType
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    /**
     * @param position The index of the item in the data
     * @return The item at position, or null if there is none.
     */
    fun getItem(position: Int): LeagueData.LeagueEntity? {
        // Returns null past the end of data instead of throwing.
        return if (data == null || data!!.isEmpty() || position >= data!!.size) {
            null
        } else {
            data!![position]
        }
    }


}
