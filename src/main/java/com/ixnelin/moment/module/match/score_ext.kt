package com.ixnelin.moment.module.match

import android.content.Context
import app.common.ui.AppConfig
import com.ixnelin.moment.entity.score.ScoreDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/*
 * The settings that the score pages share: MatchFragment restores the display options from the
 * preferences, the football/basketball lists and their adapters read them, LeagueFilterAct saves
 * the league filter and reads the chosen day of each list.
 */

/** The language index of the league and team names (getLeagueName(tabIndex) ...). */
var tabIndex = 0
/** Red/yellow card counts. */
var showNotStarted = true
/** Corner counts. */
var showFinished = true
/** Team rankings beside the names. */
var showLive = false
/** Alerts for followed matches only. */
var showFavorite = false
/** The home/away tags of the basketball list. */
var showAll = true
/** Silent mode (OtherSetActivity): following and unfollowing are refused while it is on. */
var showOdds = false
/** Set while the match page is on screen (MatchFragment onResume/onPause). */
var reserved = false

/** The league filter of the football list and of the basketball list, and their own choices. */
var sortType = FilterType.Hot
var basketSortType = FilterType.NBA
val diyFootList = mutableListOf<Long>()
val diyBasketList = mutableListOf<Long>()

/** The day shown by the football list (searchText) and by the basketball list (filterLabel). */
var searchText: String? = null
var filterLabel: String? = null

/** Seven days, today at index 3: the date tabs of both lists. */
val dateList = mutableListOf<ScoreDate>()

private val weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

/** The tab text and the `day` request value (yyyy-MM-dd) of the day holding [time]. */
fun buildScoreDate(time: Long, today: Boolean): ScoreDate {
    val calendar = Calendar.getInstance().apply { timeInMillis = time }
    val date = if (today) "今天" else
        SimpleDateFormat("MM-dd", Locale.getDefault()).format(calendar.time) + "\n" + weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    return ScoreDate(date, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time))
}

fun refreshDateList() {
    val now = System.currentTimeMillis()
    dateList.clear()
    for (offset in -3..3) dateList.add(buildScoreDate(now + offset * 24 * 3600 * 1000L, offset == 0))
}

/** The tab titles of MatchActivity, in the order of its pages (odds and analysis left out when hidden). */
fun getMatchTabTitles(context: Context): Array<String> =
    if (AppConfig.isNightMode()) arrayOf("阵容", "赛况", "主播", "聊天")
    else arrayOf("阵容", "赛况", "主播", "指数", "分析", "聊天")
