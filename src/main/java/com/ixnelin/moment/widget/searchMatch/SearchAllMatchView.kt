package com.ixnelin.moment.widget.searchMatch

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixnelin.moment.entity.SearchAllBallData

/**
 * The "all" page of the match search: the matching matches, anchors and live rooms one above the
 * other, each in the list view of its own tab.
 */
class SearchAllMatchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val matchView = SearchMatchView(context)
    private val anchorView = SearchAnchorView(context)
    private val livingView = SearchLivingView(context)

    init {
        orientation = VERTICAL
        for (view in arrayOf(matchView, anchorView, livingView)) {
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    fun setData(data: SearchAllBallData.SearchAllBallEntity?) {
        matchView.setData(data?.match_list)
        anchorView.setData(data?.anchor_list)
        livingView.setData(data?.ball)
    }
}
