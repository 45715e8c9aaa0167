/*
 * Base fragment that inflates its layout once and reuses the cached view on later onCreateView
 * calls, first detaching it from any old parent. The setup hooks initView, initData and initEvent
 * run in that order from onViewCreated. A flag makes them run only for the first view creation of
 * this instance, so state they set up on the cached view is kept. A helper shows a toast with a
 * custom layout.
 */
package com.ixnelin.moment.core

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ixnelin.moment.R
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseFragment : Fragment() {

    private var mView: View? = null

    /**
     * Set on the first onViewCreated and never cleared, so returning the cached view later does
     * not rerun the setup hooks.
     */
    private val atomic: AtomicBoolean = AtomicBoolean(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mView != null) {

            var parent: ViewGroup? = null
            mView?.run {
                parent = this.parent as ViewGroup?
            }
            mView?.let { parent?.removeView(it) }
        } else {
            // A null root keeps the view unattached, since the fragment attaches the returned view
            // itself.
            mView = inflater.inflate(getLayoutId(), null)
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!atomic.get()) {
            atomic.set(true)
            initView()
            initData()
            initEvent()
        }
    }


    fun showToast(text: String?) {
        // Null or empty text returns early and shows nothing.
        if (TextUtils.isEmpty(text)) {
            return
        }

        // Any exception while building or showing the toast is swallowed, so the call never fails.
        try {
            val toast = Toast(activity?.applicationContext)
            val view = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.layout_sb_toast, null)
            val tvToast = view.findViewById<TextView>(R.id.tvToast)
            tvToast!!.setText(text)
            toast.view = view
            toast.show()
        } catch (ignored: Exception) {
        }
    }


    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initEvent()

    open fun request(flag: Int) {

    }

}
