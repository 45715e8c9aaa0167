/*
 * Runs a search screen that shows hot keywords and a saved search history, and shows results for a
 * typed or tapped keyword. The history lives in a linked set, is saved as a JSON array under the
 * "search_tag" preference, and is redrawn into history_flow by showHistory. loadData(1) fills the
 * hot-keyword flow. loadData(0) requests results for the current input and either shows an empty
 * message or passes the data to three prebuilt pages. Those pages are shown in a ViewPager that is
 * kept in step with a TabLayout. Clicks on the tabs and EventBus IndexEvent messages both change
 * the current page.
 */
package com.ixnelin.moment.module.home

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.event.IndexEvent
import app.net.ResultCallback
import app.util2.PrefsUtils
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.HotKeyData
import com.ixnelin.moment.entity.SearchAllBallData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.searchMatch.SearchAllMatchView
import com.ixnelin.moment.widget.searchMatch.SearchAnchorView
import com.ixnelin.moment.widget.searchMatch.SearchLivingView
import com.google.android.material.tabs.TabLayout
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_search_match.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchMatchActivity : BaseAct() {

    /**
     * A linked set keeps insertion order and drops duplicates, so searching a keyword that is
     * already saved leaves it at its first position.
     */
    private val searchHistory = linkedSetOf<String>()
    /**
     * Page order is all, anchor, living, which matches the tab labels and the index casts in
     * loadData.
     */
    private lateinit var views: Array<View>
    /**
     * Stays null until the hot-key response arrives; its order matches the children of flowTables
     * because both are built from the same list.
     */
    private var hotKeys: List<String?>? = null

    /**
     * New entries are merged with addAll, so any keyword already in the set keeps its place ahead
     * of the cached ones.
     */
    private fun loadCachedHistory() {
        // The preference read and parsing run off the main thread, and the set and view changes
        // are posted back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val history = PrefsUtils.getString2(this@SearchMatchActivity, "search_tag", "")

            // saveHistory writes "" for an empty set, so a cleared history skips parsing here.
            if (!history.isNullOrEmpty()) {
                val list = com.alibaba.fastjson.JSON.parseArray(history, String::class.java)
                launch(Dispatchers.Main) {
                    searchHistory.addAll(list)
                    if (searchHistory.isNotEmpty()) {
                        tv_history_del.visibility = View.VISIBLE
                        history_flow.visibility = View.VISIBLE
                        tv_history_edit.visibility = View.VISIBLE
                        showHistory()
                    }
                }
            }
        }
    }

    /**
     * Registers for IndexEvent, adds tabs in the same order as the pages, restores the history and
     * then requests hot keys.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        vpSearchType.adapter = SearchViewPagerAdapter()
        val arrays = arrayOf(
            "全部",
            "主播",
            getString(R.string.string_living)
        )
        for (item in arrays)
            tabLayout.addTab(tabLayout.newTab().setText(item))

        loadCachedHistory()
        loadData(1)
    }

    override fun initListener() {
        //编辑框监听
        tvSearch.setOnClickListener {
            if (inputETxt.text.toString().trim().isEmpty()) {
                finish()
            }
            // Returns to the idle layout: hides the empty message and the tabs and clears the
            // input.
            cl_mlayout.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
            tabLayout.visibility = View.GONE
            inputETxt.setText("")
        }
        // Only the IME search action is consumed by returning true; any other action returns false
        // and gets default handling.
        inputETxt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is saved and shown in the history before the request, and only when
                // utils.isInputValid returns false for the field.
                if (!utils.isInputValid(inputETxt, 0)) {
                    searchHistory.add(inputETxt.text.toString().trim())
                    saveHistory()
                    loadData(0)
                    hideKeyboard()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        //viewpager监听
        vpSearchType.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                // A null tab is skipped by the safe call; the tab listener below sets the page
                // back, and a null tab there falls back to page 0.
                tabLayout.getTabAt(position)?.select()
            }
        })
        //tabLayout监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                vpSearchType.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        //点击热搜内容
        flowTables.setOnItemClickListener { view, index ->
            inputETxt.setText(hotKeys?.get(index))
            inputETxt.setSelection(hotKeys?.get(index)?.length ?: 0)
            loadData(0)
        }

        ivBack.setOnClickListener {
            finish()
        }

        tv_history_edit.setOnClickListener {
            ly_edit_history.visibility = View.VISIBLE
            tv_history_edit.visibility = View.GONE
            // Edit mode shows the delete icons; showHistory(true) leaves the header views as they
            // are set here.
            showHistory(true)
        }
        //清空历史记录
        tvHistoryClear.setOnClickListener {
            ly_edit_history.visibility = View.GONE
            tv_history_del.visibility = View.GONE
            history_flow.visibility = View.GONE
            tv_history_edit.visibility = View.GONE
            searchHistory.clear()
            // Passing false skips a redraw, because the header and flow views were just hidden.
            saveHistory(false)
        }
        //退出历史记录编辑
        tvHistoryDelCancel.setOnClickListener {
            ly_edit_history.visibility = View.GONE
            // Leaving edit mode checks again whether the set is empty, because deletions only
            // removed single chips.
            if (searchHistory.isEmpty()) {
                tv_history_del.visibility = View.GONE
                history_flow.visibility = View.GONE
                tv_history_edit.visibility = View.GONE
            } else {
                tv_history_del.visibility = View.VISIBLE
                history_flow.visibility = View.VISIBLE
                tv_history_edit.visibility = View.VISIBLE
            }
            showHistory()
        }
        //历史记录点击传递
        history_flow.setOnItemClickListener { view, position ->
            if (ly_edit_history.visibility == View.VISIBLE)
                return@setOnItemClickListener
            inputETxt.setText(view.tag as String)
            inputETxt.setSelection((view.tag as String).length)
            loadData(0)
        }
    }

    override fun initView() {
        // The pager adapter reads this array, so it must be assigned before the adapter is
        // queried.
        views = arrayOf(
            SearchAllMatchView(this),
            SearchAnchorView(this),
            SearchLivingView(this)
        )
    }

    /**
     * Switches the pager to event.index, on the main thread; valid values are 0 to 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeItemEvent(event: IndexEvent) {
        vpSearchType.currentItem = event.index
    }

    override fun getLayoutId(): Int = R.layout.activity_search_match


    /**
     * Writes the whole set each time. Callers that have already updated the views pass false.
     */
    fun saveHistory(needUpdate: Boolean = true) {
        if (searchHistory.isEmpty())
            PrefsUtils.putString(this, "search_tag", "")
        else
            PrefsUtils.putString(
                this,
                "search_tag",
                com.alibaba.fastjson.JSON.toJSONString(searchHistory)
            )
        if (needUpdate)
            showHistory()
    }

    /**
     * Rebuilds every chip from the set on each call. In edit mode it also shows each chip's ivX
     * icon and leaves the visibility of the header views untouched.
     */
    fun showHistory(isEditMode: Boolean = false) {
        if (!isEditMode) {
            if (searchHistory.isEmpty()) {
                tv_history_del.visibility = View.GONE
                history_flow.visibility = View.GONE
                tv_history_edit.visibility = View.GONE
            } else {
                tv_history_del.visibility = View.VISIBLE
                history_flow.visibility = View.VISIBLE
                tv_history_edit.visibility = View.VISIBLE
            }
        }

        history_flow.removeAllViews()
        for (s in searchHistory) {
            val tableView = View.inflate(this, R.layout.item_search_tables_history, null)
            tableView.tag = s
            tableView.findViewById<TextView>(R.id.text_inf)!!.text = s
            if (isEditMode)
                tableView.findViewById<View>(R.id.ivX)!!.visibility = View.VISIBLE
            // Removes the keyword, saves the set and drops only this chip. The header stays
            // visible even when the set becomes empty, until edit mode is left.
            tableView.findViewById<View>(R.id.ivX)!!.setOnClickListener {
                searchHistory.remove(s)
                saveHistory(false)
                history_flow.removeView(tableView)
            }
            history_flow.addView(tableView)
            val count = history_flow.childCount

        }

    }

    /**
     * Type 1 loads hot keys and type 0 searches for the trimmed input; any other value does
     * nothing.
     */
    private fun loadData(type: Int) {
        when (type) {
            1 -> {
                OkClientHelper.request(this, "hot_key", HotKeyData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(o: Any?) {
                    }

                    override fun onFailure(o: Any?) {
                        // The flow is cleared and rebuilt. When data is null, hotKeys becomes null
                        // and the flow stays empty.
                        val result = o as HotKeyData
                        flowTables.removeAllViews()
                        hotKeys = result.data?.map {
                            it.hot_key
                        }
                        hotKeys?.forEach {
                            val tableView =
                                View.inflate(this@SearchMatchActivity, R.layout.item_search_tables, null)
                            val textView = tableView.findViewById<TextView>(R.id.text_inf)
                            textView!!.text = it
                            flowTables.addView(tableView)
                        }
                    }

                })
            }
            0 -> {
                // The progress view is replaced by showContent in both handlers below.
                multipleStatusView.showProgress()
                // The keyword is URL-encoded as UTF-8; for example "a b" becomes "a+b".
                val url = "match_search?keyword=" + URLEncoder.encode(inputETxt.text.toString().trim(), "UTF-8")
                OkClientHelper.request(this, url, SearchAllBallData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(o: Any?) {
                        multipleStatusView.showContent()
                        tabLayout.visibility = View.GONE
                        // isAtLeastN picks the two-argument Html.fromHtml with
                        // FROM_HTML_MODE_LEGACY, and the one-argument form is used below that
                        // level. The trimmed keyword is formatted into the string resource.
                        empty_view.text = if (isAtLeastN())
                            Html.fromHtml(
                                String.format(
                                    getString(R.string.string_search_empty_match),
                                    inputETxt.text.toString().trim()
                                ), Html.FROM_HTML_MODE_LEGACY
                            ) else Html.fromHtml(
                            String.format(
                                getString(R.string.string_search_empty_match),
                                inputETxt.text.toString().trim()
                            )
                        )
                        cl_mlayout.visibility = View.VISIBLE
                        empty_view.visibility = View.VISIBLE
                    }

                    override fun onFailure(o: Any?) {
                        val result = o as SearchAllBallData
                        // The empty state is chosen when data is null or all three lists are null
                        // or empty. For example, ball = [], match_list = null and anchor_list = []
                        // shows the empty message.
                        if (result.data == null
                            || (result.data!!.ball.isNullOrEmpty() && result.data!!.match_list.isNullOrEmpty() &&
                                    result.data!!.anchor_list.isNullOrEmpty())
                        ) {
                            cl_mlayout.visibility = View.VISIBLE
                            empty_view.visibility = View.VISIBLE
                            tabLayout.visibility = View.GONE
                            empty_view.text = if (isAtLeastN())
                                Html.fromHtml(
                                    String.format(
                                        getString(R.string.string_search_empty_match),
                                        inputETxt.text.toString().trim()
                                    ), Html.FROM_HTML_MODE_LEGACY
                                ) else Html.fromHtml(
                                String.format(
                                    getString(R.string.string_search_empty_match),
                                    inputETxt.text.toString().trim()
                                )
                            )
                            multipleStatusView.showContent()
                            return
                        } else {
                            // Otherwise the idle layout is hidden and the tabs are shown. Page 0
                            // gets the whole data object, page 1 gets anchor_list and page 2 gets
                            // ball.
                            cl_mlayout.visibility = View.GONE
                            tabLayout.visibility = View.VISIBLE

                            val result1 = result.data!!

                            (views[0] as SearchAllMatchView).setData(result1)
                            (views[1] as SearchAnchorView).setData(result1.anchor_list)
                            (views[2] as SearchLivingView).setData(result1.ball)
                        }
                        multipleStatusView.showContent()
                    }
                })
            }
        }
    }

    /**
     * Reuses the fixed views array instead of creating pages. instantiateItem adds the prebuilt
     * view, destroyItem removes it, and pages are matched by reference.
     */
    inner class SearchViewPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount() = views.size
    }

    private fun hideKeyboard() {
        // Hides the soft keyboard using the input field's window token.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputETxt.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData, so the destroyed activity no longer receives
        // IndexEvent.
        EventBus.getDefault().unregister(this)
    }
}
