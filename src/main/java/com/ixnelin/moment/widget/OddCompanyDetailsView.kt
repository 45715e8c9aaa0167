/*
 * Shows a panel with a company list beside that company's odds changes. bind() loads the companies
 * and opens the panel, a tap on a company swaps the detail rows, and the close button hides the
 * panel. The adapters read selectedTitle and selectedIndex while binding, so both are set before
 * each notifyDataSetChanged. dataList and companyDataList are cleared and refilled in place.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameIndexDetailBean
import com.ixnelin.moment.entity.OddsCompanyDetailsData
import com.ixnelin.moment.entity.OddsCompanyDetailsData.OddsCompanyTitleBean

import app.news.adapter.BaseHeaderQuickAdapter

import kotlinx.android.synthetic.main.layout_odds_company_details.view.*

@SuppressLint("NotifyDataSetChanged")
class OddCompanyDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * 当前选中公司的标题
     */
    internal var selectedTitle: String? = null
    // Holds the position passed to bind(); GameOddsAdapter shows the handicap column only when it
    // is 0. It stays -1 until bind() runs.
    internal var selectedIndex = -1

    private val dataList by lazy { arrayListOf<GameIndexDetailBean>() }

    private val companyDataList by lazy { arrayListOf<OddsCompanyTitleBean>() }

    private lateinit var detailAdapter: BaseHeaderQuickAdapter<GameIndexDetailBean>
    private lateinit var titleAdapter: BaseHeaderQuickAdapter<OddsCompanyTitleBean>

    init {
        setBackgroundColor(Color.WHITE)
        // Inflation must come first, because rvDetails, rvCompanyName and tvClose are looked up in
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_odds_company_details, this)

        detailAdapter = GameOddsAdapter(context, this@OddCompanyDetailsView, dataList)
        rvDetails.adapter = detailAdapter

        titleAdapter = CompanyTitleAdapter(context, this@OddCompanyDetailsView, companyDataList)
        rvCompanyName.adapter = titleAdapter

        // Moves the highlight to the tapped title, then replaces the detail rows with that
        // company's data.
        titleAdapter.setOnItemClickListener { _, position ->
            val bean = companyDataList[position]
            selectedTitle = bean.title
            titleAdapter.notifyDataSetChanged()
            dataList.clear()
            dataList.addAll(bean.data)
            detailAdapter.notifyDataSetChanged()
        }

        tvClose.setOnClickListener {
            visibility = GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun bind(position: Int, data: OddsCompanyDetailsData?, currentTitle: String?) {
        this.selectedIndex = position
        dataList.clear()
        selectedTitle = currentTitle
        companyDataList.clear()
        data?.company?.let {
            companyDataList.addAll(it)
        }
        titleAdapter.notifyDataSetChanged()

        // If no company title equals currentTitle, the company list is filled but the detail rows
        // stay empty.
        data?.company?.find {
            it.title == currentTitle
        }?.let {
            dataList.addAll(it.data)
        }
        detailAdapter.notifyDataSetChanged()
        visibility = VISIBLE

        // The empty state depends only on the company list, not on whether the detail rows have
        // data.
        if (companyDataList.isEmpty()) {
            multipleView?.showEmpty()
        } else {
            multipleView?.showContent()
        }
    }

}
