/*
 * Scrolls the chat fragment's recycler list to its first position when its root view exists.
 */
package com.ixnelin.moment.module.live

import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R

internal inline fun scrollChatToTop(frag: ChatFrag) {
    frag.rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
}
