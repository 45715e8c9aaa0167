/*
 * Shows each cached emoji as an image tile and routes taps on a tile to the companion
 * `onItemClick`. An entry whose name is "add" gets a fixed local icon. Tapping it opens
 * `UserEmojiActivity`. Any other entry has its image loaded from `image_url`, and its tap sends
 * that URL with a small JSON size string to the optional `EmojiListener`.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.view.View
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import com.ixnelin.moment.emoji.EmojiListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.db.EmojiCachedBean
import com.ixnelin.moment.module.user.userInfo.UserEmojiActivity
import org.jetbrains.anko.startActivity

class EmojiAdapter(
    private val hostContext: Context,
    private val listener: EmojiListener?,
    list: MutableList<EmojiCachedBean>?
) :
    BaseHeaderQuickAdapter<EmojiCachedBean>(hostContext, R.layout.item_custom_emoji, list) {

    override fun convert(helper: SparseViewHolder, item: EmojiCachedBean?) {
        if (item?.name == "add") {
            Glide.with(hostContext)
                .load(R.mipmap.icon_default_add_emoji_1)
                .into(helper.getImageView(R.id.ivEmojiImg))
        } else {
            // A null item or URL still reaches Glide, and the gray rounded shape is shown while
            // loading and when the load fails.
            Glide.with(hostContext)
                .load(item?.image_url)
                .apply(RequestOptions().placeholder(R.drawable.shape_r_5_gray_round).error(R.drawable.shape_r_5_gray_round))
                .into(helper.getImageView(R.id.ivEmojiImg))
        }
        // The listener is set again on every bind, so a recycled view always reports the item it
        // currently shows.
        helper.itemView.setOnClickListener {
            onItemClick(item, hostContext, listener, it)
        }
    }

    companion object {

        fun onItemClick(
            bean: EmojiCachedBean?,
            context: Context,
            listener: EmojiListener?,
            view: View
        ) {
            // The "add" entry opens UserEmojiActivity; every other entry goes to the listener as an image.
            val isAdd = bean?.name == "add"
            if (isAdd) {
                context.startActivity<UserEmojiActivity>()
            } else {
                // Sizes are put straight into a JSON string. For example, width 120 and height 80
                // give {"imgParams":{"width":120,"height":80}}. A null bean or a missing size
                // gives 0 for that side.
                listener?.onEmojiResult(
                    bean?.image_url,
                    "{\"imgParams\":{\"width\":" + (bean?.width ?: 0) + ",\"height\":" + (bean?.height ?: 0) + "}}"
                )
            }
        }

    }
}
