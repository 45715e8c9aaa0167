/*
 * Binds each live text entry to an item_basket_live row below a header view. It fills the time,
 * the score and the content text, and it colors the BasketLightView from is_home, which
 * MatchBasketStatusFrag sets to 1, 2 or 0 for each entry.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.FootBallLiveData
import com.ixnelin.moment.widget.match.BasketLightView

class Adapter(
    activity: FragmentActivity?,
    data: ArrayList<FootBallLiveData.TLiveData>,
    header: View
) :BaseHeaderQuickAdapter<FootBallLiveData.TLiveData>(activity,R.layout.item_basket_live,data,header){
    /**
     * The score shows the home side first, so a home score of 88 and an away score of 92 read as
     * "88-92".
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: SparseViewHolder, item: FootBallLiveData.TLiveData) {
        helper.getTextView(R.id.tvTimes).text = item.last_time
        helper.getTextView(R.id.tvScore).text = "${item.home_score}-${item.away_score}"
        helper.getTextView(R.id.tvContent).text = item.content
        (helper.getView(R.id.iv1) as BasketLightView).internalColor = when (item.is_home) {
            1 -> Color.parseColor("#6879E7") // Blue for home team
            2 -> Color.parseColor("#FF6B56") // Red for away team
            else -> Color.parseColor("#D9D9D9") // Gray for neutral
        }
    }

}
