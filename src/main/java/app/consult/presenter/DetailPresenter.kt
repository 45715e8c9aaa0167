/*
 * Loads a news item's detail, likes it and records a play for it, using the same OkClientHelper
 * and ResultCallback shape as ConsultPresenter. loadDetail and likeList report to the
 * LikeNewsListener view. playConsult reports nothing to the view; its PlayResponseCallback instead
 * posts a ValueEvent carrying the id on the default EventBus when the answer has code 200, so any
 * subscriber can react.
 */
package app.consult.presenter

import android.app.Activity
import app.consult.view.LikeNewsListener
import app.event.ValueEvent
import app.net.ResultCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.LikeData
import com.ixnelin.moment.entity.NewSDetailsData
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class DetailPresenter(private val activity: Activity, val view: LikeNewsListener) {

    /**
     * A nested class, not an inner one, so it holds no reference to the presenter or its view, and
     * the id it carries is all the event needs. Its onSuccess does nothing.
     */
    class PlayResponseCallback(val id: String?) : ResultCallback {

        override fun onSuccess(response: Any?) { }

        override fun onFailure(errorResponse: Any?) {
            // The cast throws for a null argument or one that is not BaseResData, and any code
            // other than 200 is dropped silently, with no event and no error shown.
            if ((errorResponse as BaseResData).code == 200) {
                EventBus.getDefault().post(ValueEvent(id))
            }
        }
    }

    fun loadDetail(newsId: String?) {
        OkClientHelper.get(
            this.activity,
            "consult_detail?id=$newsId&member_id=${App.uid ?: ""}",
            NewSDetailsData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as NewSDetailsData
                    if (result.code == 200) {
                        view.onNewsLoaded(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    /**
     * From the view's side the call returns nothing: a null id is sent as "null" and is also
     * posted as ValueEvent(null) when the server answers 200.
     */
    fun playConsult(id: String?) {
        OkClientHelper.post(
            this.activity,
            "consult_paly",
            FormBody.Builder()
                .add("list_id", id.toString())
                .add("member_id", App.uid ?: "")
                .build(),
            BaseResData::class.java,
            PlayResponseCallback(id)
        )
    }

    /**
     * Same request as ConsultPresenter.likeList, but the data goes to onLike.
     */
    fun likeList(newsId: String?) {
        OkClientHelper.post(
            this.activity,
            "consult_likes",
            FormBody.Builder()
                .add("list_id", newsId.toString())
                .add("member_id", App.uid ?: "")
                .build(),
            LikeData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as LikeData
                    if (result.code == 200) {
                        view.onLike(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }
}
