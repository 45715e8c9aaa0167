/*
 * Shows a tab strip of leagues, each backed by its own LeagueChildFrag, inside a MultipleLayout
 * that switches between offline, content and empty states. initData and the retry view both call
 * loadLeagues. Its callback either sets a layout state or, when the response code is 200, passes
 * the league list to showTabs, which rebuilds the tabs and childFrags in matching order. Selecting
 * a tab calls showChild with the tab's position, so childFrags indices must line up with tab
 * positions.
 */
package com.ixnelin.moment.module.leagueData

import android.os.Bundle
import android.widget.TextView
import app.net.ResultCallback
import app.common.ui.BaseLazyFragment
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.league.LeagueTabData
import com.ixnelin.moment.entity.score.SelectionBase
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout

class LeagueDataFrag : BaseLazyFragment() {

    /**
     * Child currently shown in frameContainer; it stays null until the first showChild and lets
     * the next switch hide it.
     */
    private var currentChild: LeagueChildFrag? = null
    /**
     * Holds one child per tab, in tab order, so a tab position doubles as an index into this list.
     */
    private val childFrags: MutableList<LeagueChildFrag> by lazy { ArrayList() }

    override fun initView() {
    }

    override fun initData() {
        loadLeagues(0)
    }

    override fun initListener() {
        val multipleLayout: MultipleLayout = requireView().findViewById(R.id.multipleLayout)!!

        // findRetryView may return null, in which case no retry handler is set; a retry reloads
        // the list the same way initData does.
        multipleLayout.findRetryView(null)?.apply{ setOnClickListener {
            loadLeagues(0)
        }}

        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)!!
        tabLayout.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0.
                showChild(tab?.position?:0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        val tvMatch: TextView = requireView().findViewById(R.id.tvMatch)!!
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        tvMatch.setOnClickListener{
            (requireActivity() as MainActivity).setDefaultTypeAndShow(TypeFragment.Match)
        }
    }

    fun loadLeagues(page: Int) {
        OkClientHelper.request(requireActivity(),
            "ranking/v2/get_league",
            LeagueTabData::class.java,
            object : ResultCallback {
                override fun onSuccess(`object`: Any?) {
                    view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showOffline()
                }

                // The object is cast to LeagueTabData; only code 200 leads to tabs, and every
                // other code leaves the empty view.
                override fun onFailure(`object`: Any?) {
                    val data = `object` as LeagueTabData
                    if (data.code == 200) {
                        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                        val leagueTabDataList: List<SelectionBase> = data.data
                        showTabs(leagueTabDataList)
                    } else {
                        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_league_data;
    }

    fun showTabs(tabs: List<SelectionBase>) {
        // Existing tabs and children are dropped first so that a reload does not append a second
        // set.
        view?.findViewById<TabLayout>(R.id.tabLayout)?.removeAllTabs()
        childFrags.clear()
        try {
            for (tab in tabs) {
                val frag = LeagueChildFrag()
                val b = Bundle()
                b.putLong("league_id", tab.league_id)
                b.putString("gb_short", tab.gb_short)
                b.putInt("type", tab.type)
                frag.arguments = b
                // The fragment goes into childFrags before its tab is added, because adding the
                // first tab to an empty TabLayout selects it and can fire onTabSelected, which
                // indexes childFrags at once.
                childFrags.add(frag)
                val tabView: TabLayout? = view?.findViewById(R.id.tabLayout)
                if (tabView != null) {
                    tabView.addTab(tabView.newTab().setText(tab.gb_short))
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Switches the visible child in one transaction: hide the current one, then add the target on
     * first use or show it if already added, so each child keeps its view between switches. An
     * index outside childFrags throws.
     */
    fun showChild(index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        val targetFrag = childFrags[index]
        if (currentChild != null) {
            transaction.hide(currentChild!!)
        }
        if (!targetFrag.isAdded) {
            transaction.add(R.id.frameContainer, targetFrag)
        } else {
            transaction.show(targetFrag)
        }
        transaction.commit()
        currentChild = targetFrag
    }

}
