/*
 * Runs the phone-number sign-up screen. initData loads an image captcha. The user then asks for an
 * SMS code by sending the phone, the captcha key and the typed image code, and registration
 * finally posts phone, nickname, password and SMS code. requestByType is the single entry for all
 * three network calls, and it switches multipleLayout between progress and content around each
 * one. captchaKey links the captcha response to the SMS request, and CaptchaTimer locks the
 * get-code button for 60 seconds after a code is sent. Click listeners check input locally before
 * any request goes out.
 */
package com.ixnelin.moment.module.user.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Base64
import android.view.WindowManager
import android.widget.EditText
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.Base64ResultData
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.other.PrivacyWebAct
import com.ixnelin.moment.net.OkClientHelper
import com.umeng.analytics.MobclickAgent
import app.util.reset
import app.util.warmUpApplication
import app.util2.utils
import app.net.DataConverter
import app.net.ResultCallback
import kotlinx.android.synthetic.main.activity_sign.*
import okhttp3.FormBody

/**
 * 注册页面
 */
class SignActivity : BaseEmptyActivity() {

    /**
     * Created in initData, so onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var captchaTimer: CaptchaTimer
    private var codeSent = false
    /**
     * Key returned with the current captcha image and sent with the SMS request so the server can
     * match the typed image code; replaced each time a new captcha loads.
     */
    private var captchaKey: String? = null

    override fun getLayoutId() = R.layout.activity_sign

    /**
     * Cancelling stops further onTick and onFinish calls, which would otherwise keep writing to
     * tvGetCode after the screen is gone.
     */
    override fun onDestroy() {
        if (::captchaTimer.isInitialized) {
            captchaTimer.cancel()
        }
        super.onDestroy()
    }

    override fun initData() {
        // 60 000 ms in total with 1 000 ms ticks, giving a countdown of about 60 steps on the
        // get-code button.
        captchaTimer = CaptchaTimer(60 * 1000, 1000)
        // The captcha is fetched as soon as the screen opens, so captchaKey is normally set before
        // the user asks for an SMS code.
        requestByType(1)
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        val loginText = SpannableString(getString(R.string.string_has_account_to_login))
        // The offsets assume the string resource has at least 9 characters: characters 0 to 4 turn
        // white and characters 5 to 8 are underlined. A shorter string makes setSpan throw
        // IndexOutOfBoundsException.
        loginText.setSpan(
            UnderlineSpan(),
            5,
            9,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        loginText.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvLoginLink.text = loginText
    }

    /**
     * 1: load the captcha image, 3: register, 4: send the SMS code
     */
    fun requestByType(type: Int) {
        // Any type other than 1, 3 or 4 matches no branch and sends nothing.
        when (type) {
            1 -> OkClientHelper.get(
                this,
                "get_captcha",
                Base64ResultData::class.java,
                object : ResultCallback {
                    override fun onSuccess(data: Any?) {
                        showToast(DataConverter.toMessage(data))
                        multipleLayout.showContent()
                    }

                    // Casts the reply to Base64ResultData. On code 200 it keeps the key and
                    // decodes data.data.img into the captcha view; any other code shows the server
                    // message.
                    override fun onFailure(data: Any?) {
                        data as Base64ResultData
                        multipleLayout.showContent()
                        if (data.code == 200) {
                            captchaKey = data.data.key
                            ivCaptcha.setImageBitmap(decodeBase64Image(data.data.img))
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            3 -> {
                // The progress view stays up until one of the two callbacks switches back to
                // content.
                multipleLayout.showProgress()
                // Every field is trimmed, so leading or trailing spaces in the password are
                // dropped before sending.
                val body = FormBody.Builder()
                    .add("phone", etPhone.text.toString().trim())
                    .add("nickname", etNickName.text.toString().trim())
                    .add("password", etPwd.text.toString().trim())
                    .add("code", etVerifyCode.text.toString().trim())
                    .build()

                OkClientHelper.post(this, "register", body, UserInfoData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(data: Any?) {
                            showToast(DataConverter.toMessage(data))
                            multipleLayout.showContent()
                        }

                        override fun onFailure(data: Any?) {
                            data as UserInfoData
                            // On code 200 it prepares app state, logs a registration event
                            // carrying the new uid, opens LoginStatusCallActivity with type 1 and
                            // closes this screen.
                            if (data.code == 200) {
                                warmUpApplication()
                                reset()
                                MobclickAgent.onEvent(
                                    applicationContext,
                                    "__register",
                                    hashMapOf("userid" to data.data.uid)
                                )
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                    this@SignActivity,
                                    LoginStatusCallActivity::class.java,
                                    arrayOf("type" to 1)
                                )
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                            // Runs on both branches, so the progress view is hidden whatever the
                            // reply code.
                            multipleLayout.showContent()
                        }
                    })
            }

            4 -> {
                multipleLayout.showProgress()
                val body = FormBody.Builder()
                    .add("phone", etPhone.text.toString().trim())
                    .add("key", captchaKey ?: "")
                    .add("img_code", etImgCode.text.toString().trim())
                    .build()

                OkClientHelper.post(
                    this,
                    "send_sms2",
                    body,
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(data: Any?) {
                            showToast(DataConverter.toMessage(data))
                            multipleLayout.showContent()
                        }

                        override fun onFailure(data: Any?) {
                            data as BaseResData
                            // Only a 200 reply starts the 60-second lockout; any other reply
                            // leaves the button enabled for another try.
                            if (data.code == 200) {
                                codeSent = true
                                captchaTimer.start()
                                showToast("发送成功")
                            } else {
                                showToast(data.msg)
                            }
                            multipleLayout.showContent()
                        }
                    })
            }
        }
    }

    /**
     * Changing the transformation method resets the cursor, so the selection is moved back to the
     * end of the text afterwards; any exception from that step is ignored.
     */
    private fun setPasswordVisible(editText: EditText, visible: Boolean) {
        if (visible)
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        else
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        try {
            editText.setSelection(editText.text.toString().length)
        } catch (_: Exception) {
        }
    }

    override fun initListener() {
        rlSubmit.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, LoginStatusCallActivity::class.java, arrayOf("type" to 1))
            finish()
        }

        ivBack.setOnClickListener {
            finish()
        }

        tvGetCode.setOnClickListener {
            // Here and in the listeners below, a true result from utils.isInputValid is treated as
            // an empty field.
            if (!utils.isInputValid(etPhone, 0)) {
                // Accepts 11 digits where the first is 1 and the second is 3 to 9. For example,
                // "13812345678" passes, while "12812345678" and "1381234567" fail.
                if (etPhone.text.toString().trim().matches("[1][3456789]\\d{9}".toRegex())) {
                    // The image code is required because the SMS request sends it together with
                    // captchaKey.
                    if (etImgCode.text.toString().trim().isEmpty()) {
                        showToast("请输入图形验证码")
                        return@setOnClickListener
                    }

                    requestByType(4)
                } else {
                    showToast("手机号错误")
                }
            } else {
                showToast("请先输入手机号")
            }
        }

        // Tapping the image loads a fresh captcha, but only once a well-formed phone number has
        // been entered.
        ivCaptcha.setOnClickListener {
            if (!utils.isInputValid(etPhone, 0)) {
                if (etPhone.text.toString().trim().matches("[1][3456789]\\d{9}".toRegex())) {
                    requestByType(1)
                } else {
                    showToast("手机号错误")
                }
            } else {
                showToast("手机号错误")
            }
        }
        // Checks run in the order phone, password, nickname, SMS code, agreement; the first
        // failure shows a toast and stops. The phone format is tested last, just before
        // registering.
        rlSubmit.setOnClickListener {
            if (utils.isInputValid(etPhone, 0)) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            if (utils.isInputValid(etPwd, 0)) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            if (utils.isInputValid(etNickName, 0)) {
                showToast("请输入昵称")
                return@setOnClickListener
            }
            if (utils.isInputValid(etVerifyCode, 0)) {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            // The agreement box is flipped through isSelected by its own click listener, so that
            // flag is what is read here.
            if (!cbAgreement.isSelected) {
                showToast("请先同意用户注册协议")
                return@setOnClickListener
            }

            if (etPhone.text.toString().trim().matches("[1][3456789]\\d{9}".toRegex())) {
                requestByType(3)
            } else {
                showToast("手机号错误")
            }
        }
        ivPwdToggle.setOnClickListener {
            // The selected state is passed before it is flipped, so each tap applies the mode for
            // the old state and then inverts the flag.
            setPasswordVisible(etPwd, ivPwdToggle.isSelected)
            ivPwdToggle.isSelected = !ivPwdToggle.isSelected
        }
        cbAgreement.setOnClickListener {
            cbAgreement.isSelected = !cbAgreement.isSelected
        }
        tvAgreement.setOnClickListener {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this,
                PrivacyWebAct::class.java,
                arrayOf(
                    "title" to "用户协议",
                    "url" to "https://pages.example/user_protocol.html"
                )
            )
        }
        tvLoginLink.setOnClickListener {
            finish()
        }
    }

    /**
     * Expects a data URI such as "data:image/png;base64,<payload>" and decodes only the second
     * comma-separated piece. Input with no comma throws IndexOutOfBoundsException, malformed
     * Base64 throws IllegalArgumentException, and bytes that are not an image yield null.
     */
    fun decodeBase64Image(base64Data: String): Bitmap? {
        val base64Image = base64Data.split(",")[1]
        val decodedBytes = Base64.decode(base64Image, Base64.DEFAULT)

        val bitmap =
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        return bitmap
    }

    /**
     * An inner class, so it can reach the enclosing activity's tvGetCode.
     */
    inner class CaptchaTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            tvGetCode.isEnabled = true
            tvGetCode.text = "重新获取"
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the seconds: 59 500 ms left shows "(59)" and 999 ms shows
            // "(0)". The button stays disabled until onFinish re-enables it with the plain label.
            tvGetCode.text = "重新获取(" + millisUntilFinished / 1000 + ")"
            tvGetCode.isEnabled = false
        }
    }
}
