/*
 * Shows an update prompt whose force flag, hint message and version come from setUpdateMsg, which
 * has to run before initView reads them. The commit button locks itself as selected on the first
 * tap and passes the click to the inherited listener, if one is set. updateCommitEnable clears
 * that lock. updateProgress replaces the bottom buttons with a progress bar and shows the install
 * button once progress reaches 1.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog

class DialogUpdate(context: Context) : BaseDialog(context, R.style.CenterDialog) {

    /**
     * 1 marks a forced update: it hides cancel and blocks back-key dismissal. Any other value
     * leaves the dialog optional.
     */
    private var isForce = 0
    private var msg: String? = null
    private var version: String? = null

    override fun initView() {
        if (isForce == 1) {
            val cancel = findViewById<TextView>(R.id.tvCancel)!!
            cancel.visibility = View.GONE
            val viewLine = findViewById<View>(R.id.viewLine)!!
            viewLine.visibility = View.GONE
            setCancelable(false)
        }
        // A null or empty version keeps the layout's own tvInfo text. Otherwise the version is
        // appended to a fixed label.
        if (!TextUtils.isEmpty(version)) {
            val tvInfo = findViewById<TextView>(R.id.tvInfo)!!
            tvInfo.text = "发现新版本$version"
        }

        findViewById<TextView>(R.id.tvCommit)!!.setOnClickListener(View.OnClickListener {
            // The selected state works as a lock, so repeated taps pass on only one click until
            // updateCommitEnable clears it.
            if (!findViewById<TextView>(R.id.tvCommit)!!.isSelected) {
                findViewById<TextView>(R.id.tvCommit)!!.isSelected = true
                onClickListener?.onClick(it)
            }
        })
        // Install passes the tvCommit view rather than itself, so the listener sees the commit id.
        // It does nothing while commit is locked.
        findViewById<TextView>(R.id.tvInstall)!!.setOnClickListener(View.OnClickListener {
            if (!findViewById<TextView>(R.id.tvCommit)!!.isSelected) {
                onClickListener?.onClick(findViewById<TextView>(R.id.tvCommit))
            }
        })


        if (!TextUtils.isEmpty(msg)) {
            val hint = findViewById<TextView>(R.id.tv_hint)!!
            hint.text = msg
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            dismiss()
        }
        fillWidth()
    }

    override fun getLayoutId(): Int = R.layout.dialog_update

    /**
     * Returns this so calls can be chained. The values take effect only when initView later reads
     * them.
     */
    fun setUpdateMsg(isForce: Int, msg: String?, version: String): DialogUpdate {
        this.isForce = isForce
        this.msg = msg
        this.version = version
        return this
    }

    /**
     * Clears the lock set by a commit tap, so the next tap passes on a click again.
     */
    fun updateCommitEnable() {
        val tvImmediately = findViewById<TextView>(R.id.tvCommit)!!
        tvImmediately.isSelected = false
    }

    fun getForce(): Int {
        return isForce
    }

    /**
     * progress is a fraction: 0.5 becomes 50 and shows "50%". toInt truncates, so 0.999 shows
     * "99%". Install appears at progress 1 or more and is not hidden here.
     */
    fun updateProgress(progress: Float) {
        val linearBottom = findViewById<LinearLayout>(R.id.linearBottom)!!
        linearBottom.visibility = View.GONE
        val relativeProgress = findViewById<RelativeLayout>(R.id.relativeProgress)!!
        relativeProgress.visibility = View.VISIBLE
        val viewLine1 = findViewById<View>(R.id.viewLine1)!!
        viewLine1.visibility = View.GONE
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        val percent = (progress * 100).toInt()
        progressBar.progress = percent
        val tvProgress = findViewById<TextView>(R.id.tvProgress)!!
        tvProgress.text = "$percent%"
        if (progress >= 1) {
            val tvInstall = findViewById<TextView>(R.id.tvInstall)!!
            tvInstall.visibility = View.VISIBLE
        }
    }
}
