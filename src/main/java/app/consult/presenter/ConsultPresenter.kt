/*
 * Fetches a news item's detail, its related list and its comments, and posts comments, replies and
 * likes through OkClientHelper, handing each outcome to the MomentCallback view. Every method has
 * the same shape: it builds a path or FormBody, names the response class and passes an anonymous
 * ResultCallback. That callback's onFailure casts its argument to the named class and, when code
 * is 200, forwards data to a view method; otherwise it passes msg to view.onError. onSuccess
 * passes the text of its argument to view.onError. No state is kept between calls, so the methods
 * can run in any order.
 */
package app.consult.presenter

import android.app.Activity
import app.consult.view.MomentCallback
import app.net.ResultCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.AboutNewsListData
import com.ixnelin.moment.entity.CommentListData
import com.ixnelin.moment.entity.LikeData
import com.ixnelin.moment.entity.NewSDetailsData
import com.ixnelin.moment.entity.PushCommentData
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.FormBody

/**
 * The activity is only handed on to OkClientHelper, and view is the sole receiver of results from
 * all eight request methods.
 */
class ConsultPresenter(private val activity: Activity, val view: MomentCallback) {

    /**
     * newsId goes into the query through a string template, so a null id is sent as "id=null".
     */
    fun loadRelated(newsId: String?) {
        OkClientHelper.get(
            this.activity,
            "consult_correlation?id=$newsId",
            AboutNewsListData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    // onSuccess never reaches the data branch: whatever arrives is turned into
                    // text with toString, where a null becomes "null", and is reported as an
                    // error.
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    // The target type is non-null, so the cast throws for a null argument or one
                    // of another type, and then neither view method is called.
                    val result = errorResponse as AboutNewsListData
                    // Only code 200 counts as success, and any other code sends the server's msg
                    // to onError instead of the data.
                    if (result.code == 200) {
                        view.onNewsListLoaded(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    fun loadComments(newsId: String?) {
        // member_id falls back to an empty value when App.uid is null, for example
        // "consult_pachiraall?id=7&member_id=".
        OkClientHelper.get(
            this.activity,
            "consult_pachiraall?id=$newsId&member_id=${App.uid ?: ""}",
            CommentListData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as CommentListData
                    if (result.code == 200) {
                        view.onCommentsLoaded(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    fun loadDetail(newsId: String?) {
        // Sends the same request as DetailPresenter.loadDetail, but the result goes to
        // MomentCallback.onNewsLoaded.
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
     * Differs from loadComments in its endpoint and in echoing newsId back with the data through
     * onCommentsLoadedFor, which lets one view match answers to items.
     */
    fun loadCommentsFor(newsId: String?) {
        OkClientHelper.get(
            this.activity,
            "consult_pachiraalls?id=$newsId&member_id=${App.uid ?: ""}",
            CommentListData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as CommentListData
                    if (result.code == 200) {
                        view.onCommentsLoadedFor(newsId, result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    /**
     * The body is sent exactly as given, and no member_id is added here as it is in likeList and
     * likeComment, so any member field must already be in the FormBody.
     */
    fun pushComment(body: FormBody) {
        OkClientHelper.post(
            this.activity,
            "consult_pachira",
            body,
            PushCommentData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as PushCommentData
                    if (result.code == 200) {
                        view.onCommentAdded(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    /**
     * Follows the same flow as pushComment against the consult_pachiras endpoint, with a 200
     * answer going to onReplyAdded.
     */
    fun pushReply(body: FormBody) {
        OkClientHelper.post(
            this.activity,
            "consult_pachiras",
            body,
            PushCommentData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    view.onError(response.toString())
                }

                override fun onFailure(errorResponse: Any?) {
                    val result = errorResponse as PushCommentData
                    if (result.code == 200) {
                        view.onReplyAdded(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    fun likeList(newsId: String?) {
        // newsId.toString() sends "null" for a null id, and a null App.uid sends an empty
        // member_id rather than leaving the field out.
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
                        view.onNewsLikeChanged(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }

    fun likeComment(commentId: String?) {
        // The comment counterpart of likeList has the same LikeData handling, but it is keyed by
        // comment_id and reports through onCommentLikeChanged.
        OkClientHelper.post(
            this.activity,
            "consult_pachira_like",
            FormBody.Builder()
                .add("comment_id", commentId.toString())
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
                        view.onCommentLikeChanged(result.data)
                    } else {
                        view.onError(result.msg)
                    }
                }
            })
    }
}
