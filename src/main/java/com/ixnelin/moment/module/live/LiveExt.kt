/*
 * Sends a text message to a live room through the shared HTTP helper and reports the outcome to a
 * three-argument callback. It also defines the tab titles.
 */
package com.ixnelin.moment.module.live

import android.app.Activity
import com.ixnelin.moment.entity.live.SendMsgData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.net.OkResponse
import okhttp3.FormBody

val TITLES = arrayOf("聊天室", "主播", "直播", "私信")

/**
 * The callback receives (200, message id, msg) on success, (code, msg, msg) for any other server
 * code, and (201, "", "") when the request fails.
 */
fun Activity.postRoomMsg(roomId: String?, msg: String, function: (Int, String, String) -> Unit) {
    OkClientHelper.post(
        this,
        "send_room",
        FormBody.Builder()
            .add("to", "${roomId}")
            .add("content", msg)
            .add("content_type", "txt")
            .build(),
        SendMsgData::class.java,
        object : OkResponse {

            override fun success(result: Any?) {
                // This cast relies on the helper having parsed the body as SendMsgData, the class
                // passed above.
                result as SendMsgData
                if (result.code == 200) {
                    function(result.code, result.data.mid, result.msg)
                } else {
                    function(result.code, result.msg, result.msg)
                }
            }

            override fun onFailure(any: Any?) {
                function(201, "", "")
            }
        })
}
