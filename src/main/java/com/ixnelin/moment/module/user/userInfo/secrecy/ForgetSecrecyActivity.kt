/*
 * Lets a user who forgot the lock secret reset it with an SMS code sent to the phone number of the
 * cached user. The send button posts "send_sms"; on a 200 reply it sets codeSent and starts a
 * 60-second countdown that disables the button. The next button needs both a non-empty code and
 * codeSent before it posts "check_code". A successful check reads the stored secret's prefix,
 * opens the numeric or gesture setup screen with type 1, then closes itself. The timer is
 * cancelled in onDestroy so ticks stop touching views after the screen is gone.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import app.net.ResultCallback
import com.ixnelin.moment.net.OkClientHelper
import app.net.DataConverter
import app.util2.JsonPrefs
import app.util2.Utils
import app.util2.PrefsUtils
import org.jetbrains.anko.startActivity
import okhttp3.FormBody

class ForgetSecrecyActivity : BaseAct() {
    /**
     * Filled only from the cached user; stays null when no user is cached, which leaves the send
     * button inert.
     */
    private var phone: String? = null
    /**
     * Becomes true only after a successful send reply and is never reset afterwards.
     */
    private var codeSent = false

    /**
     * Lazy, so the timer is created on its first start or on the cancel in onDestroy.
     */
    private val timer: CodeCountDownTimer by lazy {
        CodeCountDownTimer(60000L, 1000)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_secrecy
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {

        // Intent extra "type" 1, the default, picks the number-PIN title; any other value picks
        // the gesture title.
        findViewById<TextView>(R.id.tvTitle)!!.text =
            if (intent.getIntExtra("type", 1) == 1) "忘记数字密码" else "忘记手势密码"

        val user: ExtUserBean? =
            JsonPrefs.getObject(this@ForgetSecrecyActivity, "userCache", ExtUserBean::class.java)

        if (user != null) {
            phone = user.phone
            // The country code is fixed text; an empty phone leaves just the prefix.
            findViewById<TextView>(R.id.tvPhone)!!.text =
                "+86  ${if (!TextUtils.isEmpty(user.phone)) user.phone else ""}"
        }

    }

    override fun bindListeners() {

        findViewById<RelativeLayout>(R.id.rlBack)!!.setOnClickListener(View.OnClickListener {
           finish()
        })

        findViewById<TextView>(R.id.tvGetCode)!!.setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(phone)) {
                sendOrVerifyCode(0)
            }
        })

        findViewById<TextView>(R.id.tvNext)!!.setOnClickListener(View.OnClickListener {
            val code = findViewById<EditText>(R.id.etContent)!!
            // An empty code is reported before a missing send, so an empty field never reaches the
            // server.
            if (Utils.isInputEmpty(code, 0)) {
                showToast("验证码不能为空")
            } else if (codeSent) {
                sendOrVerifyCode(1)
            } else {
                showToast("请先获取验证码")
            }
        })
    }

    override fun onLoadComplete() {

    }


    /**
     * requestType 0 sends the SMS and 1 verifies the typed code; other values do nothing.
     */
    fun sendOrVerifyCode(requestType: Int) {

        when (requestType) {
            0 ->
                OkClientHelper.post(
                    this@ForgetSecrecyActivity,
                    "send_sms",
                    FormBody.Builder().add("phone", phone.toString()).build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onFailure(data: Any?) {
                            this@ForgetSecrecyActivity.showToast(DataConverter.toMessage(data))
                        }

                        override fun onSuccess(data: Any?) {

                            val res = data as BaseResData
                            if (res.code == 200) {
                                codeSent = true
                                timer.start()
                            } else {
                                this@ForgetSecrecyActivity.showToast(res.msg)
                            }
                        }

                    })

            1 ->
                OkClientHelper.post(
                    this@ForgetSecrecyActivity,
                    "check_code",
                    FormBody.Builder()
                        .add("code", findViewById<EditText>(R.id.etContent)!!.text.toString().trim()).build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onFailure(data: Any?) {
                            this@ForgetSecrecyActivity.showToast(DataConverter.toMessage(data))
                        }

                        override fun onSuccess(data: Any?) {

                            val res = data as BaseResData
                            if (res.code == 200) {
                                val cacheStr = PrefsUtils.getString2(
                                    this@ForgetSecrecyActivity,
                                    "certPwd" + App.uid,
                                    ""
                                )
                                // Same "1:" test as the lock screen: a numeric secret goes to
                                // NumberSecrecyActivity, and anything else, including none, goes
                                // to GestureActivity.
                                if ((cacheStr.contains("1:"))) {
                                    this@ForgetSecrecyActivity.startActivity<NumberSecrecyActivity>(
                                        "type" to 1
                                    )

                                } else {
                                    this@ForgetSecrecyActivity.startActivity<GestureActivity>(
                                        "type" to 1
                                    )
                                }

                                // Finishes only on success; a rejected code keeps the screen open
                                // for another try.
                                finish()

                            } else {
                                this@ForgetSecrecyActivity.showToast(res.msg)
                            }
                        }
                    })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Counts down in 1-second steps, keeping the button disabled while running; onFinish
     * re-enables it with the retry label.
     */
    inner class CodeCountDownTimer  // 参数为毫秒
        (millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tvGetCode)!!.isEnabled = true
            findViewById<TextView>(R.id.tvGetCode)!!.text = "重新获取"
            findViewById<TextView>(R.id.tvGetCode)!!.setTextColor(
                ContextCompat.getColor(
                    this@ForgetSecrecyActivity,
                    R.color.colorPrimeBlue
                )
            )
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvGetCode)!!.isEnabled = false
            // Integer division truncates, e.g. 45,300 ms left shows 45.
            findViewById<TextView>(R.id.tvGetCode)!!.text =
                "重新获取(" + millisUntilFinished / 1000 + ")"
            findViewById<TextView>(R.id.tvGetCode)!!.setTextColor(
                ContextCompat.getColor(
                    this@ForgetSecrecyActivity,
                    R.color.colorGrayText
                )
            )
        }
    }
}
