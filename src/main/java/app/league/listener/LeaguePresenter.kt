/*
 * Issues four GET requests for league ranking data and reports the results to a LeagueCallback.
 * Query strings are built from the arguments with string templates, and OkClientHelper parses each
 * reply into the given class. The parsed object reaches onFailure, which passes the data on code
 * 200 and otherwise sends the reply's msg to onRequestFailed. onSuccess converts its argument with
 * DataConverter and reports it to onRequestFailed as well.
 */
package app.league.listener

import android.app.Activity

import app.net.DataConverter
import app.net.ResultCallback

import com.ixnelin.moment.entity.StringData
import com.ixnelin.moment.entity.league.LeagueCateOutData
import com.ixnelin.moment.entity.league.LeagueMemberOutData
import com.ixnelin.moment.entity.league.LeagueSeason
import com.ixnelin.moment.net.OkClientHelper

/**
 * Each request reports failures through onRequestFailed with a fixed index: 0 season, 1 league
 * data, 2 members, 3 remark.
 */
class LeaguePresenter(private val context: Activity, private val view: LeagueCallback){

    // 获取赛季信息
    fun loadLeagueSeason(sport: Int, leagueId: Long) {
        // For sport 1 and leagueId 42 the path is
        // "ranking/v2/get_league_season?league_id=42&type=1"; this method takes sport first,
        // unlike loadLeagueRemark.
        OkClientHelper.get(context, "ranking/v2/get_league_season?league_id=$leagueId&type=$sport", LeagueSeason::class.java, object : ResultCallback{
            override fun onSuccess(t: Any?) {
                view.onRequestFailed(DataConverter.convert(t),0)
            }

            override fun onFailure(t: Any?) {
                val seasonData = t as LeagueSeason
                if (seasonData.code == 200){
                    view.onSeasonsLoaded(seasonData.data)
                } else {
                    view.onRequestFailed(seasonData.msg,0)
                }
            }

        })
    }

    // 获取排名（球员数据）
    fun loadMemberData(leagueId: Long, season: String?) {
        // A null season is written into the query as the text "null".
        OkClientHelper.get(context, "ranking/get_member_data?league_id=$leagueId&season=${season}", LeagueMemberOutData::class.java,object : ResultCallback{
            override fun onSuccess(t: Any?) {
                view.onRequestFailed(DataConverter.convert(t),2)
            }

            override fun onFailure(t: Any?) {
                val membersData = t as LeagueMemberOutData
                if (membersData.code == 200){
                    view.onMembersLoaded(membersData.data)
                } else {
                    view.onRequestFailed(membersData.msg,2)
                }
            }
        })
    }

    // 获取备注信息
    fun loadLeagueRemark(leagueId: Long,sport: Int) {
        // Takes leagueId before sport, the reverse of loadLeagueSeason.
        OkClientHelper.get(context, "ranking/v2/get_league_remark?league_id=$leagueId&type=$sport",StringData::class.java , object : ResultCallback{
            override fun onSuccess(t: Any?) {
                view.onRequestFailed(DataConverter.convert(t),3)
            }

            override fun onFailure(t: Any?) {
                val ruleData =t as StringData
                if (ruleData.code == 200){
                    view.onRemarkLoaded(ruleData.data)
                } else {
                    view.onRequestFailed(ruleData.msg,3)
                }
            }
        })
    }


    /**
     * All five values go straight into the query unchanged; a null season, roundId or currentRound
     * appears there as "null".
     */
    fun loadLeagueData(type:Int, league_id: Long, season: String?, roundId: String?, currentRound: String?) {
        OkClientHelper.get(context, "ranking/v2/get_league_data?league_id=$league_id&type=$type&season=$season&round_id=$roundId&current_round=$currentRound", LeagueCateOutData::class.java, object : ResultCallback{
            override fun onSuccess(t: Any?) {
                view.onRequestFailed(DataConverter.convert(t),1)
            }

            override fun onFailure(t: Any?) {
                val teamData = t as LeagueCateOutData
                if (teamData.code == 200){
                    view.onLeagueLoaded(teamData.data)
                } else {
                    view.onRequestFailed(teamData.msg,1)
                }
            }

        })
    }

}
