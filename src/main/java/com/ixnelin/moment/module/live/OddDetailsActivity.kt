/*
 * Shows how the odds of one tournament changed over time for a chosen company, alongside a company
 * list for switching. initData reads tournamentId, companyId, oddsType and tournamentType from the
 * intent, builds adapters over the shared lists companyData and oddsData, sets the column titles
 * and starts loadOdds. loadOdds shows progress and requests the records; on success it replaces
 * oddsData and fills companyData only while that list is empty. Clicking a company changes
 * companyId and reloads, and replies for a company no longer selected are dropped. initListener
 * uses the lateinit companyAdapter, so initData must run first.
 */
package com.ixnelin.moment.module.live

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.ResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BallOddSData
import com.ixnelin.moment.entity.OddsDetailsData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

class OddDetailsActivity : BaseAct() {
    private var tournamentId: String? = null
    private var companyId: Long = 0L
    private var oddsType = 0
    private var tournamentType: String? = null
    override fun getLayoutId(): Int = R.layout.activity_odds_details

    override fun initData() {
        tournamentId = intent.getStringExtra("tournamentId")
        // Missing extras fall back to 0 for companyId and oddsType.
        companyId = intent.getLongExtra("companyId", 0L)
        oddsType = intent.getIntExtra("oddsType", 0)
        tournamentType = intent.getStringExtra("tournamentType")
        companyAdapter = object : BaseHeaderQuickAdapter<BallOddSData>(this, R.layout.item_odds_title, companyData) {
            override fun convert(holder: SparseViewHolder?, item: BallOddSData?) {
                holder!!.getTextView(R.id.tvCompanyName).text = item!!.name
                // The selected company gets white text and the highlight shape; the others get
                // grey text, and a resource of 0 clears their background.
                holder.getTextView(R.id.tvCompanyName).setTextColor(if(item.company_id == companyId) Color.WHITE else ContextCompat.getColor(this@OddDetailsActivity, R.color.colorGrayText))
                holder.itemView.setBackgroundResource(if(item.company_id == companyId) R.drawable.shape_odd_details_company else 0)
            }
        }
        getCachedView(R.id.rvCompany, RecyclerView::class.java).adapter = companyAdapter
        oddsAdapter = object : BaseHeaderQuickAdapter<BallOddSData>(this, R.layout.item_odds_data, oddsData) {
            override fun convert(holder: SparseViewHolder?, item: BallOddSData?) {
                // '#' in change_time is shown as a space, e.g. "a#b" becomes "a b".
                holder!!.getTextView(R.id.tvTimes).text = item!!.change_time?.replace("#", " ")
                holder.getTextView(R.id.tvHomeWin).text = item.b
                holder.getTextView(R.id.tvOdds).text = item.a
                holder.getTextView(R.id.tvAwayWin).text = item.c
                // Rows are striped by the parity of the itemView tag, which must hold an Int or
                // the cast throws; even tags get colorBackground, odd tags white.
                holder.itemView.setBackgroundColor(if((holder.itemView.tag as Int) % 2 == 0) ContextCompat.getColor(this@OddDetailsActivity, R.color.colorBackground) else Color.WHITE)
            }
        }
        getCachedView(R.id.rvOdds, RecyclerView::class.java).adapter = oddsAdapter
        updateTitles()
        loadOdds(0)
    }
    fun loadOdds(resort: Int){
        getCachedView(R.id.multipleLayout, MultipleLayout::class.java).showProgress()
        // This snapshot lets the reply be matched against the company selected when it arrives.
        val requestCompanyId = companyId
        // status is 0 when tournamentType is "1" and 1 otherwise; id is always 1.
        OkClientHelper.request(this,"getoddsrecord?tournament_id=$tournamentId&company_id=$companyId&type=$oddsType&id=1&status=${if(tournamentType == "1") 0 else 1}",OddsDetailsData::class.java,object: ResultCallback{
            override fun onFailure(data: Any?) {
                getCachedView(R.id.multipleLayout, MultipleLayout::class.java).showContent()
            }

            override fun onSuccess(data: Any?) {
                data as OddsDetailsData
                // A reply for a company that has since been replaced is dropped, and the progress
                // view stays up for the newer request.
                if(requestCompanyId != companyId) return
                if(data.code == 200){
                    data.data.data?.let {
                        oddsData.clear()
                        oddsData.addAll(it)
                        oddsAdapter.notifyDataSetChanged()
                    }
                    data.data.company?.let {
                        // Only the first reply that carries companies fills the list, so later
                        // reloads keep its order.
                        if(companyData.isEmpty()){
                            companyData.addAll(it)
                            companyAdapter.notifyDataSetChanged()
                        }
                    }
                }
                getCachedView(R.id.multipleLayout, MultipleLayout::class.java).showContent()
            }

        })
    }
    override fun initListener() {
        companyAdapter.setOnItemClickListener { _, position ->
            companyId = companyData[position].company_id
            loadOdds(0)
            // Redraws the company rows at once so the highlight moves before the new odds arrive.
            companyAdapter.notifyDataSetChanged()
        }
        getCachedView(R.id.ivBack, ImageView::class.java).setOnClickListener { finish() }
    }

    private val companyData by lazy { arrayListOf<BallOddSData>() }
    private val oddsData by lazy { arrayListOf<BallOddSData>() }
    override fun initView() {
        initStatusBar(true)
    }
    private lateinit var companyAdapter: BaseHeaderQuickAdapter<BallOddSData>
    private lateinit var oddsAdapter: BaseHeaderQuickAdapter<BallOddSData>
    private fun updateTitles() {
        getCachedView(R.id.tvHomeTitle, TextView::class.java).text = if(oddsType == 3) "大球" else "主胜"
        // The middle title is empty only for oddsType 2 with tournamentType "2".
        getCachedView(R.id.tvMiddleTitle, TextView::class.java).text = if(oddsType == 2 && tournamentType == "2") "" else if(oddsType == 2) "平局" else "盘口"
        getCachedView(R.id.tvAwayTitle, TextView::class.java).text = if(oddsType == 3) "小球" else "客胜"
        // Types 1, 2 and 3 each have their own label; any other value gets the same label as type
        // 3.
        getCachedView(R.id.tvChangeTitle,TextView::class.java).text = when(oddsType){
            1 -> "让球变化"
            3 -> "大小变化"
            2 -> "欧指变化"
            else -> "大小变化"
        }
    }

    private val viewCache = mutableMapOf<Int, View?>()

    // Finds a view by id; views that were found are cached
    fun <T : View> getCachedView(id: Int, type: Class<T>): T {
        // Same lookup cache as the fragment's, but never cleared, so it lives as long as the
        // activity.
        var view = viewCache[id]
        if (null == view) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view as T
    }
}
