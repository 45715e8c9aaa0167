/*
 * Shows a head-to-head history comparison between a tournament's home and away teams, and adapts
 * both the layout and the set of stat rows to tournamentType. The tournament id and type come from
 * setTournament or from the fragment arguments. initData adjusts the layout, attaches five
 * adapters and starts the first loadHistory. loadHistory chooses an endpoint by type and asks for
 * recentLimit matches per side. On success, bindHistory fills the logos, names and kill stats,
 * builds the comparison rows and hands each team's list to that team's two adapters. Choosing a
 * count in the dialog, or calling setTournament once the view exists, triggers a new load.
 */
package app.analyst

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.analyst.adapter.BattleListAdapter
import app.analyst.adapter.GamePkAdapter
import app.analyst.adapter.NearBattleTitleAdapter
import app.common.ui.BaseLazyFragment
import app.net.ResultCallback
import app.ui.dialog.GameRoundDialog
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameAnalyseHistoryBaseBean
import com.ixnelin.moment.entity.GameAnalyseHistoryBean
import com.ixnelin.moment.entity.GameAnalyseHistoryData
import com.ixnelin.moment.entity.GameAnalyseHistoryDetailBean
import com.ixnelin.moment.entity.GamePkBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

/**
 * State kept across reloads is the tournament id and type, the recent-match limit and the five
 * adapters, which are created once in initData and refilled by every successful load.
 */
class GameAnalyseHistoryFragment : BaseLazyFragment() {

    /**
     * Interpolated into the request query as is; if it is still null at request time, the string
     * template writes the text null into the query.
     */
    private var tournamentId: String? = null
    /**
     * Kept as a string and compared with "8" to "11" to choose the layout tweaks, the endpoint
     * path and the extra stat rows; it is also parsed to Int for BattleListAdapter.
     */
    private var tournamentType: String? = null
    private var compareAdapter: GamePkAdapter? = null
    private var homeListAdapter: NearBattleTitleAdapter? = null
    private var homeHistoryAdapter: BattleListAdapter? = null
    private var awayListAdapter: NearBattleTitleAdapter? = null
    private var awayHistoryAdapter: BattleListAdapter? = null
    /**
     * Sent as both home_limit and away_limit, and passed to the dialog as its preselected value;
     * it starts at 10 and changes only through onCountSelected.
     */
    private var recentLimit: Int = 10

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_analyse_history
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
    }

    override fun initData() {
        // Arguments fill only fields that are still null. For example, if setTournament("5", "9")
        // ran before creation and the arguments carry type "8", the type stays "9".
        val arg = arguments
        if (arg != null) {
            tournamentId = tournamentId ?: arg.getString("tournamentId")
            tournamentType = tournamentType ?: arg.getString("tournamentType")
        }
        // This runs after the type is read from arguments.
        updateLayoutForType()
        // Every adapter starts with null data and gets its rows only from bindHistory, so lists
        // stay empty until the first successful response.
        compareAdapter = GamePkAdapter(requireContext(), null, true)
        requireView().findViewById<RecyclerView>(R.id.game_analyse_history_comparison_recycle)!!.adapter =
            compareAdapter
        homeListAdapter = NearBattleTitleAdapter(requireContext(), null)
        requireView().findViewById<RecyclerView>(R.id.game_analyse_history_home_battle_title)!!.adapter =
            homeListAdapter
        // When the type is null, the constructor receives 8.
        homeHistoryAdapter = BattleListAdapter(tournamentType?.toInt()?:8, requireContext(), null)
        requireView().findViewById<RecyclerView>(R.id.game_analyse_history_home_historical_battle_list)!!.adapter =
            homeHistoryAdapter
        awayListAdapter = NearBattleTitleAdapter(requireContext(), null)
        requireView().findViewById<RecyclerView>(R.id.game_analyse_history_away_battle_title)!!.adapter =
            awayListAdapter
        awayHistoryAdapter = BattleListAdapter(tournamentType?.toInt()?:8, requireContext(), null)
        requireView().findViewById<RecyclerView>(R.id.game_analyse_history_away_historical_battle_list)!!.adapter =
            awayHistoryAdapter
        // This first request is sent only after all five adapters are assigned, so the adapter
        // calls at the end of bindHistory find them set.
        loadHistory(0)
    }

    override fun initListener() {
        // Tapping the recent-rounds row opens the count picker; the current count is read again
        // each time the dialog opens.
        requireView().findViewById<LinearLayout>(R.id.game_analyse_history_recent_rounds_container)!!
            .setOnClickListener {
                showCountPicker(it)
            }
    }

    private fun showCountPicker(it: View) {
        val dialog = GameRoundDialog(requireContext())
        // Preselects the current limit so the dialog reflects the last choice.
        dialog.setSelection(recentLimit)
        dialog.setClickListener { view ->
            onCountSelected(view)
        }
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun onCountSelected(it: View) {
        try {
            // A tag that is not an Int throws on the cast and lands in the empty catch, which
            // leaves both the label and recentLimit unchanged.
            val count = it.tag as Int
            view?.findViewById<TextView>(R.id.game_analyse_history_recent_rounds_radio)
                ?.text = "近${count}场"
            recentLimit = count
        } catch (_: Exception) {
        }
        // Runs even when the cast failed, so the list reloads with the previous limit.
        loadHistory(0)
    }

    @SuppressLint("SetTextI18n")
    private fun updateLayoutForType() {
        // What an earlier type hid, relabelled or widened is first put back as the layout has it.
        for (id in intArrayOf(R.id.game_analyse_history_comparison_coordinate_three, R.id.game_analyse_history_home_kill,
                R.id.game_analyse_history_home_death, R.id.game_analyse_history_away_kill, R.id.game_analyse_history_away_death,
                R.id.game_analyse_history_home_title_three, R.id.game_analyse_history_away_title_three))
            requireView().findViewById<View>(id)?.visibility = View.VISIBLE
        for (id in intArrayOf(R.id.game_analyse_history_home_title_two, R.id.game_analyse_history_away_title_two,
                R.id.game_analyse_history_home_title_three, R.id.game_analyse_history_away_title_three,
                R.id.game_analyse_history_home_title_four, R.id.game_analyse_history_away_title_four))
            // Titles two to four are cleared to empty text rather than restored. Types that
            // relabel none of them, such as "10" or "8", therefore show those titles blank.
            requireView().findViewById<TextView>(id)?.text = ""
        // The CSGO branch fixes title four at 50dp; resetting to WRAP_CONTENT here keeps that
        // width from carrying over to other types.
        requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_four)!!.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_four)!!.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // "11" hides the third comparison column, all four kill/death views and title three, and
        // relabels titles two and four. "10" only hides title three. "9" only relabels title
        // three. Any other value, including "8" and null, keeps just the reset state.
        when (tournamentType) {
            "11" -> { // CSGO
                requireView().findViewById<TextView>(R.id.game_analyse_history_comparison_coordinate_three)!!.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_home_kill)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_home_death)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_kill)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_death)?.visibility = View.GONE

                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_two)!!.text =
                    "R1/R16"
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_two)!!.text =
                    "R1/R16"

                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_three)!!.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_three)!!.visibility =
                    View.GONE

                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_four)!!.text =
                    "地图"
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_four)!!.text =
                    "地图"
                // The 50dp width is converted to pixels and truncated by toInt; the same width is
                // applied to both sides so the two columns line up.
                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_four)!!.layoutParams.width =
                    utils.dpToPx(requireContext(), 50f).toInt()
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_four)!!.layoutParams.width =
                    utils.dpToPx(requireContext(), 50f).toInt()
            }

            "10" -> { // DOTA2
                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_three)!!.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_three)!!.visibility =
                    View.GONE
            }

            "9" -> { // KOG
                requireView().findViewById<TextView>(R.id.game_analyse_history_home_title_three)!!.text =
                    "首暴君/主宰"
                requireView().findViewById<TextView>(R.id.game_analyse_history_away_title_three)!!.text =
                    "首暴君/主宰"
            }
            // LOL & others keep default layout
        }
    }

    /**
     * Both fields are overwritten unconditionally, nulls included; a null passed here lets
     * initData later fall back to the arguments.
     */
    fun setTournament(tournamentId: String?, tournamentType: String?) {
        this.tournamentId = tournamentId
        this.tournamentType = tournamentType
        // The view is only present once the fragment is created. Before that, the fields are just
        // stored for initData, which reads arguments only for a field still null.
        if (view?.findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view) != null) {
            updateLayoutForType()
            // The list adapters received their type as an Int when created; they are updated here
            // as well so rows already shown follow the new type before the reload replaces their
            // data.
            homeHistoryAdapter?.setBattleType(tournamentType)
            awayHistoryAdapter?.setBattleType(tournamentType)
            loadHistory(0)
        }
    }

    private fun loadHistory(type: Int) {
        // Switches to the progress state before the request; the callback later replaces it with
        // content or empty.
        requireView().findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view)!!.showProgress()
        // Types "8", null and any unknown value all fall through to the lol endpoint.
        val path = when (tournamentType) {
            "9" -> "kog_battles_history"
            "10" -> "dota2_battles_history"
            "11" -> "csgo_battles_history"
            else -> "lol_battles_history"
        }
        OkClientHelper.request(
            requireActivity(),
            "$path?tournament_id=$tournamentId&type=2&home_limit=$recentLimit&away_limit=$recentLimit",
            GameAnalyseHistoryData::class.java,
            object : ResultCallback {
                // The callback can arrive after the view is gone, so it reaches the view with
                // view?. and does not use requireView.
                override fun onSuccess(data: Any?) {
                    val bean = data as GameAnalyseHistoryData
                    // Only code 200 binds and shows content; any other code shows the empty state
                    // and leaves the previously bound data in the adapters.
                    if (bean.code == 200) {
                        bindHistory(bean.data!!)
                        view?.findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view)
                            ?.showContent()
                    } else {
                        view?.findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view)
                            ?.showEmpty()
                    }
                }

                // A failed request shows the empty state and makes no retry; a new load comes only
                // from the count dialog or setTournament.
                override fun onFailure(data: Any?) {
                    view?.findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view)
                        ?.showEmpty()
                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun bindHistory(history: GameAnalyseHistoryBean) {
        // Returns early once the view is destroyed; every requireView call below relies on this
        // check.
        if (view?.findViewById<MultipleLayout>(R.id.game_analyse_history_multiple_view) == null) return

        requireView().findViewById<NestedScrollView>(R.id.game_analyse_history_sv)!!.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.game_analyse_history_recent_rounds_container)!!.visibility =
            View.VISIBLE

        // Fill in empty beans so the bindings below always have a team and its base stats
        if (history.home == null) history.home = GameAnalyseHistoryDetailBean()
        // The defaults are written into the response bean itself, so the base!! accesses further
        // down cannot meet a null base.
        val homeData = history.home
        if (homeData.base == null) homeData.base = GameAnalyseHistoryBaseBean()
        if (history.away == null) history.away = GameAnalyseHistoryDetailBean()
        val awayData = history.away
        if (awayData.base == null) awayData.base = GameAnalyseHistoryBaseBean()

        // Glide is tied to this fragment's lifecycle; a null or failing team_logo shows the
        // default icon through the error drawable.
        Glide
            .with(this@GameAnalyseHistoryFragment)
            .load(homeData.base?.team_logo)
            .apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
            .into(requireView().findViewById<ImageView>(R.id.game_analyse_history_home_icon)!!)

        Glide
            .with(this@GameAnalyseHistoryFragment)
            .load(awayData.base?.team_logo)
            .apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
            .into(requireView().findViewById<ImageView>(R.id.game_analyse_history_away_icon)!!)

        requireView().findViewById<TextView>(R.id.game_analyse_history_home_name)!!.text =
            homeData.base?.team_name ?: ""
        requireView().findViewById<TextView>(R.id.game_analyse_history_away_name)!!.text =
            awayData.base?.team_name ?: ""

        // CSGO has its kill/death views hidden, so they are filled only for other types. Counts
        // print as kills/deaths/assists with missing values shown as 0, for example 12/5/20.
        if (tournamentType != "11") {
            requireView().findViewById<TextView>(R.id.game_analyse_history_home_kill)?.text =
                homeData.base?.kda ?: "0.0"
            requireView().findViewById<TextView>(R.id.game_analyse_history_home_death)?.text =
                ("${homeData.base?.kill_count ?: 0}/${homeData.base?.death_count ?: 0}/${homeData.base?.assist_count ?: 0}")
            requireView().findViewById<TextView>(R.id.game_analyse_history_away_kill)?.text =
                awayData.base?.kda ?: "0.0"
            requireView().findViewById<TextView>(R.id.game_analyse_history_away_death)?.text =
                ("${awayData.base?.kill_count ?: 0}/${awayData.base?.death_count ?: 0}/${awayData.base?.assist_count ?: 0}")
        }

        // Rows go to the adapter in this order: record, win rate, then four or five rows for the
        // type group, then the type-specific rows. That gives 8 rows for "8" and "9", 10 for "10",
        // 7 for "11" and 6 for any other type.
        val compareData = ArrayList<GamePkBean>()
        compareData.add(GamePkBean().apply {
            name = "战绩"
            // The record row and the win-rate row both plot success_ratio; the record row also
            // carries win and loss labels.
            homeValue = parseRatio(homeData.base!!.success_ratio)
            awayValue = parseRatio(awayData.base!!.success_ratio)
            // Type "8" takes its win and loss counts from success/fail, while every other type
            // uses success_count/fail_count.
            if (tournamentType == "8") {
                homeStandbyName = "${homeData.base!!.success}胜"
                homeStandbyNameLose = "${homeData.base!!.fail}负"
                awayStandbyName = "${awayData.base!!.success}胜"
                awayStandbyNameLose = "${awayData.base!!.fail}负"
            } else {
                homeStandbyName = "${homeData.base!!.success_count}胜"
                homeStandbyNameLose = "${homeData.base!!.fail_count}负"
                awayStandbyName = "${awayData.base!!.success_count}胜"
                awayStandbyNameLose = "${awayData.base!!.fail_count}负"
            }
        })
        compareData.add(GamePkBean().apply {
            name = "胜率"
            homeValue = parseRatio(homeData.base!!.success_ratio)
            awayValue = parseRatio(awayData.base!!.success_ratio)
        })

        if (tournamentType != "11") {
            compareData.add(GamePkBean().apply {
                name = "一血率"
                homeValue = parseRatio(homeData.base!!.first_blood_ratio)
                awayValue = parseRatio(awayData.base!!.first_blood_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "一塔率"
                homeValue = parseRatio(homeData.base!!.first_tower_ratio)
                awayValue = parseRatio(awayData.base!!.first_tower_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "五杀率"
                homeValue = parseRatio(homeData.base!!.five_kills_ratio)
                awayValue = parseRatio(awayData.base!!.five_kills_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "十杀率"
                homeValue = parseRatio(homeData.base!!.ten_kills_ratio)
                awayValue = parseRatio(awayData.base!!.ten_kills_ratio)
            })
        } else {
            compareData.add(GamePkBean().apply {
                name = "r1手枪胜"
                homeValue = parseRatio(homeData.base!!.one_pistol_ratio)
                awayValue = parseRatio(awayData.base!!.one_pistol_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "r16手枪胜"
                homeValue = parseRatio(homeData.base!!.sixteen_pistol_ratio)
                awayValue = parseRatio(awayData.base!!.sixteen_pistol_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "先胜五局"
                homeValue = parseRatio(homeData.base!!.five_kills_ratio)
                awayValue = parseRatio(awayData.base!!.five_kills_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "先胜十局"
                homeValue = parseRatio(homeData.base!!.ten_kills_ratio)
                awayValue = parseRatio(awayData.base!!.ten_kills_ratio)
            })
            compareData.add(GamePkBean().apply {
                name = "回合数>26.5"
                homeValue = parseRatio(homeData.base!!.is_twentysix_ratio)
                awayValue = parseRatio(awayData.base!!.is_twentysix_ratio)
            })
        }

        // These rows add to the group rows above. Type "11" and unknown types match no branch and
        // end with the group rows.
        when (tournamentType) {
            "8" -> {
                compareData.add(GamePkBean().apply {
                    name = "首小龙率"
                    homeValue = parseRatio(homeData.base!!.first_small_dragon_ratio)
                    awayValue = parseRatio(awayData.base!!.first_small_dragon_ratio)
                })
                compareData.add(GamePkBean().apply {
                    name = "首大龙率"
                    homeValue = parseRatio(homeData.base!!.first_big_dragon_ratio)
                    awayValue = parseRatio(awayData.base!!.first_big_dragon_ratio)
                })
            }

            "9" -> {
                compareData.add(GamePkBean().apply {
                    name = "首主宰率"
                    homeValue = parseRatio(homeData.base!!.first_dominates_ratio)
                    awayValue = parseRatio(awayData.base!!.first_dominates_ratio)
                })
                compareData.add(GamePkBean().apply {
                    name = "首暴君率"
                    homeValue = parseRatio(homeData.base!!.first_tyrants_ratio)
                    awayValue = parseRatio(awayData.base!!.first_tyrants_ratio)
                })
            }

            "10" -> {
                compareData.add(GamePkBean().apply {
                    name = "分均补刀"
                    // The averages go through parseRatio as well, so any numeric string is
                    // accepted here, not only a ratio between 0 and 1.
                    homeValue = parseRatio(homeData.base!!.last_hits_average)
                    awayValue = parseRatio(awayData.base!!.last_hits_average)
                })
                compareData.add(GamePkBean().apply {
                    name = "分均经济"
                    homeValue = parseRatio(homeData.base!!.money_average)
                    awayValue = parseRatio(awayData.base!!.money_average)
                })
                compareData.add(GamePkBean().apply {
                    name = "场均总击杀"
                    homeValue = parseRatio(homeData.base!!.kill_average)
                    awayValue = parseRatio(awayData.base!!.kill_average)
                })
                compareData.add(GamePkBean().apply {
                    name = "场均时长"
                    homeValue = parseRatio(homeData.base!!.duration_average)
                    awayValue = parseRatio(awayData.base!!.duration_average)
                })
            }
        }

        // The same logos and names are also bound to the guild header views, which are separate
        // from the top header.
        Glide
            .with(this@GameAnalyseHistoryFragment)
            .load(homeData.base!!.team_logo)
            .apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
            .into(requireView().findViewById<ImageView>(R.id.game_analyse_history_home_guild_icons)!!)
        Glide
            .with(this@GameAnalyseHistoryFragment)
            .load(awayData.base!!.team_logo)
            .apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
            .into(requireView().findViewById<ImageView>(R.id.game_analyse_history_away_guild_icons)!!)

        requireView().findViewById<TextView>(R.id.game_analyse_history_home_guild_name)
            ?.text = homeData.base!!.team_name ?: ""
        requireView().findViewById<TextView>(R.id.game_analyse_history_away_guild_name)
            ?.text = awayData.base!!.team_name ?: ""

        // Each side's title adapter and history adapter receive the same list, so both show the
        // same matches in the same order.
        compareAdapter?.refreshData(compareData)
        homeListAdapter?.replaceData(homeData.list)
        homeHistoryAdapter?.replaceData(homeData.list)
        awayListAdapter?.replaceData(awayData.list)
        awayHistoryAdapter?.replaceData(awayData.list)
    }

    /**
     * Turns a server string into a number for plotting. Null gives 0.0, "0.45" gives 0.45, and a
     * non-numeric value such as "45%" throws NumberFormatException, which is caught and gives 0.0.
     */
    private fun parseRatio(v: String?): Double {
        return try {
            v?.toDouble() ?: 0.0
        } catch (_: Exception) {
            0.0
        }
    }
}
