/*
 * Shows live match lists as five BallListView pages in a ViewPager, with a row of tab headers kept
 * in step with the pager. initData registers on EventBus, highlights the first tab and calls
 * loadMatches, which sets the date label, stores dateList for the date dialog and updates the
 * tvOtherCount badge. Header clicks and page swipes both go through selectTab, which moves the
 * pager and restyles every header. EventBus events arrive on the main thread: an EventBase
 * refetches the list and reloads every page, and a SocketNameEvent is parsed into score beans and
 * pushed to every page. View lookups go through getCachedView, whose cache is emptied in
 * onDestroyView.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.ui.BaseLazyFragment
import i.f.a.decor.IndexCallback
import app.ui.dialog.DateSelectDialog
import app.event.EventBase
import app.event.SocketNameEvent
import app.net.ResultCallback
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.LiveListData
import com.ixnelin.moment.entity.live.LiveTimeData
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.BallListView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveFrag : BaseLazyFragment(), IndexCallback {
    override fun onSelect(position: Int) {

    }

    /**
     * Index of the highlighted tab; selectTab sets it, and it matches the pager's current item.
     */
    private var currentTab = 0
    /**
     * Five pages built on first access, where page index equals tab index; the adapter, the date
     * dialog and both event handlers share this one array.
     */
    private val views by lazy { createViews() }
    /**
     * Null until the first successful loadMatches; it is handed to the date dialog as is.
     */
    private var dateList:ArrayList<LiveTimeData>? = null
    override fun getLayoutId(): Int = R.layout.frag_live

    override fun initData() {
        EventBus.getDefault().register(this)
        selectTab(0)
        loadMatches(0)
        try {
            // The last page (index 4) reports a count through this callback; it is shown on
            // tvOtherCount and the badge is hidden at zero. Any exception here is swallowed so the
            // rest of initData still runs.
            views.last().setOtherCountCallBack {
                getCachedView(R.id.tvOtherCount, TextView::class.java).text = it.toString()
                getCachedView(R.id.tvOtherCount, TextView::class.java).visibility = if (it > 0) View.VISIBLE else View.GONE
            }
        }catch (ex:Exception){}
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        getCachedView(R.id.tvDate, TextView::class.java).setOnClickListener {
            val dialog = DateSelectDialog(requireActivity())
            dialog.setOnDateSelectedListener(object: DateSelectDialog.OnDateSelectedListener {
                override fun onDateSelected(position:Int,time: String) {
                    getCachedView(R.id.tvDate, TextView::class.java).text = time
                    // The picked position goes only to the page the pager is showing, so the other
                    // pages keep their date.
                    views[getCachedView(R.id.viewPager, ViewPager::class.java).currentItem].setCurrent(position)
                }
            })
            dialog.setDates(dateList)
            dialog.show()
        }
        getCachedView(R.id.tvTab0, TextView::class.java).setOnClickListener {
            // The isSelected check skips selectTab when the tapped header is already active.
            if(!getCachedView(R.id.tvTab0, TextView::class.java).isSelected) selectTab(0)
        }
        getCachedView(R.id.tvTab1, TextView::class.java).setOnClickListener {
            if(!getCachedView(R.id.tvTab1, TextView::class.java).isSelected) selectTab(1)
        }
        getCachedView(R.id.tvTab2, TextView::class.java).setOnClickListener {
            if(!getCachedView(R.id.tvTab2, TextView::class.java).isSelected) selectTab(2)
        }

        // Tab 4 is clicked through its RelativeLayout container, and that container's own
        // selection state is what gets checked.
        getCachedView(R.id.rlTab4, RelativeLayout::class.java).setOnClickListener {
            if(!getCachedView(R.id.rlTab4, RelativeLayout::class.java).isSelected) selectTab(4)
        }

        // Swipes also go through selectTab, so the headers follow the pager as well as the clicks.
        getCachedView(R.id.viewPager, ViewPager::class.java).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })

        getCachedView(R.id.tvTab3, TextView::class.java).setOnClickListener {
            if(!getCachedView(R.id.tvTab3, TextView::class.java).isSelected) selectTab(3)
        }
    }

    /**
     * Only type 0 sends a request; any other value does nothing, and a failed request is ignored.
     */
    fun loadMatches(type: Int){
        if(type == 0) OkClientHelper.request(activity,"get_match_lists/3",LiveListData::class.java,object:ResultCallback{
            override fun onFailure(data: Any?) {
            }

            override fun onSuccess(data: Any?) {
                try {
                    data as LiveListData
                    if(data.data != null){
                        try {
                            // The first entry of date_list becomes the label; an empty list throws
                            // here and the label is left unchanged.
                            getCachedView(R.id.tvDate, TextView::class.java).text = data.data.date_list[0].date
                        } catch (ex: Exception) {

                        }
                        dateList = data.data.date_list
                    }
                    // Number of matches over all groups that have a match list
                    val size = data.data.match_list?.filter { it.list != null }?.flatMap { it.list }?.size
                    // Example: groups holding 3 and 2 matches plus one group with a null list give
                    // 5, and the badge is shown; a null match_list gives null, which is shown as 0
                    // and hidden.
                    getCachedView(R.id.tvOtherCount, TextView::class.java).text = (size?: 0).toString()
                    getCachedView(R.id.tvOtherCount, TextView::class.java).visibility = if((size?: 0) > 0) View.VISIBLE else View.GONE
                }catch (ex:Exception){

                }
            }

        })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The adapter hands out the views already in the array instead of inflating pages.
        getCachedView(R.id.viewPager, ViewPager::class.java).adapter = BallPagerAdapter()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: EventBase){
        loadMatches(0)
        views.forEach {
            it.reload()
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreEvent(event: SocketNameEvent){
        try {
            // fastjson parses the socket text as a JSON array of SocketScoreBean; a parse error is
            // dropped, and every page gets the same list.
            val data = JSON.parseArray(event.socket, SocketScoreBean::class.java)
            views.forEach {
                it.updateScores(data)
            }
        }catch (ex: Exception){}
    }
    /**
     * Moves the pager, resets all five headers to unselected at 15sp with their indicators gone,
     * then raises only the chosen one to 17sp with its indicator shown; an index outside 0..4
     * leaves every header cleared.
     */
    fun selectTab(index: Int){
        getCachedView(R.id.viewPager, ViewPager::class.java).currentItem = index
        currentTab = index
        getCachedView(R.id.tvTab0, TextView::class.java).isSelected = false
        getCachedView(R.id.tvTab1, TextView::class.java).isSelected = false
        getCachedView(R.id.tvTab2, TextView::class.java).isSelected = false
        getCachedView(R.id.tvTab4, TextView::class.java).isSelected = false
        getCachedView(R.id.tvTab3, TextView::class.java).isSelected = false
        getCachedView(R.id.tvTab0, TextView::class.java).textSize = 15f
        getCachedView(R.id.tvTab2, TextView::class.java).textSize = 15f
        getCachedView(R.id.tvTab4, TextView::class.java).textSize = 15f
        getCachedView(R.id.tvTab3, TextView::class.java).textSize = 15f
        getCachedView(R.id.tvTab1, TextView::class.java).textSize = 15f
        getCachedView(R.id.indicatorTab0, View::class.java).visibility = View.GONE
        getCachedView(R.id.indicatorTab1, View::class.java).visibility = View.GONE
        getCachedView(R.id.indicatorTab2, View::class.java).visibility = View.GONE
        getCachedView(R.id.indicatorTab4, View::class.java).visibility = View.GONE
        getCachedView(R.id.indicatorTab3, View::class.java).visibility = View.GONE
        when(currentTab){
            0 -> {
                getCachedView(R.id.tvTab0, TextView::class.java).isSelected = true
                getCachedView(R.id.tvTab0, TextView::class.java).textSize = 17f
                getCachedView(R.id.indicatorTab0, View::class.java).visibility = View.VISIBLE
            }
            1 -> {
                getCachedView(R.id.tvTab1, TextView::class.java).isSelected = true
                getCachedView(R.id.tvTab1, TextView::class.java).textSize = 17f
                getCachedView(R.id.indicatorTab1, View::class.java).visibility = View.VISIBLE
            }
            2 -> {
                getCachedView(R.id.tvTab2, TextView::class.java).isSelected = true
                getCachedView(R.id.tvTab2, TextView::class.java).textSize = 17f
                getCachedView(R.id.indicatorTab2, View::class.java).visibility = View.VISIBLE
            }
            3 -> {
                getCachedView(R.id.tvTab3, TextView::class.java).isSelected = true
                getCachedView(R.id.tvTab3, TextView::class.java).textSize = 17f
                getCachedView(R.id.indicatorTab3, View::class.java).visibility = View.VISIBLE
            }
            4 -> {
                getCachedView(R.id.tvTab4, TextView::class.java).isSelected = true
                getCachedView(R.id.tvTab4, TextView::class.java).textSize = 17f
                getCachedView(R.id.indicatorTab4, View::class.java).visibility = View.VISIBLE
            }
        }
    }

    private fun createViews() = Array(5){
        // Each page gets its array index as the second constructor argument.
        return@Array BallListView(requireContext(), it)
    }

    /**
     * Pages are never rebuilt; the same five instances are attached and detached as the pager
     * needs them.
     */
    inner class BallPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only detaches the page; it stays in views and is attached again later.
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page itself as the key, so identity is a plain
            // comparison.
            return view == `object`
        }

        override fun getCount(): Int {
            // Fixed at 5 to match the views array and the five tab headers.
            return 5
        }
    }

    /**
     * Maps ids to views of the current fragment view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so a new view hierarchy is not served views from the destroyed one.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    // Finds a view in the fragment's root view by id; views that were found are cached
    fun <T : View> getCachedView(id: Int, type: Class<T>): T {
        var view = viewCache[id]
        // Misses are not cached, so a later call tries findViewById again; the type argument only
        // fixes T and is not checked at runtime.
        if (null == view) {
            view = this.view?.findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view as T
    }
}
