/*
 * Confirms or manages a desktop login started by scanning a code. With a non-empty code extra, the
 * screen shows confirm and cancel buttons and, unless fastLogin is set, first validates the code
 * with the server. With no code, it treats the desktop as already logged in, offering logout and
 * loading the saved auto-login setting. Every network action goes through handleLoginStep, keyed
 * by the step numbers in its doc comment. Most callbacks act in onFailure on the response code,
 * with 200 treated as success, while onSuccess only shows a message. The code field is shared by
 * all steps and is cleared once a cancel completes.
 */
package com.ixnelin.moment.module.windows

import android.annotation.SuppressLint
import android.view.View
import app.ui.dialog.ExitLoginDialog
import app.event.SwitchEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.util2.writeLogAsync
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.PcConfigData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.zxing.activity.ScanActivity
import kotlinx.android.synthetic.main.activity_pc_login_confirm.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class PCLoginConfirmAct : BaseAct() {
    /**
     * Scanned login code; null or empty switches the whole screen into already-logged-in mode.
     */
    private var code: String? = null

    @SuppressLint("SetTextI18n")
    override fun initData() {
        code = intent.getStringExtra("code")
        // fastLogin skips the validation request, leaving confirm and cancel usable straight away.
        var fastLogin = intent.getBooleanExtra("fastLogin", false)
        writeLogAsync("进去扫码界面 code $code", System.currentTimeMillis())
        if (code.isNullOrEmpty()) {
            tv_hint.text = "桌面端示例应用已登录"
            tv_logout.visibility = View.VISIBLE
            view_line.visibility = View.VISIBLE
            // Loads the current auto-login setting from the server so the checkbox matches it.
            handleLoginStep(5)
        }else{
            if (!fastLogin) //非快速登陆时先检测code
                handleLoginStep(0)
            tv_cancel_login.visibility = View.VISIBLE
            tv_confirm_login.visibility = View.VISIBLE
        }
    }

    override fun setupStatusBar() {
        initStatusBar(true)
    }

    override fun initListeners() {
        iv_close.setOnClickListener {
            // Without a code there is nothing pending, so closing just finishes. With one, closing
            // cancels the pending login, and that request's callback finishes the screen.
            if (code.isNullOrEmpty())
                finish()
            else
                handleLoginStep(2)
        }
        tv_logout.setOnClickListener {
            val dialog = ExitLoginDialog(this)
            dialog.setTexts("确认退出桌面端示例应用？", "退出")
            dialog.setClickListener { handleLoginStep(3) }
            dialog.show()
        }
        tv_confirm_login.setOnClickListener {
            handleLoginStep(1)
        }
        tv_cancel_login.setOnClickListener {
            handleLoginStep(2)
        }
        tv_scan_again.setOnClickListener {
            // Starts a new scan and closes this screen, so the next code opens a fresh
            // confirmation.
            startActivity<ScanActivity>()
            finish()
        }
        ll_auto_login.setOnClickListener {
            // In logged-in mode the toggle is saved to the server at once through step 4. During
            // confirmation it only flips locally and is sent with the confirm request in step 1.
            if (code.isNullOrEmpty()) {
                handleLoginStep(4)
            }else{
                check_box.isSelected = !check_box.isSelected
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pc_login_confirm
    }

    /**
     * 0==检测code的合法性
     * 1==确认桌面端登陆
     * 2==取消桌面端登陆
     * 3==退出桌面端登陆
     * 4==设置自动登陆选项
     * 5==请求pc配置信息
     */
    fun handleLoginStep(code: Int) {
        when (code) {
            0 -> {
                multiple_status_view.showProgress()
                OkClientHelper.post(this,
                    "qr_login_link", FormBody.Builder().add("code", this.code.toString())
                        .build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            multiple_status_view.showContent()
                            showToast(DataConverter.toMessage(any))
                        }

                        override fun onFailure(any: Any?) {
                            val data = any as BaseResData
                            // Code 2003 swaps the confirm and cancel buttons for a tip and a
                            // rescan button. Any other non-200 result shows its message and closes
                            // the screen, while 200 leaves the confirmation buttons in place.
                            if (data.code == 2003) {
                                tv_tip.visibility = View.VISIBLE
                                tv_scan_again.visibility = View.VISIBLE
                                tv_cancel_login.visibility = View.GONE
                                tv_confirm_login.visibility = View.GONE
                            } else if (data.code != 200) {
                                showToast(data.msg)
                                finish()
                            }
                            writeLogAsync(
                                "扫码界面 检测code合法性 ${data.msg}  ${this@PCLoginConfirmAct.code}",
                                System.currentTimeMillis()
                            )
                            multiple_status_view.showContent()
                        }
                    })
            }
            1 -> {
                multiple_status_view.showProgress()
                OkClientHelper.post(this, "qr_login_auth",
                    FormBody.Builder().add("check", "2")
                        .add("auto_login", if (check_box.isSelected) "1" else "0")
                        .add("code", this.code.toString())
                        .build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            multiple_status_view.showContent()
                            showToast(DataConverter.toMessage(any))
                        }

                        override fun onFailure(any: Any?) {
                            multiple_status_view.showContent()
                            val data = any as BaseResData
                            // Code 200 means the desktop login went through, so the logout
                            // controls are shown and the screen closes. The response message is
                            // shown as a toast for every code.
                            if (data.code == 200) {
                                tv_cancel_login.visibility = View.GONE
                                tv_confirm_login.visibility = View.GONE
                                tv_logout.visibility = View.VISIBLE
                                view_line.visibility = View.VISIBLE
                                finish()
                            } else if (data.code == 2003) {
                                tv_tip.visibility = View.VISIBLE
                                tv_scan_again.visibility = View.VISIBLE
                                tv_cancel_login.visibility = View.GONE
                                tv_confirm_login.visibility = View.GONE

                            }
                            writeLogAsync(
                                "扫码界面 登陆操作结果 ${data.msg}  ${this@PCLoginConfirmAct.code}",
                                System.currentTimeMillis()
                            )
                            showToast(data.msg)
                        }
                    })
            }
            2 -> {
                multiple_status_view.showProgress()
                OkClientHelper.post(this,
                    "qr_login_auth", FormBody.Builder().add("check", "3")
                        .add("code", this.code.toString())
                        .build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            multiple_status_view.showContent()
                            showToast(DataConverter.toMessage(any))
                        }

                        // Whatever the result, the cancel is logged, the code is cleared and the
                        // screen closes.
                        override fun onFailure(any: Any?) {
                            writeLogAsync(
                                "扫码界面 取消登陆 code：  ${this@PCLoginConfirmAct.code}",
                                System.currentTimeMillis()
                            )
                            this@PCLoginConfirmAct.code = null
                            this@PCLoginConfirmAct.finish()
                        }
                    })
            }

            3 -> {
                multiple_status_view.showProgress()
                // The logout request carries no form fields.
                OkClientHelper.post(this,
                    "pc_loin_out", FormBody.Builder().build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            multiple_status_view.showContent()
                            showToast(DataConverter.toMessage(any))
                        }

                        override fun onFailure(any: Any?) {
                            multiple_status_view.showContent()
                            val data = any as BaseResData
                            if (data.code == 200) {
                                // SwitchEvent(false) tells subscribers that the desktop session
                                // ended, before the screen closes.
                                EventBus.getDefault().post(SwitchEvent(false))
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }

            4 -> {
                multiple_status_view.showProgress()
                OkClientHelper.post(this,
                    "save_pc_config", FormBody.Builder().add(
                        "auto_login", if (check_box.isSelected)
                            "0" else "1"
                    ).add("app_notice", "0").build(),
                    BaseResData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                            multiple_status_view.showContent()
                            showToast(DataConverter.toMessage(any))
                        }

                        override fun onFailure(any: Any?) {
                            multiple_status_view.showContent()
                            val data = any as BaseResData
                            if (data.code == 200) {
                                check_box.isSelected = !check_box.isSelected

                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
            5 -> {
                // Runs without a progress indicator. The setting is applied only on code 200,
                // where auto_login equal to 1 selects the box and any other value clears it.
                OkClientHelper.get(this,
                    "get_pc_config",
                    PcConfigData::class.java, object : ResultCallback {
                        override fun onSuccess(any: Any?) {
                        }

                        override fun onFailure(any: Any?) {
                            val data = any as PcConfigData
                            if (data.code == 200) {
                                check_box.isSelected = data.data.auto_login == 1

                            }
                        }
                    })
            }
        }
    }
}
