/*
 * Popup window whose content is inflated from a fixed layout with no parent, and is marked
 * outside-touchable so it is informed of touches outside its window.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.ixnelin.moment.R

class PopWindowView(context: Context?) : PopupWindow(context) {

    init {
        val root: View = LayoutInflater.from(context).inflate(R.layout.layout_popwindwo, null, false)

        contentView = root

        isOutsideTouchable = true
    }
}
