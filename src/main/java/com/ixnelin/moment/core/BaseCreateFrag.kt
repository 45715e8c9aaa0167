/*
 * Base fragment that inflates its layout once and keeps it in mView, so later onCreateView calls
 * return the same view. Subclasses give the layout id and three setup hooks, which run in order
 * right after the first inflate and never again for this instance. A helper shows a toast with a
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

abstract class BaseCreateFrag : Fragment() {

    var mView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // On a repeat call the cached view may still be inside its old parent, and a view can have
        // only one parent, so it must be detached before being returned.
        if (mView != null) {

            var parent: ViewGroup? = null
            mView?.run {
                parent = this.parent as ViewGroup?
            }
            // This detaches only the cached view from that parent.
            mView?.let { parent?.removeView(it) }
        } else {
            // A null root leaves the view unattached, because onCreateView returns it and the
            // fragment attaches it itself.
            mView = inflater.inflate(getLayoutId(), null)
            initView()
            initData()
            initEvent()
        }
        return mView
    }


    fun showToast(text: String?) {
        // Null or empty text shows nothing, and any exception while building or showing the toast
        // is swallowed.
        try {
            if (!TextUtils.isEmpty(text)) {
                val toast = Toast(activity?.applicationContext)
                val view = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.layout_sb_toast, null)
                val tvToast = view.findViewById<TextView>(R.id.tvToast)
                tvToast!!.setText(text)
                toast.view = view
                toast.show()
            }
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
