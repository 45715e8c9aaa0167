package com.ixnelin.moment.module.viewer

import android.widget.TextView
import app.common.ui.BaseLazyFragment
import com.ixnelin.moment.R
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.TypeFragment
import com.ixnelin.moment.module.counter
import i.f.a.decor.IndexCallback

/**
 * The "viewer" page of the chat tab (TypeFragment.Viewer), opened from the contact list's viewer
 * row, whose badge shows [counter]. Showing the page clears that count; its header leads back to
 * the contact list.
 */
class ViewerFragment : BaseLazyFragment(), IndexCallback {

    override fun getLayoutId(): Int = R.layout.frag_viewer

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        rootView!!.findViewById<TextView>(R.id.tvBack)!!.setOnClickListener {
            (requireActivity() as MainActivity).switchType(TypeFragment.Chat)
        }
    }

    /** MainActivity passes 7 when this page is the one on show. */
    override fun onSelect(position: Int) {
        if (position == 7 && (counter.value ?: 0) != 0) counter.value = 0
    }
}
