/*
 * Shows a list of TVUser entries as a half-black overlay that can be dismissed; picking an entry
 * opens LiveActivity and then hides the overlay. Callers fill it through appendData, which also
 * stores the match details. MatchAnchorAdapter reads those details back through liveDetails to
 * build each row's text. The tvClose button only sets the overlay to GONE and leaves the list as
 * it is. View lookups go through findViewCached.
 */
package com.ixnelin.moment.widget.match

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.BaseHeaderQuickAdapter
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.live.LiveActivity
import org.jetbrains.anko.internals.AnkoInternals

class LayoutMatchAnchorListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    /**
     * Maps a view id to the view found for it; entries are added on first lookup and never
     * removed.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The same list instance is given to the adapter, and the click listener indexes it by adapter
     * position.
     */
    private val dataList by lazy { mutableListOf<TVUser>() }
    internal var liveDetails: LiveDetailsData.LiveDetailsBean? = null
        private set
    private var liveType: String? = "1"
    private lateinit var adapter: BaseHeaderQuickAdapter<TVUser>
    /**
     * A clickable, focusable root takes touches itself, so they do not pass through to views
     * beneath the overlay.
     */
    init {
        isFocusable = true
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_half_black))
        LayoutInflater.from(context).inflate(R.layout.layout_match_anchor_list, this)
        adapter = MatchAnchorAdapter(context, this, dataList)
        findViewCached<RecyclerView>(R.id.rvAnchorList).adapter = adapter
        findViewCached<TextView>(R.id.tvClose).setOnClickListener {
            visibility = View.GONE
        }
        // Sends the current liveType plus the tapped entry's tournament_id, state and the entry
        // itself as extras, then hides the overlay.
        adapter.setOnItemClickListener { _, position ->
            AnkoInternals.internalStartActivity(context,
                LiveActivity::class.java,
                arrayOf(
                    "type" to liveType,
                    "id" to dataList[position].tournament_id,
                    "state" to dataList[position].state,
                    "data" to dataList[position]
                )
            )
            visibility = View.GONE
        }
    }

    /**
     * Adds to the list instead of replacing it, so repeated calls accumulate entries. liveDetails
     * is assigned before notifyDataSetChanged so that rebinding rows reads the new details.
     */
    fun appendData(list: List<TVUser>, data: LiveDetailsData.LiveDetailsBean, type: String?) {
        liveType = type
        dataList.addAll(list)
        liveDetails = data
        adapter.notifyDataSetChanged()
        // The tip is only ever made visible here; for example, a first call with an empty list
        // shows it.
        if (dataList.isEmpty()) {
            findViewCached<TextView>(R.id.tvEmptyTip).visibility = View.VISIBLE
        }
    }

    /**
     * Only state -1 changes the tip text; any other value leaves it as it is.
     */
    fun setLiveState(state:Int){
        if (state == -1){
            findViewCached<TextView>(R.id.tvEmptyTip).text = "直播已结束"
        }
    }

    /**
     * A missing id throws NullPointerException. The unchecked cast means asking for the wrong view
     * type fails with ClassCastException at the caller's use.
     */
    fun <T : View> findViewCached(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) {
            findViewById<T>(id) ?: throw NullPointerException("View with id $id not found")
        } as T
    }
}
