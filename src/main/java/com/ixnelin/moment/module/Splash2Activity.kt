/*
 * Splash screen that sets its layout and navigation bar colour. After half a second it opens
 * MainActivity or LoginActivity, chosen by the targetMain extra, and then finishes itself.
 */
package com.ixnelin.moment.module

import android.graphics.Color
import android.os.SystemClock

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.module.user.login.LoginActivity

import org.jetbrains.anko.startActivity

class Splash2Activity : BaseEmptyActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initEvent() {

    }

    override fun initView() {
        val window = window
        window.navigationBarColor = Color.parseColor("#535371")
    }

    override fun initData() {
        // Sleeps on a separate thread so the UI thread stays free. A missing targetMain extra
        // reads as false, which picks LoginActivity.
        Thread {
            SystemClock.sleep(500)
            if (intent.getBooleanExtra("targetMain",false)) {
                startActivity<MainActivity>()
            }else {
                startActivity<LoginActivity>()
            }
            finish()
        }.start()
    }


}
