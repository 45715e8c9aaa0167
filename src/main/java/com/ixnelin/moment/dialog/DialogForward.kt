/*
 * Builds a non-cancelable confirmation dialog that previews what is about to be forwarded. It
 * shows recipient avatars with an optional name, and then either a preview of one message or a
 * count for a batch forward. Callers pass the data through showMoreContent, which must run before
 * initView reads the fields. Cancel only dismisses, while the delete button shows a progress view,
 * passes the click to onClickListener and leaves the dialog open.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import com.ixnelin.moment.entity.msg.MsgBean
import app.util.replaceCdnHosts
import app.net.UrlChecker
import app.util2.Utils
import com.ixnelin.moment.widget.CustomRoundImageView
import com.ixnelin.moment.widget.EmojiTextView

class DialogForward(context: Context) :
    BaseDialog(context, R.style.CenterDialog) {

    /**
     * Recipient image URLs. Exactly one selects the single-avatar layout; any other count, or
     * null, selects the scrolling row.
     */
    private var imgs: Array<String>? = null

    private var title: String? = null

    private var msgBean: MsgBean? = null

    private var msgCount: Int = 0


    override fun getLayoutId(): Int {
        return R.layout.dialog_forward
    }

    override fun initView() {
        this.setCancelable(false)
        // With one image, the title is shown only when non-empty; otherwise the layout's default
        // text stays.
        if (imgs != null && imgs!!.size == 1) {
            Glide.with(context).load(imgs!![0].replaceCdnHosts()).into(findViewById<CustomRoundImageView>(R.id.ivForward)!!)
            if (!TextUtils.isEmpty(title)) {
                findViewById<TextView>(R.id.tvForwardName)!!.text = title
            }
        } else {
            findViewById<LinearLayout>(R.id.linearSingleContainer)!!.visibility = View.GONE
            findViewById<HorizontalScrollView>(R.id.nestedView)!!.visibility = View.VISIBLE
        }
        // A null imgs still takes the else branch above, so the scroll row becomes visible but
        // stays empty.
        if (imgs != null && findViewById<HorizontalScrollView>(R.id.nestedView)!!.visibility == View.VISIBLE) {
            val widthAvatar = Utils.dpToPx(context, 36f).toInt()
            // One params object is reused for every avatar, so each gets a 36dp square with a 5dp
            // start margin; three URLs give three such views.
            val params = LinearLayout.LayoutParams(widthAvatar, widthAvatar)
            imgs!!.forEach {
                val addImg = CustomRoundImageView(context)
                Glide.with(context).load(it.replaceCdnHosts()).into(addImg)
                params.marginStart = Utils.dpToPx(context, 5f).toInt()
                findViewById<LinearLayout>(R.id.linearContainer)!!.addView(addImg, params)
            }
        }

        if (msgBean != null) {
            when (msgBean!!.content_type) {
                "txt" -> {
                    findViewById<EmojiTextView>(R.id.tvContent)!!.visibility = View.VISIBLE
                    findViewById<EmojiTextView>(R.id.tvContent)!!.setEmojiText(msgBean!!.content!!)
                }

                "voice" -> {
                    findViewById<LinearLayout>(R.id.linearAudio)!!.visibility = View.VISIBLE
                    // remark is padded into an mm:ss label: null or empty shows 00:01, "7" becomes
                    // 00:07 and "12" becomes 00:12.
                    findViewById<TextView>(R.id.tvTime)!!.text =
                        if (msgBean!!.remark == null || msgBean!!.remark.isEmpty()) "00:01" else if (msgBean!!.remark.length == 1) "00:0" + msgBean!!.remark else "00:" + msgBean!!.remark

                }

                "file" -> {
                    findViewById<EmojiTextView>(R.id.tvContent)!!.visibility = View.VISIBLE
                    findViewById<EmojiTextView>(R.id.tvContent)!!.text = "[文件]"
                }

                "video" -> {
                    findViewById<ImageView>(R.id.ivContent)!!.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivPlatState)!!.visibility = View.VISIBLE
                    // The thumbnail comes from localAudioPath when it is a web URL, otherwise from
                    // content. A video-snapshot query is appended either way, and host replacement
                    // is skipped only when content is not a web URL.
                    if (UrlChecker.isWebUrl(msgBean!!.localAudioPath)) {
                        Glide.with(context)
                            .load((msgBean!!.localAudioPath + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto").replaceCdnHosts())
                            .into(findViewById<ImageView>(R.id.ivContent)!!)
                    } else if (UrlChecker.isWebUrl(msgBean!!.content)) {
                        Glide.with(context)
                            .load((msgBean!!.content + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto").replaceCdnHosts())
                            .into(findViewById<ImageView>(R.id.ivContent)!!)
                    } else {
                        Glide.with(context)
                            .load(msgBean!!.content + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
                            .into(findViewById<ImageView>(R.id.ivContent)!!)
                    }


                }

                "img" -> {
                    findViewById<ImageView>(R.id.ivContent)!!.visibility = View.VISIBLE
                    Glide.with(context)
                        .load(msgBean!!.content.replaceCdnHosts())
                        .into(findViewById<ImageView>(R.id.ivContent)!!)

                }

                else -> {

                }
            }
        } else {
            // A null msgBean means a batch forward, shown as a count built from msgCount; for
            // example, 3 gives 共3条消息.
            findViewById<EmojiTextView>(R.id.tvContent)!!.visibility = View.VISIBLE
            findViewById<EmojiTextView>(R.id.tvContent)!!.text = "[逐条转发]共" + msgCount + "条消息"
        }
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { this.dismiss() }
        findViewById<TextView>(R.id.tvDelete)!!.setOnClickListener {
            // The dialog is not dismissed here, so the progress view stays visible until the
            // dialog is dismissed elsewhere.
            findViewById<View>(R.id.viewProgress)!!.visibility = View.VISIBLE
            onClickListener?.onClick(it)
        }

        fillWidth()
    }


    /**
     * Stores the data that initView renders and returns this for chaining. msgCount defaults to 0
     * and is shown only when msgBean is null.
     */
    fun showMoreContent(
        msgBean: MsgBean?,
        imgs: Array<String>?,
        title: String?,
        msgCount: Int = 0,
    ): DialogForward {
        this.msgBean = msgBean
        this.imgs = imgs
        this.title = title
        this.msgCount = msgCount
        return this
    }

}
