package com.ixnelin.moment.module.chat

import app.ui.dialog.DeleteFriendsDialog
import app.ui.dialog.OperatorGroupDialog
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.msg.MsgBean

/**
 * The group manager's menu on a member's message in the group chat (long press on the avatar):
 * set or remove an admin, mute or unmute, remove from the group. Same menu and server calls as
 * the member list of GroupAllUserActivity.
 */
internal class TeamChatMenuHelper(private val activity: TeamChatActivity, private val gid: String) {
    /** 1 owner, 2 admin, 0 member: my role in this group. */
    var role = 0

    /** identity of each member by uid (1 owner, 2 admin, 0 member). */
    val identities = HashMap<String, Int>()

    /** The owner may act on anyone but the owner, an admin only on ordinary members. */
    fun canOperate(bean: MsgBean): Boolean {
        val identity = identities[bean.from] ?: 0
        return bean.from != App.uid && role != 0 && identity != 1 && (role == 1 || identity == 0)
    }

    /** permission is the mute state of the sender that forbidden_status returned (1 muted). */
    fun showMenuFor(bean: MsgBean, permission: Int) {
        val uid = bean.from ?: return
        val dialog = OperatorGroupDialog(activity)
        dialog.setMessage(0, 0, 0, "txt", false)
        dialog.setOptions(true, role, false, identities[uid] ?: 0, permission)
        dialog.setClickListener {
            when (it.id) {
                R.id.tvSetAdmin -> activity.setSuperAdmin(uid, gid) { code, msg ->
                    if (code == 200) identities[uid] = 2
                    activity.showToast(msg)
                }
                R.id.tvDeleteAdmin -> activity.cancelSuperAdmin(uid, gid) { code, msg ->
                    if (code == 200) identities[uid] = 0
                    activity.showToast(msg)
                }
                R.id.tvPutUser -> confirmKick(uid)
                // The largest Int mutes for good, 0 lifts the mute.
                R.id.tvForbidden -> activity.setUserForbidden(gid, uid, Integer.MAX_VALUE) { msg, _ -> activity.showToast(msg) }
                R.id.tvCancelForbidden -> activity.setUserForbidden(gid, uid, 0) { msg, _ -> activity.showToast(msg) }
            }
        }
        dialog.show()
    }

    private fun confirmKick(uid: String) {
        val dialog = DeleteFriendsDialog(activity)
        dialog.setTexts("是否将用户踢出群聊", activity.getString(R.string.string_confirm))
        dialog.setClickListener {
            activity.removeGroupMembers(gid, "[\"$uid\"]") { code, msg ->
                if (code == 200) identities.remove(uid)
                activity.showToast(msg)
            }
        }
        dialog.show()
    }
}
