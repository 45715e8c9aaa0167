/*
 * Shows a head-to-head battle analysis for one tournament. The tournament id and type come from
 * the fragment arguments or from updateTournament. The type selects which header columns are
 * shown, which analysis endpoint is requested and which comparison rows are built. initData must
 * create the three adapters before the first loadBattleData, because fillBattleData pushes its
 * results into them. The multipleLayout view switches between progress, content and empty states,
 * and its lookup also tells whether the fragment's view still exists.
 */
package app.analyst

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.analyst.adapter.BattleListAdapter
import app.analyst.adapter.BattleTitleAdapter
import app.analyst.adapter.GamePkAdapter
import app.common.ui.BaseLazyFragment
import app.net.ResultCallback
import app.util2.utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameAnalyseBattleBaseBean
import com.ixnelin.moment.entity.GameAnalyseBattleBaseTeamBean
import com.ixnelin.moment.entity.GameAnalyseBattleBean
import com.ixnelin.moment.entity.GameAnalyseData
import com.ixnelin.moment.entity.GamePkBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

class GameAnalyseBattleFragment : BaseLazyFragment() {
	/**
	 * Set by updateTournament or from the arguments. A value already set takes precedence over the
	 * arguments in initData.
	 */
	var tournamentId: String? = null
	var tournamentType: String? = null

	var pkAdapter: GamePkAdapter? = null
	var playerAdapter: BattleTitleAdapter? = null
	var roundAdapter: BattleListAdapter? = null

	override fun getLayoutId(): Int = R.layout.fragment_game_analyse_battle

	override fun initView() {}

	override fun initListener() {}

	override fun initData() {
		arguments?.apply {
			// The elvis keeps an id passed to updateTournament before the view existed, so the
			// arguments only fill in a field that is still null.
			tournamentId = tournamentId ?: getString("tournamentId")
			tournamentType = tournamentType ?: getString("tournamentType")
		}

		updateTypeLayout()
		pkAdapter = GamePkAdapter(requireContext(), null, true)
		requireView().findViewById<RecyclerView>(R.id.recycler_pk)!!.adapter = pkAdapter
		playerAdapter = BattleTitleAdapter(requireContext(), null)
		requireView().findViewById<RecyclerView>(R.id.recycler_team)!!.adapter = playerAdapter
		// A null type falls back to 8, the same code that later in fillBattleData adds the two
		// dragon rows.
		val gameType = tournamentType?.toInt() ?: 8
		roundAdapter = BattleListAdapter(gameType, requireContext(), null)
		requireView().findViewById<RecyclerView>(R.id.recycler_round)!!.adapter = roundAdapter
		loadBattleData(0)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	fun updateTypeLayout() {
		// Only types 11, 10 and 9 change the headers; every other type keeps the layout defaults.
		// What an earlier type hid, relabelled or widened is first put back as the layout has it.
		for (id in intArrayOf(R.id.tv_battle_kill_dead_title, R.id.tv_battle_kill_health_home, R.id.tv_battle_kill_dead_home,
				R.id.tv_battle_kill_dead_away, R.id.tv_battle_kill_health_away, R.id.tv_battle_mvp))
			requireView().findViewById<View>(id)?.visibility = View.VISIBLE
		for (id in intArrayOf(R.id.tv_battle_round_title, R.id.tv_battle_mvp, R.id.tv_battle_tower_title))
			requireView().findViewById<TextView>(id)?.text = ""
		// Type 11 widens this header to 50dp, so the width is reset on every call so that a later
		// type does not keep it.
		requireView().findViewById<TextView>(R.id.tv_battle_tower_title)!!.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
		when (tournamentType) {
			"11" -> {
				requireView().findViewById<TextView>(R.id.tv_battle_kill_dead_title)!!.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_kill_health_home)!!.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_kill_dead_home)?.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_kill_dead_away)?.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_kill_health_away)?.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_round_title)!!.text = "R1/R16"
				requireView().findViewById<TextView>(R.id.tv_battle_mvp)!!.visibility = View.GONE
				requireView().findViewById<TextView>(R.id.tv_battle_tower_title)!!.text = "地图"
				// Converts 50dp to pixels for the current screen density, and toInt drops any
				// fraction.
				requireView().findViewById<TextView>(R.id.tv_battle_tower_title)!!.layoutParams.width = utils.dpToPx(requireContext(), 50f).toInt()
			}
			"10" -> {
				requireView().findViewById<TextView>(R.id.tv_battle_mvp)!!.visibility = View.GONE
			}
			"9" -> {
				requireView().findViewById<TextView>(R.id.tv_battle_mvp)!!.text = "首暴君/主宰"
			}
		}
	}

	/**
	 * Turns a ratio string into a bar value that can never fail. For example, "0.45" gives 0.45,
	 * null gives 0.0 through the elvis, and a non-numeric string such as "abc" throws
	 * NumberFormatException, which the catch turns into 0.0.
	 */
	fun parseDoubleOrZero(value: String?): Double {
		return try {
			value?.toDouble() ?: 0.0
		} catch (_: Exception) {
			0.0
		}
	}

	/**
	 * The new id and type are stored first, so if the view does not exist yet, initData later
	 * picks them up instead of the arguments.
	 */
	fun updateTournament(id: String?, type: String?) {
		tournamentId = id
		tournamentType = type
		// When there is no view, view is null and the lookup yields null, so nothing touches views
		// that are not there.
		if (view?.findViewById<MultipleLayout>(R.id.multipleLayout) == null) return
		updateTypeLayout()
		// The round adapter was built with the type from initData, so it has to be told about the
		// change to lay out its rows for the new game.
		roundAdapter?.setBattleType(type)
		loadBattleData(0)
	}

	fun loadBattleData(page: Int) {
		// Shows the loading state before the request. Each callback path then replaces it with
		// either content or empty.
		requireView().findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
		// Type codes: 11 = CS:GO, 10 = Dota2, 9 = KOG, anything else = LoL
		val uri = when (tournamentType) {
			"11" -> "csgo_battles_analysis"
			"10" -> "dota2_battles_analysis"
			"9" -> "kog_battles_analysis"
			else -> "lol_battles_analysis"
		}
		// The query carries the tournament id together with fixed type=2 and limit=10 values, and
		// the response is parsed into GameAnalyseData.
		OkClientHelper.request(requireActivity(), "$uri?tournament_id=$tournamentId&type=2&limit=10", GameAnalyseData::class.java, object : ResultCallback {
			override fun onFailure(error: Any?) {
				// Uses view? because the fragment's view may already be destroyed when the
				// callback arrives.
				view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
			}

			override fun onSuccess(result: Any?) {
				// The cast relies on the result being the GameAnalyseData class passed to the
				// request. Only code 200 fills the views, and any other code shows the empty
				// state.
				val data = result as GameAnalyseData
				if (data.code == 200) {
					fillBattleData(data.data)
					view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
				} else {
					view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
				}
			}
		})
	}

	@SuppressLint("SetTextI18n")
	fun fillBattleData(data: GameAnalyseBattleBean) {
		// Guards against a response that arrives after the view is gone, because the requireView
		// calls below would throw.
		if (view?.findViewById<MultipleLayout>(R.id.multipleLayout) == null) return
		requireView().findViewById<NestedScrollView>(R.id.nest_scrollview)!!.visibility = View.VISIBLE
		// Null base, home or away sections are replaced with empty beans, so the field reads below
		// do not hit null. Missing fields then show as empty text or zero.
		if (data.base == null) data.base = GameAnalyseBattleBaseBean()
		if (data.base.home == null) data.base.home = GameAnalyseBattleBaseTeamBean()
		if (data.base.away == null) data.base.away = GameAnalyseBattleBaseTeamBean()

		// The same home and away logos are loaded into two image pairs, the team header here and
		// the battle table below. Both use the default logo as placeholder and on error.
		Glide.with(this).load(data.base.home.team_logo)
			.apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
			.into(requireView().findViewById<ImageView>(R.id.img_team_1)!!)
		Glide.with(this).load(data.base.away.team_logo)
			.apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
			.into(requireView().findViewById<ImageView>(R.id.img_team_2)!!)
		requireView().findViewById<TextView>(R.id.tv_team_1)!!.text = data.base.home.team_name ?: ""
		requireView().findViewById<TextView>(R.id.tv_team_2)!!.text = data.base.away.team_name ?: ""
		Glide.with(this).load(data.base.home.team_logo)
			.apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
			.into(requireView().findViewById<ImageView>(R.id.img_team_logo_1)!!)
		Glide.with(this).load(data.base.away.team_logo)
			.apply(RequestOptions().error(R.mipmap.icon_game_default_logo).placeholder(R.mipmap.icon_game_default_logo))
			.into(requireView().findViewById<ImageView>(R.id.img_team_logo_2)!!)
		requireView().findViewById<TextView>(R.id.tv_battle_team_name_1)?.text = data.base.home.team_name ?: ""
		requireView().findViewById<TextView>(R.id.tv_battle_team_name_2)?.text = data.base.away.team_name ?: ""

		// The KDA views are hidden for type 11 by updateTypeLayout, so they are only filled for
		// other types.
		if (tournamentType != "11") {
			requireView().findViewById<TextView>(R.id.tv_battle_kill_health_home)?.text = data.base.home.kda ?: "0.0"
			// Builds kills/deaths/assists text, for example 12/5/20. Null counts show as 0, giving
			// 0/0/0.
			requireView().findViewById<TextView>(R.id.tv_battle_kill_dead_home)?.text = "${data.base.home.kill_count ?: 0}/${data.base.home.death_count ?: 0}/${data.base.home.assist_count ?: 0}"
			requireView().findViewById<TextView>(R.id.tv_battle_kill_health_away)?.text = data.base.away.kda ?: "0.0"
			requireView().findViewById<TextView>(R.id.tv_battle_kill_dead_away)?.text = "${data.base.away.kill_count ?: 0}/${data.base.away.death_count ?: 0}/${data.base.away.assist_count ?: 0}"
		}

		// Row order matters because the adapter shows rows as listed. There are two shared rows,
		// then four for non-11 types or five for type 11, then extra rows per type. That gives 8
		// rows for types 8 and 9, 9 rows for type 10, 7 rows for type 11 and 6 rows for any other
		// type.
		val gamePk = ArrayList<GamePkBean>()
		val battle = GamePkBean()
		battle.name = "战绩"
		// Both the record row and the win-rate row use success_ratio as their bar values. The
		// record row also adds win and loss count labels for each side.
		battle.homeValue = parseDoubleOrZero(data.base.home.success_ratio)
		battle.awayValue = parseDoubleOrZero(data.base.away.success_ratio)
		battle.homeStandbyName = "${data.base.home.success_count}胜"
		battle.homeStandbyNameLose = "${data.base.home.fail_count}负"
		battle.awayStandbyName = "${data.base.away.success_count}胜"
		battle.awayStandbyNameLose = "${data.base.away.fail_count}负"
		gamePk.add(battle)

		val win = GamePkBean()
		win.name = "胜率"
		win.homeValue = parseDoubleOrZero(data.base.home.success_ratio)
		win.awayValue = parseDoubleOrZero(data.base.away.success_ratio)
		gamePk.add(win)

		if (tournamentType != "11") {
			val bloodRate = GamePkBean()
			bloodRate.name = "一血率"
			bloodRate.homeValue = parseDoubleOrZero(data.base.home.first_blood_ratio)
			bloodRate.awayValue = parseDoubleOrZero(data.base.away.first_blood_ratio)
			gamePk.add(bloodRate)

			val towerRate = GamePkBean()
			towerRate.name = "一塔率"
			towerRate.homeValue = parseDoubleOrZero(data.base.home.first_tower_ratio)
			towerRate.awayValue = parseDoubleOrZero(data.base.away.first_tower_ratio)
			gamePk.add(towerRate)

			val fiveRate = GamePkBean()
			fiveRate.name = "五杀率"
			fiveRate.homeValue = parseDoubleOrZero(data.base.home.five_kills_ratio)
			fiveRate.awayValue = parseDoubleOrZero(data.base.away.five_kills_ratio)
			gamePk.add(fiveRate)

			val tenRate = GamePkBean()
			tenRate.name = "十杀率"
			tenRate.homeValue = parseDoubleOrZero(data.base.home.ten_kills_ratio)
			tenRate.awayValue = parseDoubleOrZero(data.base.away.ten_kills_ratio)
			gamePk.add(tenRate)
		} else {
			// These five rows replace the first-blood, tower and kill rows for type 11.
			val pistolR1 = GamePkBean()
			pistolR1.name = "R1手枪胜"
			pistolR1.homeValue = parseDoubleOrZero(data.base.home.one_pistol_ratio)
			pistolR1.awayValue = parseDoubleOrZero(data.base.away.one_pistol_ratio)
			gamePk.add(pistolR1)

			val pistolR16 = GamePkBean()
			pistolR16.name = "R16手枪胜"
			pistolR16.homeValue = parseDoubleOrZero(data.base.home.sixteen_pistol_ratio)
			pistolR16.awayValue = parseDoubleOrZero(data.base.away.sixteen_pistol_ratio)
			gamePk.add(pistolR16)

			val firstFive = GamePkBean()
			firstFive.name = "先胜五局"
			firstFive.homeValue = parseDoubleOrZero(data.base.home.five_kills_ratio)
			firstFive.awayValue = parseDoubleOrZero(data.base.away.five_kills_ratio)
			gamePk.add(firstFive)

			val firstTen = GamePkBean()
			firstTen.name = "先胜十局"
			firstTen.homeValue = parseDoubleOrZero(data.base.home.ten_kills_ratio)
			firstTen.awayValue = parseDoubleOrZero(data.base.away.ten_kills_ratio)
			gamePk.add(firstTen)

			val roundCount = GamePkBean()
			roundCount.name = "回合数>26.5"
			roundCount.homeValue = parseDoubleOrZero(data.base.home.is_twentysix_ratio)
			roundCount.awayValue = parseDoubleOrZero(data.base.away.is_twentysix_ratio)
			gamePk.add(roundCount)
		}

		// Only the three types checked here add extra rows. Type 11 and any other code stop at the
		// rows built above.
		if (tournamentType == "8") {
			val firstSmall = GamePkBean()
			firstSmall.name = "首小龙率"
			firstSmall.homeValue = parseDoubleOrZero(data.base.home.first_small_dragon_ratio)
			firstSmall.awayValue = parseDoubleOrZero(data.base.away.first_small_dragon_ratio)
			gamePk.add(firstSmall)

			val firstBig = GamePkBean()
			firstBig.name = "首大龙率"
			firstBig.homeValue = parseDoubleOrZero(data.base.home.first_big_dragon_ratio)
			firstBig.awayValue = parseDoubleOrZero(data.base.away.first_big_dragon_ratio)
			gamePk.add(firstBig)
		} else if (tournamentType == "9") {
			val firstDominate = GamePkBean()
			firstDominate.name = "首主宰率"
			firstDominate.homeValue = parseDoubleOrZero(data.base.home.first_dominates_ratio)
			firstDominate.awayValue = parseDoubleOrZero(data.base.away.first_dominates_ratio)
			gamePk.add(firstDominate)

			val firstTyrant = GamePkBean()
			firstTyrant.name = "首暴君率"
			firstTyrant.homeValue = parseDoubleOrZero(data.base.home.first_tyrants_ratio)
			firstTyrant.awayValue = parseDoubleOrZero(data.base.away.first_tyrants_ratio)
			gamePk.add(firstTyrant)
		} else if (tournamentType == "10") {
			val lastHit = GamePkBean()
			lastHit.name = "分均补刀"
			lastHit.homeValue = parseDoubleOrZero(data.base.home.last_hits_average)
			lastHit.awayValue = parseDoubleOrZero(data.base.away.last_hits_average)
			gamePk.add(lastHit)

			val money = GamePkBean()
			money.name = "分均经济"
			money.homeValue = parseDoubleOrZero(data.base.home.money_average)
			money.awayValue = parseDoubleOrZero(data.base.away.money_average)
			gamePk.add(money)

			val duration = GamePkBean()
			duration.name = "场均时长>38'00"
			duration.homeValue = parseDoubleOrZero(data.base.home.is_thirtyeight_ratio)
			duration.awayValue = parseDoubleOrZero(data.base.away.is_thirtyeight_ratio)
			gamePk.add(duration)
		}

		// The comparison rows go to the pk adapter, while the same list from the response feeds
		// both the round adapter and the team title adapter.
		pkAdapter?.refreshData(gamePk)
		roundAdapter?.replaceData(data.list)
		playerAdapter?.replaceData(data.list)
	}
}
