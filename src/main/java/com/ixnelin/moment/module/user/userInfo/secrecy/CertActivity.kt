/*
 * Gates entry to the app behind the user's stored numeric PIN or gesture pattern. The secret is
 * read from preferences under "certPwd" plus the user id; a "1:" value selects the number pad and
 * anything else selects the pattern view. Both input listeners compare the entry with that string,
 * calling finishVerification on a match and recordPasswordFailure on a miss. A per-user
 * remaining-attempt counter, starting at 5, is shared through preferences with onResume, which
 * turns it into the limitReached flag. Reaching zero stamps the time, logs out and blocks input
 * for 24 hours.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.NumberInputView
import com.ixnelin.moment.widget.lock.LockPatternView
import app.util.ChatHelper
import app.net.ResultCallback
import com.ixnelin.moment.net.OkClientHelper
import app.net.DataConverter
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import org.jetbrains.anko.startActivity
import okhttp3.FormBody

@Suppress("DEPRECATION")
class CertActivity : BaseEmptyActivity() {

    /**
     * When 0, a successful check opens MainActivity with forwarded extras; any other value just
     * closes this screen and returns to the caller.
     */
    private var typeFilter = 0
    /**
     * Set only in onResume; while true, both listeners refuse input and show the daily-limit
     * message instead of checking the secret.
     */
    private var limitReached: Boolean = false

    /**
     * instance is assigned in initData and cleared in onDestroy, so current is null whenever no
     * CertActivity is alive past initData.
     */
    companion object {
        private var sInstanceSet = false
        private var instance: CertActivity? = null
        val current: CertActivity?
            get() = CertActivity.instance
    }

    override fun getLayoutId(): Int = R.layout.activity_cert


    override fun initData() {
        instance = this
        typeFilter = intent.getIntExtra("typeFilter", 0)
        intent.getBooleanExtra("isOpen", false)


        // The stored value carries a mode prefix: "1:" followed by the PIN for numbers, or "2:"
        // followed by cell indices for a gesture.
        val cacheStr = PrefsUtils.getString2(this, "certPwd" + App.uid, "")

        // Uses contains rather than a prefix test; an empty value, meaning no stored secret, falls
        // through to the gesture view.
        if (cacheStr.contains("1:")){
            findViewById<NumberInputView>(R.id.numberInputView)!!.visibility= View.VISIBLE
        }else{
            findViewById<LockPatternView>(R.id.lockView)!!.visibility= View.VISIBLE

            findViewById<TextView>(R.id.tvInputTitle)!!.text = "输入手势密码"
            findViewById<TextView>(R.id.tvForget)!!.text = "忘记手势密码"

        }

        val user: ExtUserBean? =
            JsonPrefs.getObject(this, "userCache", ExtUserBean::class.java)
        // user is force-unwrapped, so a missing "userCache" entry throws here.
        Glide.with(this).load(ChatHelper.replaceCdnHosts(user!!.avatar)).into(findViewById<CustomRoundImageView>(R.id.ivAvatar)!!)
    }

    override fun onLoadComplete() {
    }

    override fun bindListeners() {

        // verify always returns true, so the outcome shows only through the UI and the finish or
        // failure calls, not through the return value.
        findViewById<NumberInputView>(R.id.numberInputView)!!.setOnVerifyListener(object : NumberInputView.PinVerifier {
            override fun verify(password: String): Boolean {
                // While locked, the entry is discarded and the pad shaken, and the counter is not
                // decremented again.
                if (limitReached){
                    findViewById<TextView>(R.id.tvInputTitle)!!.text = "当天输入错误已达上限"
                    findViewById<TextView>(R.id.tvInputTitle)!!.setTextColor(ContextCompat.getColor(this@CertActivity, R.color.colorFF433B))

                    findViewById<NumberInputView>(R.id.numberInputView)!!.clearInput()
                    findViewById<NumberInputView>(R.id.numberInputView)!!.shake()
                    return true;
                }

                val cacheStr = PrefsUtils.getString2(this@CertActivity, "certPwd" + App.uid, "")
                // Exact string match: for PIN 123456 the stored value must be "1:123456".
                if (cacheStr == "1:$password") {
                    this@CertActivity.finishVerification()
                } else {
                    findViewById<NumberInputView>(R.id.numberInputView)!!.clearInput()
                    this@CertActivity.recordPasswordFailure()
                }
                return true
            }
        })
        findViewById<TextView>(R.id.tvLogout)!!.setOnClickListener { this.requestLogout(0) }

        findViewById<LockPatternView>(R.id.lockView)!!.setOnPatternListener(
            object : LockPatternView.OnPatternListener {
                // Resetting at the start of each stroke also clears an ERROR display left by a
                // mismatch, which is not cleared on its own.
                override fun onPatternStart() {
                    findViewById<LockPatternView>(R.id.lockView)!!.clearPattern()
                    findViewById<LockPatternView>(R.id.lockView)!!.setPattern(
                        LockPatternView.DisplayMode.DEFAULT
                    )
                }

                override fun onPatternDetected(pattern: MutableList<LockPatternView.Cell>?) {
                    // Returns before any check, so locked attempts do not touch the counter.
                    if (limitReached){
                        findViewById<TextView>(R.id.tvInputTitle)!!.text = "当天输入错误已达上限"
                        findViewById<TextView>(R.id.tvInputTitle)!!.setTextColor(ContextCompat.getColor(this@CertActivity, R.color.colorFF433B))
                        return;
                    }

                   try {
                       if (pattern != null) {
                           // Patterns under 4 cells count as a failed attempt without being
                           // compared, and the error display clears after 300 ms.
                           if (pattern.size < 4) {
                               this@CertActivity.recordPasswordFailure()
                               findViewById<LockPatternView>(R.id.lockView)!!.setPattern(
                                   LockPatternView.DisplayMode.ERROR
                               )
                               findViewById<LockPatternView>(R.id.lockView)!!.clearPatternDelayed(300)
                           } else {
                               val cacheStr = PrefsUtils.getString2(this@CertActivity, "certPwd" + App.uid, "")
                               // Cell indices are joined with no separator, e.g. cells 0, 4, 8
                               // give "2:048".
                               val password = "2:" + pattern.map { it.index }.joinToString("")

                               if (cacheStr == password) {
                                   this@CertActivity.finishVerification()
                               } else {
                                   findViewById<LockPatternView>(R.id.lockView)!!.setPattern(
                                       LockPatternView.DisplayMode.ERROR
                                   )
                                   this@CertActivity.recordPasswordFailure()
                               }
                           }
                       }
                   }catch (ex:Exception){}
                }
            })

        findViewById<TextView>(R.id.tvForget)!!.setOnClickListener(View.OnClickListener {
            this@CertActivity.startActivity<VerifyErrorActivity>()
        })
    }

    /**
     * Decrements the remaining-attempt count, defaulting to 5 when none is stored, and saves it
     * floored at 0. Example: stored 5 becomes 4 and the title reports 4 left; stored 1 becomes 0,
     * which records the lockout time and logs out.
     */
    @SuppressLint("SetTextI18n")
    fun recordPasswordFailure() {
        var count = PrefsUtils.getInt2(this, "pwdSurplusCount" + App.uid, 5)

        val num = count -1
        PrefsUtils.putInt(this, "pwdSurplusCount" + App.uid,  if(num <= 0) 0 else num)

        this@CertActivity.animateAvatar()
        findViewById<TextView>(R.id.tvInputTitle)!!.text = "密码错误,还可以输入${num}次"
        findViewById<TextView>(R.id.tvInputTitle)!!.setTextColor(ContextCompat.getColor(this@CertActivity, R.color.colorFF433B))
        findViewById<NumberInputView>(R.id.numberInputView)!!.shake()

        // The timestamp written here is what onResume compares against to keep input blocked for a
        // day.
        if (num <= 0){
            PrefsUtils.putLong2(this, "pwdErrorStatusDateCert" + App.uid,System.currentTimeMillis())
            showToast("密码错误, 请重新登录")
            this@CertActivity.logout();
        }
    }

    /**
     * Push notifications, alias and tags are cleared first, then the cached user and token are
     * wiped so the login screen starts without a session.
     */
    fun logout() {
        JPushInterface.clearAllNotifications(applicationContext)
        JPushInterface.deleteAlias(applicationContext, 0x1111)
        JPushInterface.cleanTags(applicationContext, 0xFFF0)

        val regId = PrefsUtils.getString2(applicationContext, "dev" + App.uid, "null")

        JsonPrefs.clearPrefs(this, "userCache")
        PrefsUtils.putString(this, "token", "")

        // MainActivity is finished so the back stack does not lead into a logged-in screen after
        // LoginActivity opens.
        val mainActivity: Activity? = MainActivity.instance

        if (mainActivity != null) {
            mainActivity.finish()
        }

        SocketThread.getInstance().off()

        startActivity<LoginActivity>()
        finish()
    }

    /**
     * Posts "login_out" with an empty form; the local logout runs only on a code 200 reply,
     * otherwise the server message is shown and the user stays here.
     */
    fun requestLogout(requestType: Int) {

        OkClientHelper.post(
            this@CertActivity,
            "login_out",
            FormBody.Builder().build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onFailure(data: Any?) {
                    this@CertActivity.showToast(DataConverter.toMessage(data))
                }

                override fun onSuccess(data: Any?) {
                    val res = data as BaseResData
                    if (res.code == 200) {

                        this@CertActivity.logout()

                    } else {
                        this@CertActivity.showToast(res.msg)
                    }
                }
            })
    }

    /**
     * Pulses the avatar to 70% size and back on both axes at once over 320 ms as failure feedback.
     */
    fun animateAvatar() {
        val animatorSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(findViewById<CustomRoundImageView>(R.id.ivAvatar), "scaleX", 1f, 0.7f, 1f).apply {
                    duration = 320
                },
                ObjectAnimator.ofFloat(findViewById<CustomRoundImageView>(R.id.ivAvatar), "scaleY", 1f, 0.7f, 1f).apply {
                    duration = 320
                }
            )
        }

        animatorSet.start()
    }

    fun finishVerification() {
        // Restores the attempt counter to 5 so the next lock screen starts fresh.
        PrefsUtils.putInt(this, "pwdSurplusCount" + App.uid, 5)

        if (typeFilter == 0) {
            startActivity<MainActivity>(
                "sharePath" to intent.getStringExtra("sharePath"),
                "type" to intent.getStringExtra("type"),
                "pushData" to intent.getStringExtra("pushData"),
            )
        }
        finish()
    }

    /**
     * The empty override swallows the back button, so back cannot dismiss the check.
     */
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so current stops returning this destroyed activity.
        instance = null
    }

    /**
     * Recomputes limitReached from stored state each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        var limitReached = false
        var count = PrefsUtils.getInt2(this, "pwdSurplusCount" + App.uid, 5)

        // Only a count of exactly 0 is checked, since recordPasswordFailure never stores less.
        if (count ==0 ) {
            val timestamp = PrefsUtils.getLong2(this, "pwdErrorStatusDateCert" + App.uid,0)
            // 24 * 3600000 is 86,400,000 ms, one day. Example: a lockout at T resumed at T+10h
            // stays blocked, while at T+25h the counter resets to 5. A missing timestamp reads as
            // 0, so the window has passed and the counter resets.
            if (timestamp + 24 * 3600000 > System.currentTimeMillis()) {
                limitReached = true
            }else{
                PrefsUtils.putInt(this, "pwdSurplusCount" + App.uid, 5)
            }
        }

        // The local of the same name shadows the field until this assignment.
        this.limitReached = limitReached
    }
}
