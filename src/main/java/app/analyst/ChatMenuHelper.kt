/*
 * Builds the localized tab-title arrays for a match screen's chat area and line-up area, and posts
 * a text message to a chat room. Both tab builders branch first on AppConfig.isNightMode(), then
 * on AppConfig.isTablet(), and getChatTabs also checks whether the event type is in
 * eventTypeIds(). The odds and analyst tabs appear only outside night mode and only off tablets.
 * sendRoomMessage sends a form POST through OkClientHelper and hands the caller a code and two
 * strings whose meaning depends on that code.
 */
package app.analyst

import android.app.Activity
import android.content.Context

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.live.SendMsgData
import com.ixnelin.moment.net.OkClientHelper

import app.common.ui.AppConfig
import app.net.ResultCallback

import okhttp3.FormBody

/**
 * ChatMenuHelper
 *
 * 说明：
 * - 聊天室菜单工具类
 */
fun Context.getChatTabs(eventTypeId: String?): Array<String?> {
    // Night mode is checked before eventTypeIds() and tablet, so in night mode no odds, analyst or
    // privacy-chat tab is ever returned, and only "1" and "2" gain the live-date tab.
    return if (AppConfig.isNightMode()) {
        if (eventTypeId == "1" || eventTypeId == "2") {
            arrayOf(
                getString(R.string.string_chat_room),
                getString(R.string.string_live_date),
                getString(R.string.string_anchor),
                getString(R.string.string_living),
            )
        } else {
            arrayOf(
                getString(R.string.string_chat_room),
                getString(R.string.string_anchor),
                getString(R.string.string_living),
            )
        }
    } else {
        // A null eventTypeId or one not in eventTypeIds() falls through to the four-tab array
        // below, whatever the device. For example, "9" on a phone gives six tabs with no live-date
        // tab, and "1" on a phone gives seven.
        if (eventTypeIds().contains(eventTypeId)) {
            if (AppConfig.isTablet()) {
                if (eventTypeId == "1" || eventTypeId == "2") {
                    arrayOf(
                        getString(R.string.string_chat_room),
                        getString(R.string.string_live_date),
                        getString(R.string.string_anchor),
                        getString(R.string.string_living),
                        getString(R.string.string_privacy_chat),
                    )
                } else {
                    arrayOf(
                        getString(R.string.string_chat_room),
                        getString(R.string.string_anchor),
                        getString(R.string.string_living),
                        getString(R.string.string_privacy_chat),
                    )
                }
            } else {
                if (eventTypeId == "1" || eventTypeId == "2") {
                    arrayOf(
                        getString(R.string.string_chat_room),
                        getString(R.string.string_live_date),
                        getString(R.string.string_anchor),
                        getString(R.string.string_odd),
                        getString(R.string.string_analyst),
                        getString(R.string.string_living),
                        getString(R.string.string_privacy_chat),
                    )
                } else {
                    arrayOf(
                        getString(R.string.string_chat_room),
                        getString(R.string.string_anchor),
                        getString(R.string.string_odd),
                        getString(R.string.string_analyst),
                        getString(R.string.string_living),
                        getString(R.string.string_privacy_chat),
                    )
                }
            }
        } else {
            arrayOf(
                getString(R.string.string_chat_room),
                getString(R.string.string_anchor),
                getString(R.string.string_living),
                getString(R.string.string_privacy_chat),
            )
        }
    }
}
/**
 * The event types that have odds and analysis: football "1", basketball "2" and the games that
 * OddsFragment and GameAnalyseBattleFragment serve ("8" lol, "9" kog, "10" dota2, "11" csgo).
 */
fun eventTypeIds(): Array<String> = arrayOf("1", "2", "8", "9", "10", "11")

/**
 * Takes no event type, so every branch starts with the line-up, live-date and anchor tabs. Only
 * night mode and tablet decide whether privacy chat, odds and analyst are added.
 */
fun Context.getLineUpTabs(): Array<String?> {
    return if (AppConfig.isNightMode()) {
        arrayOf(
            getString(R.string.string_line_up),
            getString(R.string.string_live_date),
            getString(R.string.string_anchor),
        )
    } else {
        if (AppConfig.isTablet()) {
            arrayOf(
                getString(R.string.string_line_up),
                getString(R.string.string_live_date),
                getString(R.string.string_anchor),
                getString(R.string.string_privacy_chat),
            )
        } else {
            arrayOf(
                getString(R.string.string_line_up),
                getString(R.string.string_live_date),
                getString(R.string.string_anchor),
                getString(R.string.string_odd),
                getString(R.string.string_analyst),
                getString(R.string.string_privacy_chat),
            )
        }

    }
}

/**
 * sendRoomMessage
 *
 * 说明：
 * - 发送聊天室消息，请求失败时以 code 201 回调
 */
fun Activity.sendRoomMessage(roomId: String?, msg: String, yxRoomId: String?, function: ((code: Int, mid: String, msg: String) -> Unit)) {
    // The string templates turn a null roomId or yxRoomId into the text "null", so both fields are
    // always sent.
    val params = FormBody.Builder()
        .add("room_id", "$roomId")
        .add("content", msg)
        .add("yx_room_id", "$yxRoomId")
        .add("content_type", "txt")
    OkClientHelper
        .post(this, "room/message/send", params.build(), SendMsgData::class.java, object : ResultCallback {

            override fun onFailure(data: Any?) {
                // A failed request reaches the caller as code 201 with an empty mid and an empty
                // message.
                function.invoke(201, "", "")
            }

            override fun onSuccess(data: Any?) {
                // The cast relies on OkClientHelper having parsed the response as SendMsgData,
                // which this call requests.
                val bean: SendMsgData = data as SendMsgData
                if (bean.code == 200) {
                    function.invoke(bean.code, bean.data.mid, bean.msg)
                } else {
                    // On any code other than 200, the second argument carries the server message
                    // in place of a mid. Callers must check the code before using that argument as
                    // a message id.
                    function.invoke(bean.code, bean.msg, bean.msg)
                }
            }
        })
}
