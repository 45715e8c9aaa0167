/*
 * Used as an (Int) -> Unit callback. When it receives a permission value, it first switches the
 * activity's MultipleLayout to its content view. It then asks the menu helper to show the menu for
 * the stored message with that value.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.widget.MultipleLayout

internal class TeamChatPermissionCallback(
    private val activity: TeamChatActivity,
    private val helper: TeamChatMenuHelper,
    private val bean: MsgBean,
) : (Int) -> Unit {
    override fun invoke(permission: Int) {
        activity.findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
        helper.showMenuFor(bean, permission)
    }
}
