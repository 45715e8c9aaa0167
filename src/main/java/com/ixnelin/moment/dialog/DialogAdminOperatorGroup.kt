/*
 * Shows an action menu for a group chat with two modes: member-management actions when type is 0,
 * and message actions for any other type. Callers set the state with setOperatorType and
 * setGroupManager, which return the dialog so calls can be chained. These fields are read only in
 * initView, so the setters must run before it. initView only switches visibility for certain
 * views; every other view keeps the visibility set in its layout. Each action button passes the
 * clicked view to onClickListener and then dismisses. The receiver tells the actions apart by view
 * id.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogAdminOperatorGroup(context: Context) :
    BaseDialog(context, R.style.FullDialogTheme) {
    /**
     * 0 selects the admin panel (linearAdmin), and any other value selects the message panel
     * (linearMsg).
     */
    private var type = 0
    private var msgType = "txt"
    private var isOwner = false
    private var isAt = true
    /**
     * When this is nonzero and the user is not an admin, the mute, unmute and remove buttons are
     * hidden.
     */
    private var isPressUid = 0
    private var isAdmin = 0//1是管理员
    private var isGroup = false
    private var isSelfContent = 0//1是当前用户发送的消息
    /**
     * Compared against the current time in epoch seconds. The default of 0 makes the message look
     * very old, so withdraw stays hidden.
     */
    private var timestamp = 0//消息时间（秒）

    override fun initView() {
        if (type == 0) {
            findViewById<LinearLayout>(R.id.linearAdmin)!!.visibility = View.VISIBLE
            if (isOwner) {
                findViewById<TextView>(R.id.tvCancelForbidden)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvForbidden)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPutUser)!!.visibility = View.VISIBLE
            }
            if (!isAt) findViewById<TextView>(R.id.tvAt)!!.visibility = View.GONE

            // The owner block above runs first, so the GONE calls in the else branch override it.
            // An owner with isAdmin other than 1 and a nonzero isPressUid still loses mute, unmute
            // and remove.
            if (isAdmin == 1) {
                findViewById<TextView>(R.id.tvSetAdmin)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDeleteAdmin)!!.visibility = View.VISIBLE

            } else {
                findViewById<TextView>(R.id.tvSetAdmin)!!.visibility = View.GONE
                findViewById<TextView>(R.id.tvDeleteAdmin)!!.visibility = View.GONE

                if (isPressUid != 0) {
                    findViewById<TextView>(R.id.tvForbidden)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvCancelForbidden)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvPutUser)!!.visibility = View.GONE
                }
            }


        } else {
            if (isOwner) {
                findViewById<TextView>(R.id.tvGroupDelete)!!.visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.linearMsg)!!.visibility = View.VISIBLE
            //转发
            findViewById<TextView>(R.id.tvForward)!!.visibility = View.VISIBLE
            //引用
            findViewById<TextView>(R.id.tvQuote)!!.visibility = View.VISIBLE
            //撤回（自己发送的消息，180秒内）
            if (isSelfContent == 1) {
                val currentTime = System.currentTimeMillis() / 1000
                // Example: with timestamp 1000, a current time of 1150 gives 150, which is less
                // than 180, so withdraw shows. A current time of 1180 gives 180, which is not less
                // than 180, so it stays hidden.
                if (currentTime - timestamp < 180) {
                    findViewById<TextView>(R.id.tvWithdraw)!!.visibility = View.VISIBLE
                }
            }

            // A msgType not listed here leaves tvCopy with its layout visibility.
            when (msgType) {
                "txt" -> {
                    findViewById<TextView>(R.id.tvCopy)!!.visibility = View.VISIBLE
                }
                "file" -> {
                    findViewById<TextView>(R.id.tvCopy)!!.visibility = View.VISIBLE
                    // Only the label changes, so a download click still arrives with the tvCopy
                    // id.
                    findViewById<TextView>(R.id.tvCopy)!!.text = "下载"
                    //发送人的文件消息不显示复制
                    if (isSelfContent == 1)
                        // This runs after the VISIBLE above, so a file the user sent ends up
                        // without the button.
                        findViewById<TextView>(R.id.tvCopy)!!.visibility = View.GONE

                }
                //通话和群公告消息不提供消息操作
                "call", "group_notice" -> {
                    // The when runs after the withdraw and owner checks, so these GONE calls
                    // override them for call and group notice messages.
                    findViewById<TextView>(R.id.tvCopy)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvQuote)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvForward)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvWithdraw)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvCollection)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvGroupDelete)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tvGroupSelected)!!.visibility = View.GONE
                }
            }
        }

        // Cancel dismisses without notifying onClickListener.
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.tvAt)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvAt)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        // A null onClickListener means the button only closes the dialog.
        findViewById<TextView>(R.id.tvSetAdmin)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvDeleteAdmin)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvForbidden)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvCancelForbidden)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvPutUser)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        //以下都是消息的操作按钮点击事件
        findViewById<TextView>(R.id.tvCopy)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvForward)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvWithdraw)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        // tvDelete's visibility is never changed in initView, so its layout setting decides
        // whether it appears.
        findViewById<TextView>(R.id.tvDelete)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvCollection)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvGroupSelected)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvGroupDelete)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        findViewById<TextView>(R.id.tvQuote)!!.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }
        initSystem()
        // Clears the window background so only the layout's own background draws.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * The defaults describe a text message that the current user did not send and that has
     * timestamp 0.
     */
    fun setOperatorType(
        type: Int,
        isSelfContent: Int = 0,
        timestamp: Int = 0,
        msgType: String = "txt",
        isGroup: Boolean = false
    ): DialogAdminOperatorGroup {
        this.isGroup = isGroup
        this.type = type
        this.isSelfContent = isSelfContent
        this.timestamp = timestamp
        this.msgType = msgType
        return this
    }

    /**
     * Sets every management field at once. Omitted arguments reset to their defaults rather than
     * keeping earlier values.
     */
    fun setGroupManager(
        isOwner: Boolean,
        isAdmin: Int = 0,
        isAt: Boolean = true,
        isPressUid: Int = 0,
    ): DialogAdminOperatorGroup {
        this.isAt = isAt
        this.isOwner = isOwner
        this.isAdmin = isAdmin
        this.isPressUid = isPressUid
        return this
    }

    /**
     * Changes only isOwner. isAdmin, isAt and isPressUid keep whatever they held before, which is
     * 0, true and 0 if they were never set.
     */
    fun setGroupManager(
        isOwner: Boolean
    ): DialogAdminOperatorGroup {
        this.isOwner = isOwner
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_admin_operator_group
    }
}
