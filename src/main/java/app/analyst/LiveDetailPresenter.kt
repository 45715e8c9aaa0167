/*
 * Posts a member_id form to live-detail endpoints and hands the parsed LiveDetailsData to the
 * LiveDetailsCallback. In each request the parsed object arrives through onFailure and is cast
 * there, while onSuccess converts its argument with DataConverter and passes it to view.onError.
 * The methods differ only in path, in which view method gets the data, and in whether code 200 is
 * required.
 */
package app.analyst

import app.net.DataConverter
import app.net.ResultCallback

import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.net.OkClientHelper

import okhttp3.FormBody

class LiveDetailPresenter(private val activity: LiveActivity, private val view: LiveDetailsCallback) {

    fun loadLiveDetail(detailId: String?, matchId: String?, memberId: String?) {
        // A null memberId is sent as the text "null", because toString on a null String? yields
        // that.
        val params = FormBody.Builder().add("member_id", memberId.toString()).build()
        // The anchor path is used only when both ids are null; with matchId "5" and detailId null,
        // the path becomes "get_match/5/detail/null".
        val path = if (matchId == null&&detailId==null) "anchor/live/detail" else "get_match/$matchId/detail/$detailId"
        OkClientHelper.post(activity, path, params, LiveDetailsData::class.java, object : ResultCallback {
            override fun onSuccess(t: Any?) {
                view.onError(DataConverter.convert(t))
            }

            override fun onFailure(t: Any?) {
                val data = t as LiveDetailsData
                // Replies with any other code reach no view method.
                if (data.code == 200) {
                    view.onDetailsLoaded(data)
                }
            }
        })
    }

    fun loadMatchDetailWithCallback(detailId: String?, matchId: String?, memberId: String?, homeName: String?, awayName: String?) {
        val params = FormBody.Builder().add("member_id", memberId.toString()).build()

        // homeName and awayName are not sent; they are only handed to onDetailsLoadedWithTeams
        // along with the result.
        OkClientHelper.post(activity, "get_match/$matchId/detail/$detailId", params, LiveDetailsData::class.java, object : ResultCallback {
            override fun onSuccess(t: Any?) {
                view.onError(DataConverter.convert(t))
            }

            override fun onFailure(t: Any?) {
                val data = t as LiveDetailsData
                if (data.code == 200) {
                    view.onDetailsLoadedWithTeams(data, homeName, awayName)
                }
            }
        })
    }

    /**
     * Takes matchId before detailId, the reverse of loadLiveDetail, and forwards the data to
     * onDetailsUpdated without checking its code.
     */
    fun loadMatchLiveDetail(matchId: String?, detailId: String?, memberId: String?) {
        val params = FormBody.Builder().add("member_id", memberId.toString()).build()
        OkClientHelper.post(activity, "get_match/$matchId/detail/$detailId", params, LiveDetailsData::class.java, object : ResultCallback {
            override fun onSuccess(t: Any?) {
                view.onError(DataConverter.convert(t))
            }

            override fun onFailure(t: Any?) {
                val data = t as LiveDetailsData
                view.onDetailsUpdated(data)
            }
        })
    }

    fun loadAnchorLiveDetail(memberId: String?) {
        val params = FormBody.Builder().add("member_id", memberId.toString()).build()
        OkClientHelper.post(activity, "anchor/live/detail", params, LiveDetailsData::class.java, object : ResultCallback {
            override fun onSuccess(t: Any?) {
                view.onError(DataConverter.convert(t))
            }

            override fun onFailure(t: Any?) {
                val data = t as LiveDetailsData
                view.onDetailsUpdated(data)
            }
        })
    }
}
