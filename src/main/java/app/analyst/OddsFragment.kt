/*
 * Shows odds for one match: a sportType of "1" or "2" uses BallOddView, and every other value uses
 * GameOddView. updateArguments stores sportType and matchId. initView uses them to reveal one
 * view, and loadOddsData uses them to build the request. Parsed replies arrive in onFailure, which
 * switches the MultipleLayout to content or empty. From initData until onDestroy the fragment is
 * registered on EventBus and forwards odds events for its matchId to the shown view.
 */
package app.analyst

import android.view.View

import app.common.ui.BaseLazyFragment
import i.f.a.decor.ChangeListener
import app.event.OddsEvent
import app.net.ResultCallback

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GameOddsData
import com.ixnelin.moment.entity.OddsData
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.BallOddView
import com.ixnelin.moment.widget.GameOddView
import com.ixnelin.moment.widget.MultipleLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OddsFragment :BaseLazyFragment(),ChangeListener{

    /**
     * matchId and sportType are set only through updateArguments; while sportType is null,
     * initView and initData take the non-ball branch.
     */
    private var matchId: String? = null
    private var sportType: String? = null

    override fun clearViewCache() {

    }

    override fun initData() {
        EventBus.getDefault().register(this)
        if (sportType=="1" ||sportType=="2"){ //足篮
            loadOddsData(0)
        }else{
            loadOddsData(1)
        }


    }

    override fun initListener() {

    }

    override fun initView() {
        if (sportType=="1" ||sportType=="2"){ //足篮
            requireView().findViewById<BallOddView>(R.id.ballOddView)!!.visibility = View.VISIBLE
            requireView().findViewById<BallOddView>(R.id.ballOddView)!!.setTournamentInfo(sportType,matchId)
        }else{
            requireView().findViewById<GameOddView>(R.id.gameOddView)!!.visibility = View.VISIBLE
            requireView().findViewById<GameOddView>(R.id.gameOddView)!!.setQueryParams(sportType,matchId )
        }

    }

    override fun getLayoutId(): Int = R.layout.frag_odds

    /**
     * Any type other than 0 or 1 matches no branch, so no request is sent and the layout state is
     * left unchanged.
     */
    fun loadOddsData(type: Int) {
        when (type) {  // 0 足篮, 1 电竞
            0 -> {
                // Only the ball branch shows a progress state before its request.
                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
                // sportType "1" selects the football endpoint and any other value the basketball
                // one; for example, matchId "123" with sportType "2" gives
                // "getbasketball_oddshistory?id=123".
                OkClientHelper.get(
                    requireActivity(),
                    (if (sportType == "1")
                        "getfootball_oddshistory?id="
                    else
                        "getbasketball_oddshistory?id=") + matchId,
                    OddsData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(t: Any?) {
                            view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                        }

                        override fun onFailure(t: Any?) {
                            val oddsData = t as OddsData
                            if (oddsData.code == 200){
                                // The view receives the data before the emptiness check, so it is
                                // set even when the empty state is then shown.
                                view?.findViewById<BallOddView>(R.id.ballOddView)?.setData(oddsData)
                                // A null list counts as empty; content is shown if at least one of
                                // asia, eu and bs has entries.
                                val asiaEmpty = oddsData.data.asia?.isEmpty() ?: true
                                val euEmpty = oddsData.data.eu?.isEmpty() ?: true
                                val bsEmpty = oddsData.data.bs?.isEmpty() ?: true
                                if (asiaEmpty && euEmpty && bsEmpty) {
                                    view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                                } else {
                                    view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                                }
                            } else {
                                view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                            }

                        }
                    }
                )
            }
            // Sport codes "10", "9" and "11" pick their own endpoints and anything else falls back
            // to lol_odds, so sportType "9" with matchId "77" requests
            // "kog_odds?tournament_id=77".
            1 -> OkClientHelper.get(
                requireActivity(),
                when (sportType) {
                    "10" -> "dota2_odds"
                    "9" -> "kog_odds"
                    "11" -> "csgo_odds"
                    else -> "lol_odds"
                }+"?tournament_id=$matchId",
                GameOddsData::class.java,
                object : ResultCallback {
                    override fun onSuccess(t: Any?) {
                        view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                    }

                    override fun onFailure(t: Any?) {
                        val oddsData = t as GameOddsData
                        // A null data list fails the == true test and shows the empty state, the
                        // same as an empty one.
                        if (oddsData.code == 200 && oddsData.data?.isNotEmpty() == true){
                            view?.findViewById<GameOddView>(R.id.gameOddView)?.setData(oddsData.data)
                            view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                        } else {
                            view?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showEmpty()
                        }
                    }
                }
            )
        }
    }

    override fun onStateChanged(isRefresh: Boolean, type: Int) {

    }

    override fun onIndexSelect(index: Int) {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOddsChangeEvent(event: OddsEvent){
        // Events whose extra differs from matchId are dropped. Inside LiveActivity live events are
        // ignored and inside MatchActivity non-live ones, so any other host handles both.
        if(event.extra != matchId )return
        if (requireActivity() is LiveActivity && event.isLive) return
        if (requireActivity() is MatchActivity && !event.isLive) return
        // requireView and !! throw when the fragment has no view or lacks GameOddView; the empty
        // catch discards such errors, and that event is lost.
        try {
            if (event.type == "ball"){
                view?.findViewById<BallOddView>(R.id.ballOddView)?.onOddsUpdate(event)
            }else{
                requireView().findViewById<GameOddView>(R.id.gameOddView)!!.updateScores(event.matchId)
            }
        }catch (e: Exception){
        }

    }


    /**
     * 更新参数（refresh 为 true 且 fragment 处于 resumed 时重新加载数据）
     */
    fun updateArguments(sportType: String?, matchId: String?,refresh : Boolean = false) {
        this.matchId = matchId
        this.sportType = sportType
        // Without refresh, or when the fragment is not resumed, only the fields change, and the
        // next load reads them.
        if (refresh){
            if (isResumed){
                if (sportType=="1" ||sportType=="2"){ //足篮
                    loadOddsData(0)
                }else{
                    loadOddsData(1)
                }
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView keeps events arriving while the view is
        // gone; the view?. lookups and the catch in onOddsChangeEvent handle that case.
        EventBus.getDefault().unregister(this)
    }
}
