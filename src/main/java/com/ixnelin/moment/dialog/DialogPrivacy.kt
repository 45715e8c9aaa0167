/*
 * Shows a consent dialog that cannot be cancelled. The agree and deny buttons both pass the tapped
 * view to the inherited onClickListener and then dismiss, and only agree records consent in
 * preferences. The explanatory text gets two tappable, coloured, non-underlined ranges, and each
 * one opens WebActivity on a bundled HTML asset.
 */
package com.ixnelin.moment.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.View

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseDialog
import com.ixnelin.moment.module.other.WebActivity
import app.util2.PrefsUtils
import kotlinx.android.synthetic.main.dialog_privacy.*

import org.jetbrains.anko.startActivity

class DialogPrivacy(context: Context) : BaseDialog(context) {
    override fun initView() {
        // Back presses and outside taps cannot close it, so the user has to pick one of the two
        // buttons.
        setCancelable(false)
        tvAgree.setOnClickListener {
            PrefsUtils.putBoolean(context, "privacy_status", true)
            onClickListener?.onClick(it)
            dismiss()
        }
        tvDenial.setOnClickListener {
            onClickListener?.onClick(it)
            dismiss()
        }

        val spanText = SpannableStringBuilder()
        // Starts from the layout's text, so the fixed ranges below assume that text is at least 17
        // characters long.
        spanText.append(tvAssist.text)
        // Characters 4 through 9 open the user agreement asset, because end offset 10 is
        // exclusive. The same range is recoloured on the next span.
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity<WebActivity>("title" to "用户协议", "url" to "file:///android_asset/user_protocol.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // ClickableSpan underlines its text by default, so this keeps the link looking
                // like plain coloured text.
                ds.isUnderlineText = false
            }
        }, 4, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#74B3FF")), 4, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity<WebActivity>("title" to "隐私政策", "url" to "file:///android_asset/privacy_html.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#74B3FF")), 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvAssist.text = spanText
        tvAssist.autoLinkMask = Linkify.WEB_URLS
        // Without this movement method the clickable spans receive no taps.
        tvAssist.movementMethod = LinkMovementMethod.getInstance()
        // Hides the selection highlight that would otherwise flash over a tapped span.
        tvAssist.highlightColor = Color.TRANSPARENT
        fillWidth()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy
    }
}
