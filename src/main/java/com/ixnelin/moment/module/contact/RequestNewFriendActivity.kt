/*
 * Sends a friend request, with a short message, to the user whose id arrives in the "uid" intent
 * extra. The tvAddContacts button posts the trimmed message as form field msg to
 * apply_friend/{uid} and shows a progress view until the callback returns. A 200 code closes the
 * screen; any other code or a failure leaves it open with a toast. A text watcher keeps a counter
 * label showing the current input length against 20.
 */
package com.ixnelin.moment.module.contact

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.DataConverter
import app.net.ResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody

/** Apply */
class RequestNewFriendActivity : BaseAct() {
    /**
     * Read once in initData from the "uid" extra; null if the extra is absent.
     */
    private var uid: String? = null
    override fun getLayoutId(): Int = R.layout.activity_new_friend_request

    override fun initData() {
        uid = intent.getStringExtra("uid")
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left)!!.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvAddContacts)!!.setOnClickListener { submitRequest(0) }
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Rebuilt after each edit: typing five characters formats the string resource with
                // 5 and 20 and renders it as HTML. The flagged fromHtml is used from N upward and
                // the one-argument form below that.
                findViewById<TextView>(R.id.tv_InputText)!!.text = when {
                    isAtLeastN() -> Html.fromHtml(
                        String.format(
                            getString(R.string.string_current_input_count), editable?.length ?: 0, 20
                        ), Html.FROM_HTML_MODE_LEGACY
                    )

                    else -> Html.fromHtml(
                        String.format(
                            getString(R.string.string_current_input_count), editable?.length ?: 0, 20
                        )
                    )
                }
            }
        })
    }

    override fun initView() {
        initStatusBar(true)
    }

    private fun submitRequest(mess: Int) {
        // Progress is shown before the request, and both callbacks switch back to content so the
        // view does not stay on progress.
        findViewById<MultipleLayout>(R.id.multi)!!.showProgress()
        // Leading and trailing spaces are trimmed before sending; an empty message is still
        // posted.
        val builder = FormBody.Builder()
            .add("msg", findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
        OkClientHelper.post(
            this, "apply_friend/${uid}", builder.build(), BaseResData::class.java, object : ResultCallback {
                override fun onFailure(t: Any?) {
                    findViewById<MultipleLayout>(R.id.multi)!!.showContent()
                    showToast(DataConverter.toMessage(t))
                }

                override fun onSuccess(t: Any?) {
                    val bean: BaseResData = t as BaseResData
                    // A callback that reaches onSuccess can still carry an error code. Only 200
                    // counts as sent and closes the screen; any other code shows the server's msg.
                    if (bean.code == 200) {
                        showToast("好友请求发送成功")
                        finish()
                    } else {
                        showToast(bean.msg)
                    }
                    findViewById<MultipleLayout>(R.id.multi)!!.showContent()
                }
            })
    }
}
