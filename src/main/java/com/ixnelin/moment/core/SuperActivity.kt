package com.ixnelin.moment.core

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixnelin.moment.R

/**
 * Root of the app's screens: the app's toast, the window and the status bar. The screens with a
 * layout and init hooks build on BaseAct / BaseEmptyActivity; BaseSensorActivity and
 * BaseBackActivity add the proximity sensor and swipe-back.
 */
open class SuperActivity : AppCompatActivity() {

    open fun getActivity(): Activity = this

    /** Window setup that each screen runs before its content: the soft keyboard resizes it. */
    open fun initWindow() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Status bar drawn by the app: white with dark icons when [darkFont] is true, else transparent
     * with light icons over the screen's own header.
     */
    @Suppress("DEPRECATION")
    open fun initStatusBar(darkFont: Boolean) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (darkFont) Color.WHITE else Color.TRANSPARENT
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (darkFont) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** The setup every screen shares once its content is set. */
    open fun initCommon() {
        initWindow()
        initStatusBar(true)
    }

    /** The app's toast (layout_sb_toast, centred); null or empty text shows nothing. */
    @SuppressLint("InflateParams")
    @JvmOverloads
    fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (TextUtils.isEmpty(text)) return
        try {
            val toast = Toast(applicationContext)
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.layout_sb_toast, null)
            view.findViewById<TextView>(R.id.tvToast)?.text = text
            @Suppress("DEPRECATION")
            toast.view = view
            toast.duration = duration
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } catch (_: Exception) {
        }
    }
}
