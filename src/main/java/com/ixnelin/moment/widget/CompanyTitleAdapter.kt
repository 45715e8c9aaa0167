/*
 * Draws one company name per row for the company list in OddCompanyDetailsView. On each bind it
 * reads that view's selectedTitle, so only the row whose title matches is highlighted.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.OddsCompanyDetailsData.OddsCompanyTitleBean

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder

class CompanyTitleAdapter(private val context: Context, private val detailsView: OddCompanyDetailsView, list: ArrayList<OddsCompanyTitleBean>) : BaseHeaderQuickAdapter<OddsCompanyTitleBean>(context, R.layout.item_odds_title,list) {
    override fun convert(helper: SparseViewHolder?, bean: OddsCompanyTitleBean?) {
        helper!!.getTextView(R.id.tvCompanyName).text = bean?.title
        // A matching row gets white text over shape_odd_details_company. Any other row gets
        // colorGrayText and background resource 0, which clears a highlight left on a recycled
        // row.
        helper.getTextView(R.id.tvCompanyName).setTextColor(
            if (bean?.title == detailsView.selectedTitle) Color.WHITE
            else ContextCompat.getColor(context, R.color.colorGrayText)
        )

        helper.itemView.setBackgroundResource(
            if (bean?.title == detailsView.selectedTitle) R.drawable.shape_odd_details_company else 0
        )
    }
}
