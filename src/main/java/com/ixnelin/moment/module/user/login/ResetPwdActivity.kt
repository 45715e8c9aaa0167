/*
 * Drives a password reset by phone: the screen loads an image captcha, sends an SMS code once the
 * phone number and captcha text are entered, and then posts the new password with that code. The
 * click handlers and text watchers check input locally and then call performStep, which runs one
 * of three requests by number: 0 sends the SMS, 1 resets the password and 2 fetches the captcha.
 * The captcha key from step 2 goes into step 0, and the 200 result of step 0 sets codeSent and
 * starts the resend countdown. The submit button is only selected once codeSent is set, which
 * gates step 1.
 */
package com.ixnelin.moment.module.user.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.DataConverter
import app.net.ResultCallback
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.Base64ResultData
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class ResetPwdActivity : BaseEmptyActivity() {
    /**
     * Set only when the SMS request returns code 200; the submit button stays unselected until
     * then.
     */
    private var codeSent = false
    /**
     * Key of the captcha image now shown, sent with send_sms2; it is null until the first captcha
     * load stores one, and orEmpty sends an empty value in that case.
     */
    private var captchaKey: String? = null
    /**
     * Created in initData, so onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var timer: ResendTimer

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onResetClick(v: View) {
        // Selection is the enabled flag set by watchInput, so a tap before every field passes and
        // the code is sent does nothing.
        if (!v.isSelected) {
            return
        }
        val pwd: EditText = findViewById(R.id.etPwd)!!
        val pwd2: EditText = findViewById(R.id.etConfirmPwd)!!
        val a = pwd.text.toString().trim()
        val b = pwd2.text.toString().trim()
        // Both values are trimmed first, so entries that differ only in leading or trailing spaces
        // count as equal.
        if (a != b) {
            showToast("两次密码输入不一致")
            return
        }
        performStep(1)
    }

    private fun onPasswordVisibilityClick(v: View) {
        val pwdEditText: EditText = findViewById(R.id.etPwd)!!
        // The view's selected state is passed in before it is flipped, so a selected icon means
        // the text is now shown and the next tap masks it again.
        togglePasswordVisibility(pwdEditText, v.isSelected)
        v.isSelected = !v.isSelected
    }

    private fun onConfirmPasswordVisibilityClick(v: View) {
        val editText: EditText = findViewById(R.id.etConfirmPwd)!!
        togglePasswordVisibility(editText, v.isSelected)
        v.isSelected = !v.isSelected
    }

    private fun onSendCodeClick(v: View) {
        val phoneEditText: EditText = findViewById(R.id.etPhone)!!
        // A true result from isInputValid on the phone field ends the handler before the format
        // check.
        if (utils.isInputValid(phoneEditText, 0)) {
            return
        }

        val phone: EditText = findViewById(R.id.etPhone)!!
        val phoneNumber = phone.text.toString().trim()

        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; matches needs
        // the whole string, so a 10-digit or 12-digit entry fails.
        val pattern = "[1][3456789]\\d{9}"
        val regex = pattern.toRegex()
        if (!regex.matches(phoneNumber)) {
            showToast("手机号格式错误")
            return
        }

        val cap: EditText = findViewById(R.id.etImgCode)!!

        // The captcha text is only checked for being non-empty here; the server judges it together
        // with captchaKey.
        if (cap.text.toString().trim().isEmpty()) {
            showToast("请输入图形验证码")
            return
        }
        performStep(0)
    }

    /**
     * Refreshes the captcha image, but only once the phone field holds a valid number.
     */
    private fun onCaptchaClick(v: View) {
        val phone: EditText = findViewById(R.id.etPhone)!!
        val phoneNumber = phone.text.toString().trim()
        val pattern = "[1][3456789]\\d{9}"
        val regex = pattern.toRegex()

        if (!regex.matches(phoneNumber)) {
            showToast("手机号格式错误")
            return
        }

        performStep(2)
    }

    override fun initData() {
        timer = ResendTimer(60 * 1000L, 1000)
        // Loads the first captcha as soon as the screen starts, so captchaKey is normally set
        // before a code can be sent.
        performStep(2)
    }

    override fun bindListeners() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { v -> onBackClick(v) }

        findViewById<RelativeLayout>(R.id.rl)!!.setOnClickListener { v -> onResetClick(v) }

        findViewById<ImageView>(R.id.ivPwdVisible)!!.setOnClickListener { v -> onPasswordVisibilityClick(v) }

        findViewById<ImageView>(R.id.ivConfirmPwdVisible)!!.setOnClickListener { v -> onConfirmPasswordVisibilityClick(v) }

        findViewById<TextView>(R.id.tvSendCode)!!.setOnClickListener { v -> onSendCodeClick(v) }

        // The verify-code, password and confirm fields are watched as well as the phone, so any
        // edit to one of them re-evaluates the submit button.
        watchInput(findViewById<EditText>(R.id.etPhone)!!)
        watchInput(findViewById<EditText>(R.id.etVerifyCode)!!)
        watchInput(findViewById<EditText>(R.id.etPwd)!!)
        watchInput(findViewById<EditText>(R.id.etConfirmPwd)!!)

        findViewById<ImageView>(R.id.ivCaptcha)!!.setOnClickListener { v -> onCaptchaClick(v) }
    }

    override fun initWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * Counts down from 60 seconds in 1-second ticks and keeps the send-code button disabled until
     * it finishes.
     */
    inner class ResendTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Integer division floors the remaining time, so 59,400 ms left shows as 59.
         */
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // 倒计时进行中，更新按钮文本和状态
            findViewById<TextView>(R.id.tvSendCode)!!.text = "重新获取(${millisUntilFinished / 1000})"
            findViewById<TextView>(R.id.tvSendCode)!!.isEnabled = false
        }

        override fun onFinish() {
            // 倒计时结束，恢复按钮文本和状态
            findViewById<TextView>(R.id.tvSendCode)!!.isEnabled = true
            findViewById<TextView>(R.id.tvSendCode)!!.text = "重新获取"
        }
    }

    /**
     * When isVisible is true the text is masked, otherwise shown in plain form.
     */
    fun togglePasswordVisibility(editText: EditText, isVisible: Boolean) {
        if (isVisible) {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }

        // Puts the cursor after the last character; any exception thrown by setSelection is
        // swallowed.
        try {
            editText.setSelection(editText.text.toString().length)
        } catch (ignored: Exception) {
        }
    }

    fun watchInput(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The fields are re-read from the layout on every change, not taken from s, so one
            // shared rule covers all four watchers.
            override fun afterTextChanged(s: Editable?) {
                val submitButton = findViewById<RelativeLayout>(R.id.rl)!!
                // Checks stop at the first field that fails
                submitButton.isSelected = !utils.isInputValid(findViewById<EditText>(R.id.etPhone)!!, 0) &&
                        !utils.isInputValid(findViewById<EditText>(R.id.etPwd)!!, 0) &&
                        !utils.isInputValid(findViewById<EditText>(R.id.etConfirmPwd)!!, 0) &&
                        !utils.isInputValid(findViewById<EditText>(R.id.etVerifyCode)!!, 0) &&
                        codeSent
            }
        })
    }

    /**
     * Step 0 posts send_sms2 and step 1 posts reset_password, both behind a progress view; step 2
     * gets get_captcha without one. Any other value does nothing.
     */
    fun performStep(step: Int) {
        when (step) {
            0 -> {
                findViewById<MultipleLayout>(R.id.mv)!!.showProgress()
                OkClientHelper.post(
                    this,
                    "send_sms2",
                    FormBody.Builder()
                        .add("key", captchaKey.orEmpty())
                        .add("img_code", findViewById<EditText>(R.id.etImgCode)!!.text.toString().trim())
                        .add("phone", findViewById<EditText>(R.id.etPhone)!!.text.toString().trim())
                        .build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        // Here the progress view is hidden and the converted response is shown as
                        // a toast.
                        override fun onSuccess(o: Any?) {
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                            showToast(DataConverter.convert(o))
                        }

                        override fun onFailure(o: Any?) {
                            // A code of 200 reports the code as sent, sets codeSent and starts the
                            // 60-second countdown; any other code shows the server's message.
                            if ((o as BaseResData).code == 200) {
                                showToast("发送成功")
                                codeSent = true
                                timer.start()
                            } else {
                                showToast(o.msg)
                            }
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                        }
                    })
            }

            1 -> {
                findViewById<MultipleLayout>(R.id.mv)!!.showProgress()

                // Phone, SMS code and new password are all trimmed before they are sent; the
                // confirm field is not sent.
                OkClientHelper.post(
                    this,
                    "reset_password",
                    FormBody.Builder()
                        .add("phone", findViewById<EditText>(R.id.etPhone)!!.text.toString().trim())
                        .add("code", findViewById<EditText>(R.id.etVerifyCode)!!.text.toString().trim())
                        .add("password", findViewById<EditText>(R.id.etPwd)!!.text.toString().trim())
                        .build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(o: Any?) {
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                            showToast(DataConverter.convert(o))
                        }

                        // On code 200 it opens LoginStatusCallActivity with type 2 and closes this
                        // screen; otherwise the server message is shown and the form stays as it
                        // is.
                        override fun onFailure(o: Any?) {
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                            if ((o as BaseResData).code == 200) {
                                startActivity<LoginStatusCallActivity>("type" to 2)
                                finish()
                            } else {
                                showToast(o.msg)
                            }
                        }
                    })
            }

            2 -> { // 获取验证码
                OkClientHelper.get(
                    this,
                    "get_captcha",
                    Base64ResultData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(o: Any?) {
                            showToast(DataConverter.convert(o))
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                        }

                        // On code 200 the new key replaces captchaKey and the decoded image
                        // replaces the old one, so the key always goes with the image on screen.
                        override fun onFailure(o: Any?) {
                            val data = o as Base64ResultData
                            findViewById<MultipleLayout>(R.id.mv)!!.showContent()
                            if (data.code == 200) {
                                captchaKey = data.data.key
                                val img = data.data.img
                                findViewById<ImageView>(R.id.ivCaptcha)!!.setImageBitmap(
                                    decodeBase64Bitmap(img)
                                )
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Takes the text after the first comma, as with a data URI such as
     * "data:image/png;base64,..."; a string with no comma throws IndexOutOfBoundsException, and
     * bytes that are not an image give null.
     */
    fun decodeBase64Bitmap(base64Data: String): Bitmap? {
        val base64Str = base64Data.split(",")[1]
        val imageBytes = Base64.decode(base64Str, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    override fun onDestroy() {
        // Cancelling stops ticks from writing to the send-code view after the screen is gone.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pwd
    }
}
