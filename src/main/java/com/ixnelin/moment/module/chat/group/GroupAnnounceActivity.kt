/*
 * Edits a group announcement. The text is prefilled from the "content" extra, a live character
 * counter tracks it, and it is sent to the server only when the trimmed text differs from the
 * original. On success it builds a local group_notice message sent by the cached current user and
 * stores it in the group's conversation. It records the message's mid as the group's latest
 * notice, posts it on EventBus, and returns the new text with RESULT_OK before finishing. The
 * counter is rendered from the same format string both in initView's prefill and in initListener's
 * text watcher.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.SingleMsgData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.StatusTextView
import app.event.MsgEvent
import i.f.a.decor.SimpleTextWatcher
import app.net.DataConverter
import app.net.ResultCallback
import app.util2.Utils
import app.util2.JsonPrefs
import okhttp3.FormBody

class GroupAnnounceActivity : BaseAct() {

    private var groupId: String? = null
    /**
     * Compared with the trimmed input to detect an unchanged save. If the "content" extra is
     * absent this is null, so any non-empty input counts as a change.
     */
    private var originalContent: String? = null
    /**
     * Taken from the "userRemark" extra and written onto the stored message as from_name_remark.
     */
    private var remark: String? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {
        groupId = intent.getStringExtra("gid")
        originalContent = intent.getStringExtra("content")
        remark = intent.getStringExtra("userRemark")
        findViewById<TextView>(R.id.tvCount)!!.visibility = View.VISIBLE
        // The counter is filled only when there is original content; otherwise it keeps its layout
        // text until the first edit.
        if (!TextUtils.isEmpty(originalContent)) {
            findViewById<EditText>(R.id.etContent)!!.setText(originalContent);
            findViewById<TextView>(R.id.tvCount)!!.setText(
                if (isAtLeastN()) {
                    Html.fromHtml(
                        String.format(
                            getString(R.string.string_current_input_count),
                            originalContent!!.length, 200
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        String.format(
                            getString(R.string.string_current_input_count),
                            originalContent!!.length, 200
                        )
                    )
                }
            )
        }
        findViewById<StatusTextView>(R.id.ivConfirm)!!.isSelected = true
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }
        findViewById<StatusTextView>(R.id.ivConfirm)!!.setOnClickListener { onSaveClicked() }
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(editable: Editable?) {
                // Counts the raw, untrimmed editable length, so spaces and newlines are included
                // in the shown count.
                findViewById<TextView>(R.id.tvCount)!!.setText(
                    if (isAtLeastN()) {
                        Html.fromHtml(
                            String.format(
                                getString(R.string.string_current_input_count),
                                editable?.length, 200
                            ), Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(
                            String.format(
                                getString(R.string.string_current_input_count),
                                editable?.length, 200
                            )
                        )
                    }
                )
            }

        })
    }

    override fun initTitle() {
        initStatusBar(true)
        findViewById<TextView>(R.id.tvAdd)!!.visibility = View.GONE
    }

    private fun onSaveClicked() {
        // Returns without any action when Utils.isInputEmpty reports the field as empty.
        if (Utils.isInputEmpty(findViewById<EditText>(R.id.etContent)!!, 0)) return
        // Only the input is trimmed here, not originalContent. An original "Hi" edited to " Hi \n"
        // counts as unmodified and shows a toast, while an original with trailing spaces always
        // counts as changed.
        if (originalContent != findViewById<EditText>(R.id.etContent)!!.text.toString().trim()) {
            submitNotice(0)
        } else {
            showToast("未做修改")
        }
    }


    fun submitNotice(mode: Int) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        // The sent content is trimmed and then every run of exactly four newlines is deleted.
        // "a\n\n\n\nb" becomes "ab", and five newlines leave one.
        OkClientHelper.post(
            this, "send_notice",
            FormBody.Builder()
                .add("gid", "" + groupId)
                .add(
                    "content",
                    findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                        .replace("\n\n\n\n", "")
                )
                .build(),
            SingleMsgData::class.java,
            object : ResultCallback {
                // Shows the converted error and restores the form, so the typed text is kept for
                // another attempt.
                override fun onFailure(obj: Any?) {
                    showToast(DataConverter.convert(obj))
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                override fun onSuccess(obj: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    val data = obj as SingleMsgData
                    if (data.code == 200) {
                        // Requires a cached user under "userCache"; the !! throws if none is
                        // stored.
                        val user = JsonPrefs.getObject(
                            this@GroupAnnounceActivity, "userCache",
                            ExtUserBean::class.java
                        )!!
                        // The message's mid, content and timestamp come from the server response,
                        // not from the local text, and the recipient avatar and name are left
                        // empty.
                        val msg = MsgBean()
                        msg.to = groupId
                        msg.to_avatar = ""
                        msg.to_name = ""
                        msg.type = "group"
                        msg.mid = data.data.mid
                        msg.from = user.uid
                        msg.avatar = user.avatar
                        msg.nickname = user.nickname
                        msg.sub_type = "message"
                        msg.content_type = "group_notice"
                        msg.content = data.data.content
                        msg.timestamp = data.data.timestamp
                        msg.from_name_remark = remark
                        msg.orientation = 1
                        // Stored under the conversation key "group" + groupId, so gid "42" becomes
                        // "group42".
                        DbDao.getOrCreate(applicationContext).insertMessage(
                            "group" + groupId,
                            msg
                        )
                        val details =
                            DbDao.getOrCreate(applicationContext).getGroupDetails(groupId)
                        // The latest-notice mid is recorded only when the group's details already
                        // exist in the local database.
                        if (details != null) {
                            details.nearbyNoticeMid = data.data.mid
                            DbDao.getOrCreate(applicationContext)
                                .updateGroupDetails(details)
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(MsgEvent(msg))
                        // The returned "content" is trimmed but skips the newline removal, so it
                        // can differ from the text that was posted.
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(
                                "content",
                                findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                            )
                        )
                        finish()
                    } else {
                        // A non-200 response shows the server's msg and keeps the screen open.
                        showToast(data.msg)
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_announce_group
    }
}
