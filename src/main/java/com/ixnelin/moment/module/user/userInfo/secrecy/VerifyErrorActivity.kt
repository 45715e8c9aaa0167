/*
 * Lets a user who cannot pass the numeric or gesture lock give up on it: after a confirmation
 * dialog, the local chat database is wiped and the account is logged out. initView picks the title
 * text from the stored lock password. The confirm action calls logout, which posts to the server.
 * Only on a 200 response does it reset the per-account lock preferences, push state, cached user
 * data and token, and then return to the login screen.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy

import android.view.View

import cn.jpush.android.api.JPushInterface

import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.server.SocketThread

import app.ui.dialog.TipDialog
import app.net.ResultCallback
import app.net.DataConverter
import com.ixnelin.moment.net.OkClientHelper
import app.util2.JsonPrefs
import app.util2.writeLogAsync
import app.util2.PrefsUtils

import kotlinx.android.synthetic.main.activity_verify_error.*

import org.jetbrains.anko.startActivity

import okhttp3.FormBody

class VerifyErrorActivity : BaseAct() {

    override fun getLayoutId(): Int = R.layout.activity_verify_error

    override fun initView() {
        // A "1:" prefix marks a numeric password, anything else a gesture password
        if (PrefsUtils.getString2(this, "certPwd" + App.uid, "").startsWith("1:")) {
            tvTitle.text = "忘记数字密码"
            tv1.text = "忘记数字密码"
        } else {
            tvTitle.text = "忘记手势密码"
            tv1.text = "忘记手势密码"
        }
    }

    override fun initListener() {
        rlBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        tvBtn1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var dialog = TipDialog(this@VerifyErrorActivity)
                dialog.setMessage("再次确定后将会清除当前账户的所有聊天数据", "")
                // The local database is cleared before the logout request is sent, so the chat
                // data is gone even if the request then fails or returns a non-200 code.
                dialog.setOnConfirmListener {
                    writeLogAsync("VerifyErrorActivity  销毁所有本地数据", System.currentTimeMillis())
                    DbDao.getInstance(applicationContext).clearAll()
                    logout(0)
                }
                dialog.show()
            }
        })
    }

    override fun initData() {

    }

    // Logs out on the server, then clears the local account state and returns to login
    fun logout(type : Int){
        OkClientHelper.post(this, "login_out", FormBody.Builder()
            .build(), BaseResData::class.java, object : ResultCallback{
            // On a failed request only a toast is shown; the lock settings and token keep their
            // values and the user stays on this screen.
            override fun onFailure(`object`: Any?) {
                showToast(DataConverter.toMessage(`object`))
            }

            override fun onSuccess(`object`: Any?) {
                val baseResData = `object` as BaseResData
                // Any code other than 200 is handled like a failure: its msg is shown and no local
                // preference is changed.
                if (baseResData.code == 200) {
                    // These keys are suffixed with App.uid, so only the current account's lock
                    // settings are reset, and no lock prompt follows the next login.
                    App.lastActiveTime = 0
                    PrefsUtils.putBoolean(this@VerifyErrorActivity, "certEnable" + App.uid, false)
                    PrefsUtils.putString(this@VerifyErrorActivity, "certPwd" + App.uid, "")
                    PrefsUtils.putLong2(applicationContext, "autoLockTime" + App.uid, 0)
                    CertActivity.current?.finish()
                    JPushInterface.clearAllNotifications(applicationContext)
                    JPushInterface.deleteAlias(this@VerifyErrorActivity, 4369)
                    JPushInterface.cleanTags(applicationContext, 0xFFF0.toInt())
                    PrefsUtils.getString2(applicationContext, "dev" + App.uid, "null")
                    PrefsUtils.putLong2(this@VerifyErrorActivity, "pwdErrorStatusDate" + App.uid, 0)
                    // The remaining verify count goes back to 5 and the error date to 0, so a lock
                    // set up later starts without carried-over failures.
                    PrefsUtils.putInt(this@VerifyErrorActivity, "pwdSurplusVerifyCount" + App.uid, 5)
                    JsonPrefs.clearPrefs(this@VerifyErrorActivity, "userCache")
                    PrefsUtils.putString(this@VerifyErrorActivity, "token", "")
                    // The main screen is closed and the socket disconnected before the login
                    // screen starts, so the old session's screen is not left behind the login
                    // screen.
                    MainActivity.instance?.finish()
                    SocketThread.getInstance().disconnect()
                    this@VerifyErrorActivity.startActivity<LoginActivity>()
                    finish()
                } else
                    showToast(baseResData.msg)
            }
        })
    }
}
