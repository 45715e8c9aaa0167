/*
 * Base dialog that, in onCreate, removes the title bar, sets the subclass layout and then calls
 * initView. Two optional helpers widen the window. initSystem docks it at the bottom at full
 * screen width. fillWidth clears the background and takes the width from the default display. A
 * click listener can be stored for subclasses in a chained call.
 */
package com.ixnelin.moment.core

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window

abstract class BaseDialog : Dialog {

    protected var onClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // requestWindowFeature must run before content is set, or the platform throws, so this
        // order is required.
        setContentView(getLayoutId())

        initView()
    }

    protected open fun initSystem() {
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = context.resources.displayMetrics.widthPixels
        window!!.attributes = params
    }

    protected open fun fillWidth() {
        window!!.setBackgroundDrawable(ColorDrawable(0))
        val window = window
        val wm = window!!.windowManager
        val wl = window.attributes
        val d = wm.defaultDisplay
        wl.width = d.width
        window.attributes = wl
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    open fun setOnClickListener(onClickListener: View.OnClickListener): BaseDialog {
        this.onClickListener = onClickListener
        return this
    }


    abstract fun getLayoutId(): Int

    abstract fun initView()

}
