/*
 * Builds an emoji picker panel that reports to an optional EmojiListener. It shows a grid, eight
 * per row, with one cell for each entry of EmojiFaces.staticFaceInfo, plus a delete button. The
 * list is filled once during init, and the adapter loads each image from the app assets with
 * Glide.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.emoji.EmojiListener
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.shared.core.util.emoji.EmojiFaces
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.EmojiData
import com.bumptech.glide.Glide

@SuppressLint("ClickableViewAccessibility")
class EmojiChildView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    listener : EmojiListener? = null
): ConstraintLayout(context, attrs) {
    private val emojiDataLazy = lazy {
        arrayListOf<EmojiData>()
    }
    private val emojiData : ArrayList<EmojiData> by emojiDataLazy
    private lateinit var adapter: BaseHeaderQuickAdapter<EmojiData>
    /**
     * The listener is captured by the click and touch lambdas. When the view is inflated from XML
     * it is null, so taps do nothing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_emoji, this)

        // Items follow the map's key order, and a click position indexes straight into this same
        // list to find the name and suffix passed to onEmojiSelected.
        for (key in EmojiFaces.staticFaceInfo.keys) {
            emojiData.add(EmojiData(key,EmojiFaces.staticFaceInfo[key]))
        }
        adapter = EmojiAdapter(context, this, emojiData)
        findViewById<RecyclerView>(R.id.rvEmoji)!!.layoutManager = GridLayoutManager(context, 8)
        findViewById<RecyclerView>(R.id.rvEmoji)!!.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            if( listener!= null) {
                listener.onEmojiSelected(emojiData[position].name, emojiData[position].suffix)
            }
        }

        // Reports press state instead of clicks: DOWN sends true, and UP or CANCEL sends false, so
        // the listener can act for as long as the button is held. Returning true consumes every
        // event, so no normal click is delivered.
        findViewById<ImageView>(R.id.ivDelete)!!.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onTouchStateChanged( true)
                }
            } else if (motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onTouchStateChanged(false)
                }
            }
            return@setOnTouchListener true
        }
    }

    class EmojiAdapter(context: Context, private val view: EmojiChildView, list: ArrayList<EmojiData>) : BaseHeaderQuickAdapter<EmojiData>(context, R.layout.item_emoji_text, list) {
        override fun convert(helper: SparseViewHolder, item: EmojiData) {

                // suffix is used as a path inside the assets folder, the same staticFaceInfo
                // values that CustomEditText opens through AssetManager.
                Glide.with(view.context).load("file:///android_asset/${item.suffix}")
                    .into(helper.getImageView(R.id.ivEmoji))

        }
    }
}
