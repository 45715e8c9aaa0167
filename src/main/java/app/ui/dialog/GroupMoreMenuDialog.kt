package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.ui.BaseDialog
import com.ixnelin.moment.R

/**
 * Bottom menu of one or two actions (tvInvite, tvPutUser) and cancel. Without setData it offers
 * the group member actions (invite, remove); a tap on an action goes to the click listener, which
 * tells them apart by id, and closes the menu.
 */
class GroupMoreMenuDialog(context: Context) : BaseDialog(context, R.style.FullDialogTheme) {

    private var content: String? = null
    private var second: String? = null
    private var hideTitle = false

    override fun getLayoutId(): Int = R.layout.dialog_group_more_menu

    /** The first action's text, the second one's (null: only one action), and no title line. */
    fun setData(content: String, second: String? = null, hideTitle: Boolean = false) {
        this.content = content
        this.second = second
        this.hideTitle = hideTitle
        if (second == null) {
            this.second = ""
        }
    }

    override fun initView() {
        val first = requireViewById<TextView>(R.id.tvInvite)
        val other = requireViewById<TextView>(R.id.tvPutUser)
        content?.let { first.text = it }
        second?.let {
            other.text = it
            other.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        requireViewById<TextView>(R.id.tvTitle).visibility = if (hideTitle) View.GONE else View.VISIBLE
        first.setOnClickListener(::onItemClick)
        other.setOnClickListener(::onItemClick)
        requireViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        adjustWidth()
        setBottomFullWidth()
    }

    private fun onItemClick(view: View) {
        clickListener?.onClick(view)
        dismiss()
    }
}
