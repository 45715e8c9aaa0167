/*
 * Shows a per-company odds table with three tabs, backed by the asia, eu and bs lists of an
 * OddsData, plus a footer that holds max, min and average rows computed from the eu list. setData
 * stores the data, computes the summaries and fills the shared row list. Tab clicks call
 * refreshList to swap which list the adapter shows. onOddsUpdate merges pushed values into the
 * stored entries in place and recomputes the summaries; because the adapter rows are those same
 * objects, a redraw shows the merged values. setTournamentInfo supplies the id and type used for
 * tab labels, row blanking, footers and the details screen.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.event.OddsEvent
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.BallOddSData
import com.ixnelin.moment.entity.OddsData
import com.ixnelin.moment.module.live.OddDetailsActivity
import java.math.BigDecimal
import org.jetbrains.anko.startActivity

class BallOddView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Current tab: 1 maps to the asia list, 2 to eu and any other value to bs, as chosen in
     * refreshList.
     */
    private var selectedTab = 1
    /**
     * Backing list handed to the adapter; it holds references to the entries of oddsData, not
     * copies, so in-place merges show up on the next redraw.
     */
    private val _list: ArrayList<BallOddSData> by lazy { ArrayList() }
    private lateinit var adapter: BaseHeaderQuickAdapter<BallOddSData>
    private lateinit var footView: View
    private var tournamentType: String? = null
    private var tournamentId: String? = null
    /**
     * The three summary rows are built once at the end of init and then mutated by every parseOdds
     * call, so each footer row is always bound to the same instance.
     */
    private lateinit var minOdds: BallOddSData
    private lateinit var maxOdds: BallOddSData
    private lateinit var averageOdds: BallOddSData
    /**
     * Assigning this directly does not redraw anything; refreshList and onOddsUpdate read it
     * later.
     */
    var oddsData: OddsData? = null

    /**
     * Stores lookups by id, including null results.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    init {
        // Inflates with this view as root, so every id below is searched inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_ball_odd, this)

        (findChildView(R.id.tabAsia) as TextView).isSelected = true

        // Inflated against the RecyclerView only for layout params and left unattached; the
        // adapter takes it as its footer.
        footView =
            LayoutInflater.from(context)
                .inflate(R.layout.foot_odd, findChildView(R.id.recyclerView) as RecyclerView?, false)

        if (tournamentType == "2") {
            (findChildView(R.id.tabAsia) as TextView).text = "让球"
            (findChildView(R.id.tabEu) as TextView).text = "欧指"
            (findChildView(R.id.tabBs) as TextView).text = "大小"
        }

        adapter =
            object : BaseHeaderQuickAdapter<BallOddSData>(
                context,
                R.layout.item_odds,
                _list,
                footView,
            ) {
                // Columns a, b and c go on the left and d, e and f on the right; each right value
                // is coloured against its left partner.
                override fun convert(helper: SparseViewHolder, item: BallOddSData) {
                    helper.getTextView(R.id.tvCompanyName).text = item.company_name
                    helper.getTextView(R.id.tvHome2).text = item.a
                    helper.getTextView(R.id.tvHome3).text = item.c

                    helper.getTextView(R.id.tvRightHome2).text = item.d
                    helper.getTextView(R.id.tvRightHome3).text = item.f
                    helper.getTextView(R.id.tvHome1).text = item.b
                    helper.getTextView(R.id.tvRightHome1).text = item.e

                    // Red when the right value is higher, green when it is lower, grey when equal;
                    // for example e "1.95" against b "1.90" gives red, and "1.85" gives green.
                    helper.getTextView(R.id.tvRightHome1).setTextColor(
                        when {
                            compareOdds(item.e, item.b) > 0 -> ContextCompat.getColor(context, R.color.color_e34d59)
                            compareOdds(item.e, item.b) < 0 -> ContextCompat.getColor(
                                context,
                                R.color.color_00A870,
                            )

                            else -> ContextCompat.getColor(context, R.color.color666666)
                        },
                    )

                    helper.getTextView(R.id.tvRightHome3).setTextColor(
                        when {
                            compareOdds(item.f, item.c) > 0 -> ContextCompat.getColor(context, R.color.color_e34d59)
                            compareOdds(item.f, item.c) < 0 -> ContextCompat.getColor(
                                context,
                                R.color.color_00A870,
                            )

                            else -> ContextCompat.getColor(context, R.color.color666666)
                        },
                    )

                    helper.getTextView(R.id.tvRightHome2).setTextColor(
                        when {
                            compareOdds(item.d, item.a) > 0 -> ContextCompat.getColor(context, R.color.color_e34d59)
                            compareOdds(item.d, item.a) < 0 -> ContextCompat.getColor(
                                context,
                                R.color.color_00A870,
                            )

                            else -> ContextCompat.getColor(context, R.color.color666666)
                        },
                    )
                    // For the eu tab of type "2" tournaments, the middle pair is blanked after
                    // being filled above; the colours are still applied.
                    kotlin.run {
                        if (selectedTab == 2 && tournamentType == "2") {
                            helper.getTextView(R.id.tvHome2).text = ""
                            helper.getTextView(R.id.tvRightHome2).text = ""
                        } else {
                            helper.getTextView(R.id.tvHome2).text = item.a
                            helper.getTextView(R.id.tvRightHome2).text = item.d
                        }
                    }
                }
            }

        (findChildView(R.id.recyclerView) as RecyclerView).adapter = adapter

        (findChildView(R.id.tabAsia) as TextView).setOnClickListener {
            // Ignores repeat clicks. refreshList clears every tab's selection, so this tab is
            // marked selected only after that call; in the reverse order no tab would stay
            // selected.
            if (it.isSelected) return@setOnClickListener
            selectedTab = 1
            refreshList()
            it.isSelected = true

            findChildView(R.id.clEurSelect)!!.visibility = View.GONE
            findChildView(R.id.llAwaySelect)!!.visibility = View.VISIBLE
        }

        (findChildView(R.id.tabEu) as TextView).setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            selectedTab = 2
            refreshList()
            it.isSelected = true

            findChildView(R.id.clEurSelect)!!.visibility = View.GONE
            findChildView(R.id.llAwaySelect)!!.visibility = View.GONE
        }

        (findChildView(R.id.tabBs) as TextView).setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            selectedTab = 3
            refreshList()
            it.isSelected = true

            findChildView(R.id.clEurSelect)!!.visibility = View.VISIBLE
            findChildView(R.id.llAwaySelect)!!.visibility = View.GONE
        }

        // Opens the details screen for the clicked row of the current tab, passing that entry's
        // company_id and type with the stored tournament id and type.
        adapter.setOnItemClickListener { v, position ->
            context.startActivity<OddDetailsActivity>(
                "tournamentId" to tournamentId,
                "companyId" to _list[position].company_id,
                "oddsType" to _list[position].type,
                "tournamentType" to tournamentType,
            )
        }
        maxOdds = BallOddSData()
        minOdds = BallOddSData()
        averageOdds = BallOddSData()
    }

    /**
     * Returns the cached view when present; a cached null counts as a miss and triggers a fresh
     * findViewById.
     */
    private fun findChildView(@IdRes id: Int): View? {
        var childView = viewCache[id]
        if (childView == null) {
            childView = findViewById(id)
            viewCache[id] = childView
        }

        return childView
    }

    // Compares numerically, falling back to plain string order (null as "") when either side is
    // not a number.
    private fun compareOdds(a: String?, b: String?): Int = try {
        // A null argument makes !! throw, which lands in the string fallback; "2.10" against
        // "1.95" gives 1 numerically.
        java.lang.Double.compare(a!!.toDouble(), b!!.toDouble())
    } catch (e: Exception) {
        (a ?: "").compareTo(b ?: "")
    }

    /**
     * 移除列表所有内容,并赋值
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        (findChildView(R.id.tabAsia) as TextView).isSelected = false
        (findChildView(R.id.tabEu) as TextView).isSelected = false
        (findChildView(R.id.tabBs) as TextView).isSelected = false
        // Clears and notifies before repopulating, so the old rows are dropped even if the new
        // list is null.
        _list.clear()
        adapter.notifyDataSetChanged()
        // The footer's summary rows are shown only on tab 2, since parseOdds summarises the eu
        // list alone.
        if (selectedTab == 2) {
            footView.findViewById<ItemOddHeadView>(R.id.headFooter)!!.visibility = View.VISIBLE
            footView.findViewById<ItemOddHeadView>(R.id.footFooter)!!.visibility = View.VISIBLE
            footView.findViewById<ItemOddHeadView>(R.id.averageFooter)!!.visibility = View.VISIBLE
        } else {
            footView.findViewById<ItemOddHeadView>(R.id.headFooter)!!.visibility = View.GONE
            footView.findViewById<ItemOddHeadView>(R.id.footFooter)!!.visibility = View.GONE
            footView.findViewById<ItemOddHeadView>(R.id.averageFooter)!!.visibility = View.GONE
        }
        // A missing OddsData or a null category leaves the list empty, which then shows tvNoData.
        val odds: List<BallOddSData>? = when (selectedTab) {
            1 -> oddsData?.data?.asia
            2 -> oddsData?.data?.eu
            else -> oddsData?.data?.bs
        }
        odds?.let {
            _list.addAll(it)
        }
        if (_list.isEmpty()) {
            findChildView(R.id.tvNoData)!!.visibility = View.VISIBLE
        } else {
            findChildView(R.id.tvNoData)!!.visibility = View.GONE
        }


        adapter.notifyDataSetChanged()
    }

    /**
     * Applies a pushed odds update to data already given to setData. Each category in the event
     * carries a single entry, which is merged into the stored entry of the same company. Because
     * the displayed rows are those stored entries, a notify redraws them with the new values. The
     * summaries are then recomputed and rebound to the three footer rows. Any exception is
     * swallowed, so a failure partway leaves the earlier steps applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onOddsUpdate(event: OddsEvent) {
        try {
            // Does nothing if the event has no odds or setData has not yet stored any data.
            val newOdds = event.odds ?: return
            val currentData = oddsData?.data ?: return

            newOdds.eu?.let { updatedList ->
                mergeOddsByCompany(updatedList, currentData.eu)
            }
            newOdds.bs?.let { updatedList ->
                mergeOddsByCompany(updatedList, currentData.bs)
            }
            newOdds.asia?.let { updatedList ->
                mergeOddsByCompany(updatedList, currentData.asia)
            }
            // No list swap is needed: _list refers to the same objects that were merged just
            // above.
            adapter.notifyDataSetChanged()
            // 重新计算平均值，最大值,最小值
            oddsData?.let { parseOdds(it) }

            footView.findViewById<ItemOddHeadView>(R.id.headFooter)!!.bindData(
                maxOdds,
                tournamentType,
            )
            footView.findViewById<ItemOddHeadView>(R.id.footFooter)!!.bindData(
                minOdds,
                tournamentType,
            )
            footView.findViewById<ItemOddHeadView>(R.id.averageFooter)!!.bindData(
                averageOdds,
                tournamentType,
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Finds the first old entry with the same company_id and overwrites its d, e and f; a, b and c
     * are kept. If there is no match or the list is null, nothing changes.
     */
    private fun mergeOddsByCompany(
        newItem: BallOddSData,
        oldList: List<BallOddSData>?,
    ) {
        oldList?.find { it.company_id == newItem.company_id }?.let { oldItem ->
            if (newItem.d != "封") {
                oldItem.d = newItem.d
            }
            oldItem.e = newItem.e
            oldItem.f = newItem.f
        }
    }

    /**
     * Only stores the values and relabels the tabs; the list is not rebuilt. Rows read
     * tournamentType on each bind, while the footers receive it only on the next setData or
     * onOddsUpdate.
     */
    fun setTournamentInfo(
        tournamentType: String?,
        tournamentId: String?,
    ) {
        this.tournamentType = tournamentType
        this.tournamentId = tournamentId
        if (tournamentType == "2") {
            (findChildView(R.id.tabAsia) as TextView).text = "让球"
            (findChildView(R.id.tabEu) as TextView).text = "欧指"
            (findChildView(R.id.tabBs) as TextView).text = "大小"
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: OddsData) {
        // Kept so that tab switches and later updates can reach every category.
        oddsData = data
        _list.clear()
        adapter.notifyDataSetChanged()
        // Summaries are computed before the footers are bound below, so the footers show values
        // for this data.
        parseOdds(data)
        // Fills the rows from the asia list.
        data.data.asia?.let {
            _list.addAll(it)
        }
        adapter.notifyDataSetChanged()

        footView.findViewById<ItemOddHeadView>(R.id.headFooter)!!.bindData(maxOdds, tournamentType)
        footView.findViewById<ItemOddHeadView>(R.id.footFooter)!!.bindData(minOdds, tournamentType)
        footView.findViewById<ItemOddHeadView>(R.id.averageFooter)!!.bindData(
            averageOdds,
            tournamentType,
        )

        if (_list.isEmpty()) {
            findChildView(R.id.tvNoData)!!.visibility = View.VISIBLE
        } else {
            findChildView(R.id.tvNoData)!!.visibility = View.GONE
        }
        (findChildView(R.id.clHome) as ConstraintLayout).visibility = View.VISIBLE
        footView.visibility = View.VISIBLE
    }

    /**
     * Writes max, min and average for each of the eu columns a to f into the three summary rows.
     * For columns d, e and f, each row also records in its changeStatus field how the new value
     * compares with its a, b or c partner.
     */
    private fun parseOdds(data: OddsData) {
        // Returns 0.0 for null or unparseable input, so such values take part in the max as zeros.
        fun parseOrZero(s: String?): Double = try {
            s?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }

        // Empty and "封" values are excluded from the minimum and the average.
        fun String?.isNotBlankSkipSealed(): Boolean {
            return !TextUtils.isEmpty(this) && this != "封"
        }

        // Applies selector to every item, then passes the max, the min and the average to the
        // matching callbacks, in that order.
        fun <T> List<T>.summarizeOdds(
            selector: (T) -> String?,
            onMax: (String) -> Unit,
            onMin: (String) -> Unit,
            onAvg: (Double) -> Unit,
        ) {
            val values = map(selector)

            // Includes null and "封" values as 0.0, but passes the original string; on a tie the
            // first value wins.
            values.maxByOrNull { parseOrZero(it) }?.let(onMax)

            // If every value is null, empty or "封", onMin is not called and the previous minimum
            // stays.
            values
                .filter { it.isNotBlankSkipSealed() }
                .minByOrNull { parseOrZero(it) }
                ?.let(onMin)

            // Null, blank and "封" values are left out here as in the minimum, unless no other
            // value remains, in which case they count as 0.0; unparseable values count as 0.0. For
            // "1.90", "封" and "2.10", the max is "2.10", the min is "1.90" and the average is
            // (1.90+2.10)/2 = 2.0. An empty list averages to NaN, and BigDecimal(NaN) then
            // throws.
            onAvg(values.filter { it.isNotBlankSkipSealed() }.ifEmpty { values }.map { parseOrZero(it) }.average())
        }

        // An exception in any column, such as the NaN from an empty eu list, stops the remaining
        // columns, so they keep the values from the previous call.
        try {
            data.data.eu.summarizeOdds(
                { it.a },
                {
                    maxOdds.a = it

                },
                {
                    minOdds.a = it

                },
                {
                    // Rounds half up to two places and prints the result as a Double, so 1.8333
                    // becomes "1.83" and 2.0 becomes "2.0".
                    averageOdds.a = BigDecimal(it)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toDouble()
                        .toString()
                },
            )

            data.data.eu.summarizeOdds(
                { it.b },
                {
                    maxOdds.b = it
                },
                { minOdds.b = it },
                { averageOdds.b = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() },
            )

            data.data.eu.summarizeOdds(
                { it.c },
                { maxOdds.c = it },
                { minOdds.c = it },
                { averageOdds.c = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() },
            )

            // Column d runs after a, so it is compared against this call's a values. On the first
            // call d is still null and changeStatusD is left unset.
            data.data.eu.summarizeOdds(
                { it.d },
                {
                    if (maxOdds.d != null) {
                        // Stores the sign from compareOdds: positive when d exceeds a, negative
                        // when it is lower, zero when equal.
                        maxOdds.changeStatusD = compareOdds(it, maxOdds.a)
                    }
                    maxOdds.d = it
                },
                {
                    if (minOdds.d != null) {
                        minOdds.changeStatusD = compareOdds(it, minOdds.a)
                    }
                    minOdds.d = it
                },
                {
                    val average = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
                    if (averageOdds.d != null) {
                        // The comparison rounds the average the same way averageOdds.a was
                        // rounded. For example, 1.8333 against "1.83" gives 0.
                        averageOdds.changeStatusD = compareOdds(average, averageOdds.a)
                    }
                    averageOdds.d = average
                },
            )

            // Same as column d, with e compared against b.
            data.data.eu.summarizeOdds(
                { it.e },
                {
                    if (maxOdds.e != null) {
                        maxOdds.changeStatusE = compareOdds(it, maxOdds.b)
                    }
                    maxOdds.e = it
                },
                {
                    if (minOdds.e != null) {
                        minOdds.changeStatusE = compareOdds(it, minOdds.b)
                    }
                    minOdds.e = it
                },
                {
                    val average = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
                    if (averageOdds.e != null) {
                        averageOdds.changeStatusE = compareOdds(average, averageOdds.b)
                    }
                    averageOdds.e = average
                },
            )

            // Same as column d, with f compared against c.
            data.data.eu.summarizeOdds(
                { it.f },
                {
                    if (maxOdds.f != null) {
                        maxOdds.changeStatusF = compareOdds(it, maxOdds.c)
                    }
                    maxOdds.f = it
                },
                {
                    if (minOdds.f != null) {
                        minOdds.changeStatusF = compareOdds(it, minOdds.c)
                    }
                    minOdds.f = it
                },
                {
                    val average = BigDecimal(it).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
                    if (averageOdds.f != null) {
                        averageOdds.changeStatusF = compareOdds(average, averageOdds.c)
                    }
                    averageOdds.f = average
                },
            )
        } catch (ignored: Exception) {
        }
    }
}
